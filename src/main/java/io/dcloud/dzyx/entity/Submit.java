/*
 * ORMLite maps this class to the submit table with dhsid as the primary key. The constructor sets
 * every column, and the getters read back the submission's id, author, text, image, audio and
 * creation time. The notice and class ids are stored but have no getters here.
 */
package io.dcloud.dzyx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table "submit", keyed by dhsid: a member's submitted homework.
 */
@DatabaseTable(tableName = "submit")
public class Submit {
	@DatabaseField(columnName = "dhsid", id = true)
	private long submitId;
	@DatabaseField(columnName = "dnid")
	private long noticeId;
	@DatabaseField(columnName = "dcid")
	private long classId;
	@DatabaseField(columnName = "duid")
	private long userId;
	@DatabaseField(columnName = "content")
	private String content;
	@DatabaseField(columnName = "img")
	private String img;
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
	 * ORMLite creates objects through this constructor before setting their fields from a row.
	 */
	public Submit() {
	}

	/**
	 * The four long ids come first; they share a type, so the compiler does not check their order.
	 */
	public Submit(long submitId, long noticeId, long classId, long userId, String content, String img, String audio, String duration, String ctime) {
		this.submitId = submitId;
		this.noticeId = noticeId;
		this.classId = classId;
		this.userId = userId;
		this.content = content;
		this.img = img;
		this.audio = audio;
		this.duration = duration;
		this.ctime = ctime;
	}

	public long getSubmitId() {
		return submitId;
	}

	public long getUserId() {
		return userId;
	}

	public String getContent() {
		return content;
	}

	public String getImg() {
		return img;
	}

	public String getAudio() {
		return audio;
	}

	public String getDuration() {
		return duration;
	}

	public String getCtime() {
		return ctime;
	}
}
