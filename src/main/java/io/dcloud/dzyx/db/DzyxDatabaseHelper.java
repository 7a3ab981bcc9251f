/*
 * Opens the SQLite file through ORMLite, creating one table for each of fifteen entity classes on
 * first use and rebuilding them all on a schema upgrade. A single shared helper is handed out by
 * getInstance, and each DAO is made lazily by its getter and cached in a field until close clears
 * the cache. Callers go getInstance, then a DAO getter, then queries; errors while building tables
 * are only printed, while DAO getters pass SQLException on to the caller.
 */
package io.dcloud.dzyx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import io.dcloud.dzyx.entity.ApplyRecord;
import io.dcloud.dzyx.entity.ClassInfo;
import io.dcloud.dzyx.entity.Comment;
import io.dcloud.dzyx.entity.Favorite;
import io.dcloud.dzyx.entity.LastSyncTime;
import io.dcloud.dzyx.entity.Member;
import io.dcloud.dzyx.entity.UserProfile;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.entity.VoteOption;
import io.dcloud.dzyx.entity.Note;
import io.dcloud.dzyx.entity.Remark;
import io.dcloud.dzyx.entity.Remind;
import io.dcloud.dzyx.entity.Submit;
import io.dcloud.dzyx.entity.Version;
import io.dcloud.dzyx.entity.NoticeSetting;

import java.sql.SQLException;

/**
 * 单例数据库帮助类
 * 
 */
