// Stand-in for Rong Cloud IMLib's Message: a message to one target with a content.
// Only the chat SDK makes these; with no chat server here none is made.
package io.rong.imlib.model;

public abstract class Message {
    public abstract String getTargetId();

    public abstract MessageContent getContent();
}
