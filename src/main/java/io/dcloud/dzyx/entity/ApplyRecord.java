/*
 * ORMLite row of the "apply" table, keyed by the daid column, linking a class id, a user name, an
 * integer apply type and a creation time string.
 */
package io.dcloud.dzyx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "apply")
public class ApplyRecord {
	@DatabaseField(columnName = "daid", id = true)
	private long applyId;
	@DatabaseField(columnName = "dcid")
	private long classId;
	@DatabaseField(columnName = "duname")
	private String userName;
	@DatabaseField(columnName = "applyType")
	private int applyType;
	@DatabaseField(columnName = "ctime")
	private String createTime;

	/**
	 * ORMLite builds rows through this no-argument constructor before it fills the fields.
	 */
	public ApplyRecord() {
	}

	/**
	 * Leaves applyId at 0, and because the key is not generated, setApplyId must run before saving
	 * or the row is stored under key 0.
	 */
	public ApplyRecord(long classId, String userName, int applyType, String createTime) {
		this.classId = classId;
		this.userName = userName;
		this.applyType = applyType;
		this.createTime = createTime;
	}

	public ApplyRecord(long applyId, long classId, String userName, int applyType, String createTime) {
		this.applyId = applyId;
		this.classId = classId;
		this.userName = userName;
		this.applyType = applyType;
		this.createTime = createTime;
	}

	public long getApplyId() {
		return applyId;
	}

	public void setApplyId(long applyId) {
		this.applyId = applyId;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getApplyType() {
		return applyType;
	}

	public void setApplyType(int applyType) {
		this.applyType = applyType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Labels each value with its column name rather than its field name, so log output matches the
	 * table.
	 */
	@Override
	public String toString() {
		return "Apply{" +
				"daid=" + applyId +
				", dcid=" + classId +
				", duname='" + userName + '\'' +
				", applyType=" + applyType +
				", ctime='" + createTime + '\'' +
				'}';
	}
}