public class DzyxDatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * File name under the app's database directory; changing it starts a new, empty database
	 * rather than moving the old one.
	 */
	private static final String DATABASE_NAME = "dzyx.db";
	/**
	 * Shared helper, created on the first getInstance call and never reset, not even by close.
	 */
	private static DzyxDatabaseHelper instance = null;

	/**
	 * Cached DAOs; the field and getter names do not match their entity types (this one holds
	 * ClassInfo), so go by the type parameter when picking a getter.
	 */
	private Dao<ClassInfo, Integer> messageDao;
	private Dao<Member, Integer> taskDao;
	private Dao<Version, Integer> userDao;
	private Dao<UserProfile, Integer> scheduleDao;
	private Dao<Notice, Integer> reminderDao;
	private Dao<Submit, Integer> addressDao;
	private Dao<Note, Integer> noteDao;
	private Dao<Remark, Integer> tagDao;
	private Dao<Favorite, Integer> favoriteDao;
	private Dao<Comment, Integer> contactDao;
	private Dao<NoticeSetting, Integer> attachmentDao;
	private Dao<LastSyncTime, Integer> orderDao;
	private Dao<VoteOption, Integer> commentDao;
	private Dao<ApplyRecord, Integer> notificationDao;
	private Dao<Remind, Integer> settingDao;

	/**
	 * 构造器
	 * @param context
	 */
	private DzyxDatabaseHelper(Context context) {
		// Schema version 1 with no cursor factory; raising this number makes the platform call
		// onUpgrade, which wipes all data.
		super(context, DATABASE_NAME, null, 1);
	}

	/**
	 * 创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
		// Tables are created in this order; if one createTable throws, the rest are skipped and
		// the exception is only printed, so the database opens with missing tables.
		try {
			TableUtils.createTable(cs, ClassInfo.class);
			TableUtils.createTable(cs, Member.class);
			TableUtils.createTable(cs, Version.class);
			TableUtils.createTable(cs, UserProfile.class);
			TableUtils.createTable(cs, Notice.class);
			TableUtils.createTable(cs, Submit.class);
			TableUtils.createTable(cs, Note.class);
			TableUtils.createTable(cs, Remark.class);
			TableUtils.createTable(cs, Favorite.class);
			TableUtils.createTable(cs, Comment.class);
			TableUtils.createTable(cs, NoticeSetting.class);
			TableUtils.createTable(cs, LastSyncTime.class);
			TableUtils.createTable(cs, VoteOption.class);
			TableUtils.createTable(cs, ApplyRecord.class);
			TableUtils.createTable(cs, Remind.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 升级时删除并重建所有表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors, so dropping a table that does not exist does not abort
			// the sequence.
			TableUtils.dropTable(cs, ClassInfo.class, true);
			TableUtils.dropTable(cs, Member.class, true);
			TableUtils.dropTable(cs, Version.class, true);
			TableUtils.dropTable(cs, UserProfile.class, true);
			TableUtils.dropTable(cs, Notice.class, true);
			TableUtils.dropTable(cs, Submit.class, true);
			TableUtils.dropTable(cs, Note.class, true);
			TableUtils.dropTable(cs, Remark.class, true);
			TableUtils.dropTable(cs, Favorite.class, true);
			TableUtils.dropTable(cs, Comment.class, true);
			TableUtils.dropTable(cs, NoticeSetting.class, true);
			TableUtils.dropTable(cs, LastSyncTime.class, true);
			TableUtils.dropTable(cs, VoteOption.class, true);
			TableUtils.dropTable(cs, ApplyRecord.class, true);
			TableUtils.dropTable(cs, Remind.class, true);
			// Recreate from scratch after the drops; every stored row is lost on upgrade, whatever
			// oldVersion and newVersion are.
			onCreate(db, cs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回该数据库的唯一实例
	 * @param context
	 * @return DzyxDatabaseHelper实例
	 */
	public static synchronized DzyxDatabaseHelper getInstance(Context context) {
		// Only the first caller's context is used; later contexts are ignored because the instance
		// already exists.
		if (null == instance) {
			synchronized (DzyxDatabaseHelper.class) {
				if (null == instance) {
					instance = new DzyxDatabaseHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 每个表有一个DAO
	 * @return
	 * @throws SQLException
	 */

	public Dao<ClassInfo, Integer> getMessageDao() throws SQLException {
		// Lazy creation: the first call asks ORMLite's getDao for the ClassInfo DAO and later
		// calls return the cached one until close; the other getters follow the same pattern for
		// their own entity.
		if (messageDao == null) {
			messageDao = getDao(ClassInfo.class);
		}
		return messageDao;
	}

	public Dao<Member, Integer> getTaskDao() throws SQLException {
		if (taskDao == null) {
			taskDao = getDao(Member.class);
		}
		return taskDao;
	}

	public Dao<Version, Integer> getUserDao() throws SQLException {
		if (userDao == null) {
			userDao = getDao(Version.class);
		}
		return userDao;
	}

	public Dao<UserProfile, Integer> getScheduleDao() throws SQLException {
		if (scheduleDao == null) {
			scheduleDao = getDao(UserProfile.class);
		}
		return scheduleDao;
	}

	public Dao<Notice, Integer> getReminderDao() throws SQLException {
		if (reminderDao == null) {
			reminderDao = getDao(Notice.class);
		}
		return reminderDao;
	}

	public Dao<Submit, Integer> getAddressDao() throws SQLException {
		if (addressDao == null) {
			addressDao = getDao(Submit.class);
		}
		return addressDao;
	}

	public Dao<Note, Integer> getNoteDao() throws SQLException {
		if (noteDao == null) {
			noteDao = getDao(Note.class);
		}
		return noteDao;
	}

	public Dao<Remark, Integer> getTagDao() throws SQLException {
		if (tagDao == null) {
			tagDao = getDao(Remark.class);
		}
		return tagDao;
	}

	public Dao<Favorite, Integer> getFavoriteDao() throws SQLException {
		if (favoriteDao == null) {
			favoriteDao = getDao(Favorite.class);
		}
		return favoriteDao;
	}

	public Dao<Comment, Integer> getContactDao() throws SQLException {
		if (contactDao == null) {
			contactDao = getDao(Comment.class);
		}
		return contactDao;
	}

	public Dao<NoticeSetting, Integer> getAttachmentDao() throws SQLException {
		if (attachmentDao == null) {
			attachmentDao = getDao(NoticeSetting.class);
		}
		return attachmentDao;
	}

	public Dao<LastSyncTime, Integer> getOrderDao() throws SQLException {
		if (orderDao == null) {
			orderDao = getDao(LastSyncTime.class);
		}
		return orderDao;
	}

	public Dao<VoteOption, Integer> getCommentDao() throws SQLException {
		if (commentDao == null) {
			commentDao = getDao(VoteOption.class);
		}
		return commentDao;
	}

	public Dao<ApplyRecord, Integer> getNotificationDao() throws SQLException {
		if (notificationDao == null) {
			notificationDao = getDao(ApplyRecord.class);
		}
		return notificationDao;
	}

	public Dao<Remind, Integer> getSettingDao() throws SQLException {
		if (settingDao == null) {
			settingDao = getDao(Remind.class);
		}
		return settingDao;
	}

	@Override
	public void close() {
		// Close the underlying connection first, then drop every cached DAO so a later getter asks
		// getDao again instead of returning the one fetched before close.
		super.close();

		messageDao = null;
		taskDao = null;
		userDao = null;
		scheduleDao = null;
		reminderDao = null;
		addressDao = null;
		noteDao = null;
		tagDao = null;
		favoriteDao = null;
		contactDao = null;
		attachmentDao = null;
		orderDao = null;
		commentDao = null;
		notificationDao = null;
		settingDao = null;
	}

}
