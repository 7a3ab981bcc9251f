/*
 * ORMLite row of the "comment" table, keyed by ddcid. It ties text to a notice (dnid), a class
 * (dcid) and an author (duid), plus an optional reply-target user and a creation time string. The
 * shorter constructor omits the key, which stays 0 until set.
 */
package io.dcloud.dzyx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "comment")
public class Comment {
    /**
     * Marked id but not generated, so the caller must supply the value.
     */
    @DatabaseField(columnName = "ddcid", id = true)
    private long commentId;
    @DatabaseField(columnName = "dnid")
    private long noticeId;
    @DatabaseField(columnName = "dcid")
    private long classId;
    @DatabaseField(columnName = "duid")
    private long userId;
    @DatabaseField(columnName = "content")
    private String text;
    /**
     * A boxed Long, unlike the other ids, so the druid column can hold null; unboxing
     * getReplyUserId into a long throws NullPointerException when it is null.
     */
    @DatabaseField(columnName = "druid")
    private Long replyUserId;
    @DatabaseField(columnName = "ctime")
    private String createTime;

    /**
     * Needed by ORMLite to create instances for rows read from the table.
     */
    public Comment() {
    }

    public Comment(long noticeId, long classId, long userId, String text, Long replyUserId, String createTime) {
        this.noticeId = noticeId;
        this.classId = classId;
        this.userId = userId;
        this.text = text;
        this.replyUserId = replyUserId;
        this.createTime = createTime;
    }

    public Comment(long commentId, long noticeId, long classId, long userId, String text, Long replyUserId, String createTime) {
        this.commentId = commentId;
        this.noticeId = noticeId;
        this.classId = classId;
        this.userId = userId;
        this.text = text;
        this.replyUserId = replyUserId;
        this.createTime = createTime;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(Long replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Uses column names as labels and shows "null" for a missing reply user, because string
     * concatenation renders a null Long that way.
     */
    @Override
    public String toString() {
        return "{" +
                "ddcid=" + commentId +
                ", dnid=" + noticeId +
                ", dcid=" + classId +
                ", duid=" + userId +
                ", content='" + text + '\'' +
                ", druid=" + replyUserId +
                ", ctime='" + createTime + '\'' +
                '}';
    }
}
