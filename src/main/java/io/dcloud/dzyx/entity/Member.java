/*
 * ORMLite row of the "member" table, keyed by dcuid, that places one user (duid) in one class
 * (dcid). It also holds a phone, user name, head image, an integer type, start and end time
 * strings, a pinyin string and an integer delete flag. The key is the membership id, not the user
 * id, so one user can have several rows, one per class. The shorter constructor omits the key.
 */
package io.dcloud.dzyx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "member")
public class Member {
	/**
	 * Not generated, so the caller supplies the value; the ten-argument constructor leaves it 0.
	 */
	@DatabaseField(columnName = "dcuid", id = true)
	private long memberId;
	@DatabaseField(columnName = "duid")
	private long userId;
	@DatabaseField(columnName = "dcid")
	private long classId;
	@DatabaseField(columnName = "phone")
	private String phone;
	@DatabaseField(columnName = "username")
	private String userName;
	@DatabaseField(columnName = "headimg")
	private String headImage;
	/**
	 * Plain int with no values defined here, so readers and writers of the row must agree on its
	 * meaning.
	 */
	@DatabaseField(columnName = "type")
	private int type;
	/**
	 * Start and end times are strings, so any ordering or range check has to parse them first.
	 */
	@DatabaseField(columnName = "stime")
	private String startTime;
	@DatabaseField(columnName = "etime")
	private String endTime;
	/**
	 * Stored as given; nothing here derives it from userName.
	 */
	@DatabaseField(columnName = "pinyin")
	private String pinyin;
	@DatabaseField(columnName = "isdeleted")
	private int deleteFlag;

	/**
	 * ORMLite needs this no-argument constructor to create instances for query results.
	 */
	public Member() {
	}

	public Member(long userId, long classId, String phone, String userName, String headImage, int type, String startTime, String endTime, String pinyin, int deleteFlag) {
		this.userId = userId;
		this.classId = classId;
		this.phone = phone;
		this.userName = userName;
		this.headImage = headImage;
		this.type = type;
		this.startTime = startTime;
		this.endTime = endTime;
		this.pinyin = pinyin;
		this.deleteFlag = deleteFlag;
	}

	public Member(long memberId, long userId, long classId, String phone, String userName, String headImage, int type, String startTime, String endTime, String pinyin, int deleteFlag) {
		this.memberId = memberId;
		this.userId = userId;
		this.classId = classId;
		this.phone = phone;
		this.userName = userName;
		this.headImage = headImage;
		this.type = type;
		this.startTime = startTime;
		this.endTime = endTime;
		this.pinyin = pinyin;
		this.deleteFlag = deleteFlag;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	/**
	 * Labels values with column names, so output can be compared directly against the member
	 * table.
	 */
	@Override
	public String toString() {
		return "{" +
				"dcuid=" + memberId +
				", duid=" + userId +
				", dcid=" + classId +
				", phone='" + phone + '\'' +
				", username='" + userName + '\'' +
				", headimg='" + headImage + '\'' +
				", type=" + type +
				", stime='" + startTime + '\'' +
				", etime='" + endTime + '\'' +
				", pinyin='" + pinyin + '\'' +
				", isdeleted=" + deleteFlag +
				'}';
	}
}
