/*
 * ORMLite row of the "mineMessage" table, keyed by the duid column, holding a nickname, head
 * image, phone and an integer iccount. The shorter constructor leaves the key at 0, so setUserId
 * must run before saving.
 */
package io.dcloud.dzyx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "mineMessage")
public class UserProfile {
	/**
	 * Uses the same duid column name as Member's userId and ClassInfo's ownerId.
	 */
	@DatabaseField(columnName = "duid", id = true)
	private long userId;
	@DatabaseField(columnName = "nickname")
	private String nickname;
	@DatabaseField(columnName = "headimg")
	private String headImage;
	@DatabaseField(columnName = "phone")
	private String phone;
	@DatabaseField(columnName = "iccount")
	private int icCount;

	/**
	 * Used by ORMLite when reading rows; int and long fields start at 0 until filled.
	 */
	public UserProfile() {
	}

	public UserProfile(String nickname, String headImage, String phone, int icCount) {
		this.nickname = nickname;
		this.headImage = headImage;
		this.phone = phone;
		this.icCount = icCount;
	}

	public UserProfile(long userId, String nickname, String headImage, String phone, int icCount) {
		this.userId = userId;
		this.nickname = nickname;
		this.headImage = headImage;
		this.phone = phone;
		this.icCount = icCount;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getIcCount() {
		return icCount;
	}

	public void setIcCount(int icCount) {
		this.icCount = icCount;
	}

	/**
	 * Prints column names, including iccount for icCount.
	 */
	@Override
	public String toString() {
		return "{" +
				"duid=" + userId +
				", nickname='" + nickname + '\'' +
				", headimg='" + headImage + '\'' +
				", phone='" + phone + '\'' +
				", iccount=" + icCount +
				'}';
	}
}
