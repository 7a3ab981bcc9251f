package io.dcloud.dzyx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table "version": the last sync version per data kind ("notice", "member" per class; "apply",
 * "remind" with dcid 0). The key is generated, so callers delete the old row before saving a new
 * one.
 */
@DatabaseTable(tableName = "version")
public class Version {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "tableName")
	private String tableName;
	@DatabaseField(columnName = "version")
	private long version;
	@DatabaseField(columnName = "dcid")
	private long classId;

	public Version() {
	}

	public Version(String tableName, long version, long classId) {
		this.tableName = tableName;
		this.version = version;
		this.classId = classId;
	}

	public long getVersion() {
		return version;
	}
}
