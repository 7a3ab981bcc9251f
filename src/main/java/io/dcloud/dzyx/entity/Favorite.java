/*
 * ORMLite maps this class to the feed table: each annotation names a column, and dnfid is the
 * primary key, so there is one row per feedback id.
 */
package io.dcloud.dzyx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table "feed", keyed by dnfid: a member's feedback on a notice. type: 1 反对, 2 疑问, 3 知道了,
 * 4 赞同.
 */
@DatabaseTable(tableName = "feed")
public class Favorite {
	@DatabaseField(columnName = "dnfid", id = true)
	private long id;
	@DatabaseField(columnName = "dnid")
	private long noticeId;
	@DatabaseField(columnName = "duid")
	private long userId;
	@DatabaseField(columnName = "type")
	private int type;
	@DatabaseField(columnName = "ctime")
	private String ctime;

	/**
	 * ORMLite builds objects read from the table through this empty constructor and then fills in
	 * the fields.
	 */
	public Favorite() {
	}

	public Favorite(long id, long noticeId, long userId, int type, String ctime) {
		this.id = id;
		this.noticeId = noticeId;
		this.userId = userId;
		this.type = type;
		this.ctime = ctime;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}
}
