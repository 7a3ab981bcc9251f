package io.dcloud.dzyx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table "read", keyed by dnrid: one row per member who read a notice or voted. For a vote, dpoid
 * holds the chosen option ids as comma-separated text; otherwise it is "".
 */
@DatabaseTable(tableName = "read")
public class Note {
	@DatabaseField(columnName = "dnrid", id = true)
	private long recordId;
	@DatabaseField(columnName = "dnid")
	private long noticeId;
	@DatabaseField(columnName = "dcid")
	private long classId;
	@DatabaseField(columnName = "duid")
	private long userId;
	@DatabaseField(columnName = "dpoid")
	private String optionIds;
	@DatabaseField(columnName = "ctime")
	private String ctime;

	public Note() {
	}

	public Note(long recordId, long noticeId, long classId, long userId, String optionIds, String ctime) {
		this.recordId = recordId;
		this.noticeId = noticeId;
		this.classId = classId;
		this.userId = userId;
		this.optionIds = optionIds;
		this.ctime = ctime;
	}

	public long getRecordId() {
		return recordId;
	}

	public long getUserId() {
		return userId;
	}

	public String getOptionIds() {
		return optionIds;
	}
}
