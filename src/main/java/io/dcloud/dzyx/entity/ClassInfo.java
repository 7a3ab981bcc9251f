/*
 * ORMLite row of the "classes" table, keyed by the numeric dcid column. It holds a class name,
 * owner user id, logo, a separate string class code, a description, a creation time string, a
 * pinned flag and an integer delete flag. The two constructors differ only in whether the key is
 * supplied.
 */
package io.dcloud.dzyx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "classes")
public class ClassInfo {
	@DatabaseField(columnName = "dcid", id = true)
	private long classId;
	@DatabaseField(columnName = "cname")
	private String className;
	@DatabaseField(columnName = "duid")
	private long ownerId;
	@DatabaseField(columnName = "clogo")
	private String logo;
	/**
	 * The classid column holds a string code and is separate from the numeric dcid key above, so
	 * code that mixes the two would match the wrong column.
	 */
	@DatabaseField(columnName = "classid")
	private String classCode;
	@DatabaseField(columnName = "content")
	private String description;
	@DatabaseField(columnName = "time")
	private String createTime;
	/**
	 * Stored under isTop through ORMLite's boolean mapping; the accessor is getPinned, not
	 * isPinned.
	 */
	@DatabaseField(columnName = "isTop")
	private boolean pinned;
	/**
	 * Kept as a plain int with no values defined in this class.
	 */
	@DatabaseField(columnName = "isdeleted")
	private int deleteFlag;

	public ClassInfo() {
	}

	/**
	 * Leaves classId at 0, and because the key is not generated, the caller must set it before
	 * saving.
	 */
	public ClassInfo(String className, long ownerId, String logo, String classCode, String description, String createTime, boolean pinned, int deleteFlag) {
		this.className = className;
		this.ownerId = ownerId;
		this.logo = logo;
		this.classCode = classCode;
		this.description = description;
		this.createTime = createTime;
		this.pinned = pinned;
		this.deleteFlag = deleteFlag;
	}

	public ClassInfo(long classId, String className, long ownerId, String logo, String classCode, String description, String createTime, boolean pinned, int deleteFlag) {
		this.classId = classId;
		this.className = className;
		this.ownerId = ownerId;
		this.logo = logo;
		this.classCode = classCode;
		this.description = description;
		this.createTime = createTime;
		this.pinned = pinned;
		this.deleteFlag = deleteFlag;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getClassCode() {
		return classCode;
	}

	public void setClassCode(String classCode) {
		this.classCode = classCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public boolean getPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	/**
	 * Prints column names, not field names, so in log output dcid is the key and classid is the
	 * string code.
	 */
	@Override
	public String toString() {
		return "{" +
				"dcid=" + classId +
				", cname='" + className + '\'' +
				", duid=" + ownerId +
				", clogo='" + logo + '\'' +
				", classid='" + classCode + '\'' +
				", content='" + description + '\'' +
				", time='" + createTime + '\'' +
				", isTop=" + pinned +
				", isdeleted=" + deleteFlag +
				'}';
	}
}
