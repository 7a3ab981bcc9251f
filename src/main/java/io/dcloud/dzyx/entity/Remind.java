/*
 * ORMLite maps this class to the remind table, one row per reminder with drid as the primary key;
 * the getters give the type code, the two name strings, the class id and the otime text.
 */
package io.dcloud.dzyx.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table "remind", keyed by drid: class assistant reminders. drtype: 0 joined, 1 left, 2 application
 * approved, 3 rejected, 4 class dissolved, 5 became admin, 6 admin revoked, 7 became owner.
 */
@DatabaseTable(tableName = "remind")
public class Remind {
	@DatabaseField(columnName = "drid", id = true)
	private long drid;
	@DatabaseField(columnName = "drtype")
	private int drtype;
	@DatabaseField(columnName = "aname")
	private String aname;
	@DatabaseField(columnName = "aoperator")
	private String aoperator;
	@DatabaseField(columnName = "dcid")
	private long dcid;
	@DatabaseField(columnName = "otime")
	private String otime;

	/**
	 * No-arg constructor for ORMLite, which creates the object before filling its fields from a
	 * row.
	 */
	public Remind() {
	}

	/**
	 * drtype is stored as given; nothing here checks that it lies in 0..7.
	 */
	public Remind(long drid, int drtype, String aname, String aoperator, long dcid, String otime) {
		this.drid = drid;
		this.drtype = drtype;
		this.aname = aname;
		this.aoperator = aoperator;
		this.dcid = dcid;
		this.otime = otime;
	}

	public int getDrtype() {
		return drtype;
	}

	public String getAname() {
		return aname;
	}

	public String getAoperator() {
		return aoperator;
	}

	public long getDcid() {
		return dcid;
	}

	public String getOtime() {
		return otime;
	}
}
