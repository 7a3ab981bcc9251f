// Stand-in for Rong Cloud IMLib's Conversation: only the conversation types.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** Path segment used in the conversation Uri (rong://pkg/conversation/private). */
        public String getName() {
            return name;
        }
    }
}
