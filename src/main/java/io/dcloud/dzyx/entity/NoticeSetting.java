/*
 * ORMLite row of the "alldata" table holding six on/off switches per class id: my notices, all
 * notices, dynamic, my homework, all homework and vote. Nothing in this class reads the switches
 * together, and each getter and setter touches one column only.
 */
package io.dcloud.dzyx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "alldata")
public class NoticeSetting {
	@DatabaseField(columnName = "dcid", id = true)
	private long classId;
	@DatabaseField(columnName = "myNotice")
	private boolean myNotice;
	@DatabaseField(columnName = "allNotice")
	private boolean allNotice;
	@DatabaseField(columnName = "dynamic")
	private boolean dynamic;
	@DatabaseField(columnName = "myHomework")
	private boolean myHomework;
	@DatabaseField(columnName = "allHomework")
	private boolean allHomework;
	@DatabaseField(columnName = "vote")
	private boolean vote;

	/**
	 * Used by ORMLite to build rows read back from the table; any switch that is never set stays
	 * false.
	 */
	public NoticeSetting() {
	}

	/**
	 * Omits the class id, so the key stays 0 until setClassId is called and a row saved without it
	 * lands under key 0.
	 */
	public NoticeSetting(boolean myNotice, boolean allNotice, boolean dynamic, boolean myHomework, boolean allHomework, boolean vote) {
		this.myNotice = myNotice;
		this.allNotice = allNotice;
		this.dynamic = dynamic;
		this.myHomework = myHomework;
		this.allHomework = allHomework;
		this.vote = vote;
	}

	public NoticeSetting(long classId, boolean myNotice, boolean allNotice, boolean dynamic, boolean myHomework, boolean allHomework, boolean vote) {
		this.classId = classId;
		this.myNotice = myNotice;
		this.allNotice = allNotice;
		this.dynamic = dynamic;
		this.myHomework = myHomework;
		this.allHomework = allHomework;
		this.vote = vote;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	/**
	 * Every boolean accessor here uses the get prefix, so callers look for getMyNotice rather than
	 * isMyNotice.
	 */
	public boolean getMyNotice() {
		return myNotice;
	}

	public void setMyNotice(boolean myNotice) {
		this.myNotice = myNotice;
	}

	public boolean getAllNotice() {
		return allNotice;
	}

	public void setAllNotice(boolean allNotice) {
		this.allNotice = allNotice;
	}

	public boolean getDynamic() {
		return dynamic;
	}

	public void setDynamic(boolean dynamic) {
		this.dynamic = dynamic;
	}

	public boolean getMyHomework() {
		return myHomework;
	}

	public void setMyHomework(boolean myHomework) {
		this.myHomework = myHomework;
	}

	public boolean getAllHomework() {
		return allHomework;
	}

	public void setAllHomework(boolean allHomework) {
		this.allHomework = allHomework;
	}

	public boolean getVote() {
		return vote;
	}

	public void setVote(boolean vote) {
		this.vote = vote;
	}

	/**
	 * Output labels match the column names.
	 */
	@Override
	public String toString() {
		return "{" +
				"dcid=" + classId +
				", myNotice=" + myNotice +
				", allNotice=" + allNotice +
				", dynamic=" + dynamic +
				", myHomework=" + myHomework +
				", allHomework=" + allHomework +
				", vote=" + vote +
				'}';
	}
}
