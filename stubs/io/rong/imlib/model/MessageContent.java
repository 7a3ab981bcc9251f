// Stand-in for Rong Cloud IMLib's MessageContent: the body of a message, encoded as bytes.
package io.rong.imlib.model;

public abstract class MessageContent {
    public abstract byte[] encode();
}
