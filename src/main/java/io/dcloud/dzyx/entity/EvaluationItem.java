/*
 * Serializable model of one evaluation, holding an anonymous flag, grade, content, time, ids, user
 * name, attached pictures, replies and an avatar. The picture and avatar types are non-static
 * inner classes. Each of their instances therefore carries a hidden reference to an enclosing
 * EvaluationItem, and serializing one also serializes that item.
 */
package io.dcloud.dzyx.entity;

import java.io.Serializable;
import java.util.List;

public class EvaluationItem implements Serializable {
        public int anonymous;
        public List<EvaluationPic> attachments;
        public String content;
        public String createTime;
        public int evaluationId;
        public int grade;
        public int studentId;
        public String orderId;
        public String userName;
        public List<EvaluationReply> replies;
        public Avatar avatar;

        /**
         * Picture metadata with full and small image urls, sort order, pixel size and file size;
         * toString prints only the ids and urls.
         */
        public class EvaluationPic implements Serializable{
            public int attachmentId;
            public String imageId;
            public String imageUrl;
            public String smallImageUrl;
            public int sortOrder;
            public int width;
            public int height;
            public int fileSize;

            @Override
            public String toString() {
                return "EaluationPicBean{" +
                        "attachmentId=" + attachmentId +
                        ", imageId='" + imageId + '\'' +
                        ", imageUrl='" + imageUrl + '\'' +
                        ", smallImageUrl='" + smallImageUrl + '\'' +
                        '}';
            }
        }

        /**
         * Avatar with a stored id and full and small picture urls.
         */
        public class Avatar implements Serializable {
            public String mongoId;
            public String picUrl;
            public String smallPicUrl;

            @Override
            public String toString() {
                return "AvatarBean{" +
                        "mongoId='" + mongoId + '\'' +
                        ", picUrl='" + picUrl + '\'' +
                        ", smallPicUrl='" + smallPicUrl + '\'' +
                        '}';
            }
        }

        /**
         * Leaves out the avatar and prints attachments and replies through their own toString; the
         * labels are the wording written here, not the field names.
         */
        @Override
        public String toString() {
            return "EaluationListBean{" +
                    "anonymous=" + anonymous +
                    ", attachments=" + attachments +
                    ", content='" + content + '\'' +
                    ", creatTime='" + createTime + '\'' +
                    ", evaluationId=" + evaluationId +
                    ", grade=" + grade +
                    ", sid=" + studentId +
                    ", orderId='" + orderId + '\'' +
                    ", userName='" + userName + '\'' +
                    ", evaluatereplys=" + replies +
                    '}';
        }
    }
