// Stand-in for the Getui push SDK's GTTransmitMessage: a pass-through (transmission) message,
// made by GTIntentService from the payload that PushManager.deliver hands over.
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
