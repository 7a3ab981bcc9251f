/*
 * Serializable reply attached to an evaluation, holding an id, content, replying user and reply
 * time string; toString uses its own labels rather than the field names.
 */
package io.dcloud.dzyx.entity;

import java.io.Serializable;

public class EvaluationReply implements Serializable {
        public int replyId;
        public String content;
        public String replyUser;
        public String replyTime;

        @Override
        public String toString() {
            return "EvaluatereplysBean{" +
                    "erid=" + replyId +
                    ", erContent='" + content + '\'' +
                    ", erReplyuser='" + replyUser + '\'' +
                    ", erReplytime='" + replyTime + '\'' +
                    '}';
        }
    }
