/*
 * ORMLite row of the "lasttime" table that holds three time strings per class id key, one each for
 * homework, dynamic and vote content; nothing here parses or compares them.
 */
package io.dcloud.dzyx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "lasttime")
public class LastSyncTime {
	@DatabaseField(columnName = "dcid", id = true)
	private long classId;
	@DatabaseField(columnName = "homeworkTime")
	private String homeworkTime;
	@DatabaseField(columnName = "dynamicTime")
	private String dynamicTime;
	@DatabaseField(columnName = "voteTime")
	private String voteTime;

	public LastSyncTime() {
	}

	/**
	 * Leaves classId at 0, so the key must be set before saving or the row lands under key 0.
	 */
	public LastSyncTime(String homeworkTime, String dynamicTime, String voteTime) {
		this.homeworkTime = homeworkTime;
		this.dynamicTime = dynamicTime;
		this.voteTime = voteTime;
	}

	public LastSyncTime(long classId, String homeworkTime, String dynamicTime, String voteTime) {
		this.classId = classId;
		this.homeworkTime = homeworkTime;
		this.dynamicTime = dynamicTime;
		this.voteTime = voteTime;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public String getHomeworkTime() {
		return homeworkTime;
	}

	public void setHomeworkTime(String homeworkTime) {
		this.homeworkTime = homeworkTime;
	}

	public String getDynamicTime() {
		return dynamicTime;
	}

	public void setDynamicTime(String dynamicTime) {
		this.dynamicTime = dynamicTime;
	}

	public String getVoteTime() {
		return voteTime;
	}

	public void setVoteTime(String voteTime) {
		this.voteTime = voteTime;
	}

	/**
	 * Prints the raw strings, so a time that was never set shows as null.
	 */
	@Override
	public String toString() {
		return "{" +
				"dcid=" + classId +
				", homeworkTime='" + homeworkTime + '\'' +
				", dynamicTime='" + dynamicTime + '\'' +
				", voteTime='" + voteTime + '\'' +
				'}';
	}
}
