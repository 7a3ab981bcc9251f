/*
 * ORMLite maps this class to the remark table; each annotated field names its column, and the
 * remark id is the primary key. The full constructor sets every column, and the getters expose the
 * id, the text and the audio data.
 */
package io.dcloud.dzyx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table "remark", keyed by dhrid: a teacher's remark on one submission (dhsid).
 */
@DatabaseTable(tableName = "remark")
public class Remark {
	@DatabaseField(columnName = "dhrid", id = true)
	private long remarkId;
	@DatabaseField(columnName = "dnid")
	private long noticeId;
	@DatabaseField(columnName = "duid")
	private long userId;
	@DatabaseField(columnName = "dhsid")
	private long submitId;
	@DatabaseField(columnName = "content")
	private String content;
	@DatabaseField(columnName = "audio")
	private String audio;
	/**
	 * Comma-separated seconds, one per audio file.
	 */
	@DatabaseField(columnName = "duration")
	private String duration;
	@DatabaseField(columnName = "ctime")
	private String ctime;

	/**
	 * ORMLite needs this empty constructor to build objects from rows.
	 */
	public Remark() {
	}

	/**
	 * noticeId, userId and submitId are all longs, so passing them in the wrong order still
	 * compiles.
	 */
	public Remark(long remarkId, long noticeId, long userId, long submitId, String content, String audio, String duration, String ctime) {
		this.remarkId = remarkId;
		this.noticeId = noticeId;
		this.userId = userId;
		this.submitId = submitId;
		this.content = content;
		this.audio = audio;
		this.duration = duration;
		this.ctime = ctime;
	}

	public long getRemarkId() {
		return remarkId;
	}

	public String getContent() {
		return content;
	}

	public String getAudio() {
		return audio;
	}

	public String getDuration() {
		return duration;
	}
}
