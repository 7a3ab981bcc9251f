// Stand-in for the Getui push SDK's GTTransmitMessage: a pass-through (transmission) message.
// Only the push SDK makes these; with no push server here none is made.
package com.igexin.sdk.message;

public abstract class GTTransmitMessage {
    public abstract byte[] getPayload();
}
