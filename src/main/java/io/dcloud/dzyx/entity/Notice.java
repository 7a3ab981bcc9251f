/*
 * Maps one row of the notice table to an object through ORMLite annotations. The full constructor
 * fills every column at once, and the getters read the columns back. Equality and hashing use only
 * the dnid key. Several columns hold lists or times as text, so callers split or parse them
 * themselves.
 */
package io.dcloud.dzyx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table "notice", keyed by dnid. One table holds every kind of class message; type tells them
 * apart (1 notice, 2 dynamic, 3 homework, 4 vote).
 */
@DatabaseTable(tableName = "notice")
public class Notice {
	/**
	 * dnid is the primary key, so two objects with the same id stand for the same message.
	 */
	@DatabaseField(columnName = "dnid", id = true)
	private long id;
	@DatabaseField(columnName = "title")
	private String title;
	@DatabaseField(columnName = "content")
	private String content;
	@DatabaseField(columnName = "type")
	private int type;
	/**
	 * 发布时间, text "yyyy-MM-dd HH:mm:ss"
	 */
	@DatabaseField(columnName = "ctime")
	private String ctime;
	@DatabaseField(columnName = "duid")
	private long userId;
	@DatabaseField(columnName = "dcid")
	private long classId;
	@DatabaseField(columnName = "img")
	private String img;
	@DatabaseField(columnName = "video")
	private String video;
	@DatabaseField(columnName = "audio")
	private String audio;
	/**
	 * Comma-separated seconds, one per audio file.
	 */
	@DatabaseField(columnName = "duration")
	private String duration;
	@DatabaseField(columnName = "opposition")
	private int opposition;
	@DatabaseField(columnName = "known")
	private int known;
	@DatabaseField(columnName = "doubt")
	private int doubt;
	@DatabaseField(columnName = "praise")
	private int praise;
	@DatabaseField(columnName = "subject")
	private String subject;
	/**
	 * 投票选项
	 */
	@DatabaseField(columnName = "options")
	private String options;
	/**
	 * 投票可选数 (1 single, 2..10 at most N, 11 unlimited)
	 */
	@DatabaseField(columnName = "choise")
	private int choiceType;
	/**
	 * 投票截止时间
	 */
	@DatabaseField(columnName = "etime")
	private String etime;
	@DatabaseField(columnName = "hwtime")
	private String hwtime;
	/**
	 * Homework: 0 read-only, 1 must submit. Vote: 0 lets admins see the voters.
	 */
	@DatabaseField(columnName = "flag")
	private int flag;
	/**
	 * Comma-separated target user ids, "" for the whole class.
	 */
	@DatabaseField(columnName = "dcuids")
	private String dcuids;

	/**
	 * No-arg constructor for ORMLite, which creates the object and then sets its fields from the
	 * row.
	 */
	public Notice() {
	}

	/**
	 * The arguments follow the field order above; many share a type, so a swapped pair of strings
	 * or ints still compiles.
	 */
	public Notice(long id, String title, String content, int type, String ctime, long userId, long classId, String img, String video, String audio, String duration, int opposition, int known, int doubt, int praise, String subject, String options, int choiceType, String etime, String hwtime, int flag, String dcuids) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.type = type;
		this.ctime = ctime;
		this.userId = userId;
		this.classId = classId;
		this.img = img;
		this.video = video;
		this.audio = audio;
		this.duration = duration;
		this.opposition = opposition;
		this.known = known;
		this.doubt = doubt;
		this.praise = praise;
		this.subject = subject;
		this.options = options;
		this.choiceType = choiceType;
		this.etime = etime;
		this.hwtime = hwtime;
		this.flag = flag;
		this.dcuids = dcuids;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}

	public String getCtime() {
		return ctime;
	}

	public long getUserId() {
		return userId;
	}

	public String getImg() {
		return img;
	}

	public String getVideo() {
		return video;
	}

	public String getAudio() {
		return audio;
	}

	public String getDuration() {
		return duration;
	}

	public int getOpposition() {
		return opposition;
	}

	public int getKnown() {
		return known;
	}

	public int getDoubt() {
		return doubt;
	}

	public int getPraise() {
		return praise;
	}

	public String getSubject() {
		return subject;
	}

	public String getOptions() {
		return options;
	}

	public int getChoiceType() {
		return choiceType;
	}

	public String getEtime() {
		return etime;
	}

	public String getHwtime() {
		return hwtime;
	}

	public int getFlag() {
		return flag;
	}

	public String getDcuids() {
		return dcuids;
	}

	// 同一条消息（dnid 相同）视为相等，列表据此定位
	@Override
	public boolean equals(Object o) {
		// Only the id is compared, so two objects with different titles or counters but the same
		// dnid are equal; instanceof also makes null and other types unequal.
		return o instanceof Notice && ((Notice) o).id == id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XORing its high and low halves, as Long.hashCode
		// does, so equal ids give equal hashes as equals needs; for id 5 the high half is 0 and
		// the hash is 5.
		return (int) (id ^ (id >>> 32));
	}
}
