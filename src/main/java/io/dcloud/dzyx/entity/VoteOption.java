/*
 * ORMLite maps this class to the options table, one row per vote option keyed by dpoid; getId
 * returns the same kind of id that Note keeps in its comma-separated dpoid text.
 */
package io.dcloud.dzyx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table "options", keyed by dpoid: one option of a vote (dnid).
 */
@DatabaseTable(tableName = "options")
public class VoteOption {
	@DatabaseField(columnName = "dpoid", id = true)
	private long id;
	@DatabaseField(columnName = "dnid")
	private long noticeId;
	@DatabaseField(columnName = "dcid")
	private long classId;
	/**
	 * 选项内容
	 */
	@DatabaseField(columnName = "options")
	private String optionText;

	public VoteOption() {
	}

	public VoteOption(long id, long noticeId, long classId, String optionText) {
		this.id = id;
		this.noticeId = noticeId;
		this.classId = classId;
		this.optionText = optionText;
	}

	public long getId() {
		return id;
	}

	public String getOptionText() {
		return optionText;
	}
}
