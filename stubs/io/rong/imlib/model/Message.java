// Stand-in for Rong Cloud IMLib's Message: a message to one target with a content.
package io.rong.imlib.model;

public class Message {
    private final String targetId;
    private final MessageContent content;

    private Message(String targetId, MessageContent content) {
        this.targetId = targetId;
        this.content = content;
    }

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        return new Message(targetId, content);
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }
}
