// Stand-in for the app's server, which can't be had: its data, held in memory.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Everything the server keeps. Ids and versions come from one counter (seq), so every id is unique
 * and a row's ver tells whether it changed after a client's last sync. File fields hold names
 * relative to the server ("files/x.png"); replies turn them into absolute URLs.
 */
public class Data {
	public static final String TIME = "yyyy-MM-dd HH:mm:ss";
	/** Name of the default image (avatars, class logos) under /files/. */
	public static final String DEFAULT_IMG = "files/default.png";

	public final Map<Long, User> users = new LinkedHashMap<>();
	public final Map<Long, Clazz> classes = new LinkedHashMap<>();
	public final List<Member> members = new ArrayList<>();
	public final List<Baby> babies = new ArrayList<>();
	public final List<Apply> applies = new ArrayList<>();
	public final List<Remind> reminds = new ArrayList<>();
	public final List<Notice> notices = new ArrayList<>();
	public final List<Option> options = new ArrayList<>();
	public final List<Read> reads = new ArrayList<>();
	public final List<Feed> feeds = new ArrayList<>();
	public final List<Submit> submits = new ArrayList<>();
	public final List<Remark> remarks = new ArrayList<>();
	public final List<Comment> comments = new ArrayList<>();
	public final List<Subject> subjects = new ArrayList<>();
	public final List<Invite> invites = new ArrayList<>();
	/** Class invitations sent by SMS to a phone (classAction_invitePhone; relation = the name given). */
	public final List<Invite> phoneInvites = new ArrayList<>();
	public final List<IcCard> cards = new ArrayList<>();
	public final List<IcRecord> records = new ArrayList<>();
	public final List<Suggestion> suggestions = new ArrayList<>();
	public final List<ChatMessage> chats = new ArrayList<>();
	/** Stored uploads by name (served at /files/name). */
	public final Map<String, StoredFile> files = new LinkedHashMap<>();
	/** Last SMS code sent to each phone. */
	public final Map<String, String> smsCodes = new LinkedHashMap<>();
	/** The app version the server offers (mySetAction_checkVesion). */
	public final AppVersion version = new AppVersion();

	final Random random = new Random();
	private long seq;
	private long lastStamp;

	public static class User {
		public long duid;
		public String account, password, nickname, headimg = DEFAULT_IMG;
	}

	public static class Clazz {
		public long dcid;
		public String classid, cname, clogo = DEFAULT_IMG;
		public long creator;
		/** 0 join directly, 1 admin approval, 2 nobody may join. */
		public int joinType;
		/** 0 members may invite family, 1 not. */
		public int inviteFamily;
		/** 0 invited family joins directly, 1 needs approval. */
		public int inviteType;
		public boolean dissolved;
	}

	public static class Member {
		public long dcuid, dcid, duid, ver;
		/** Display name in the class (for parents "child的relation"). */
		public String className;
		/** 0 parent, 1 teacher, 2 student, -1 none. */
		public int identity;
		/** 0 member, 1 admin, 2 owner. */
		public int role;
		public long dbid;
		public String relation = "", stime, etime = "";
		public boolean deleted, top;
	}

	public static class Baby {
		public long dbid, dcid;
		public String bname;
	}

	public static class Apply {
		public long daid, dcid, duid, dbid, ver;
		/** 0 join application, 1 family invite waiting for approval. */
		public int applyType;
		public int identity;
		public String name, relation = "", ctime;
		/** 0 pending, 1 agreed, 2 denied. */
		public int state;
	}

	public static class Remind {
		public long drid, dcid, ver;
		/** 0 joined, 1 left, 2 approved, 3 rejected, 4 dissolved, 5 became admin, 6 admin revoked, 7 became owner. */
		public int drtype;
		public String aname, aoperator, otime;
		public final Set<Long> to = new LinkedHashSet<>();
	}

	public static class Notice {
		public long dnid, dcid, duid, ver;
		/** 1 notice, 2 dynamic, 3 homework, 4 vote. */
		public int type;
		public String title = "", content = "", ctime, img = "", video = "", audio = "", duration = "";
		public String subject = "", options = "", etime = "", hwtime = "", dcuids = "";
		public int choise, flag;
	}

	public static class Option {
		public long dpoid, dnid;
		public String options;
	}

	/** A read record (notices, homework) or a vote (dpoid = chosen option ids). */
	public static class Read {
		public long dnrid, dnid, duid;
		public String dpoid = "", ctime;
	}

	public static class Feed {
		public long dnfid, dnid, duid, millis;
		public int type;
		public String ctime;
	}

	public static class Submit {
		public long dhsid, dnid, duid;
		public String content = "", img = "", audio = "", duration = "", ctime;
	}

	public static class Remark {
		public long dhrid, dnid, duid, dhsid;
		public String content = "", audio = "", duration = "", ctime;
	}

	public static class Comment {
		public long ddcid, dnid, dcid, dsuid, druid;
		public String content, ctime;
	}

	public static class Subject {
		public long dsid, dcid;
		public String subject;
	}

	public static class Invite {
		public long duid, dbid, dcid, invitee;
		public String phone, relation;
		/** 0 inviting, 1 accepted, 2 failed, 3 joined. */
		public int state;
	}

	public static class IcCard {
		public long icid, duid, unid, dcid;
		/** Holder kind: 0 my child (unid = dbid), 1 myself (unid = duid). */
		public int type;
		public String icname, name;
		/** 10 active, 20 reported lost. */
		public int state = 10;
	}

	public static class IcRecord {
		public String icname, cdate;
		/** 1 in, 2 out. */
		public int type;
	}

	public static class Suggestion {
		public long duid;
		public int deviceType;
		public String content, ctime;
	}

	public static class ChatMessage {
		public long suid;
		public String msgtype, ruid, data, ctime;
	}

	public static class StoredFile {
		public String name, contentType;
		public byte[] bytes;
	}

	public static class AppVersion {
		public String versionName = "1.0";
		public String content = "";
		/** File name under /files/ of the package, "" when none. */
		public String apk = "";
	}

	// ---- counters and time ----

	public synchronized long next() {
		return ++seq;
	}

	public synchronized long seq() {
		return seq;
	}

	/**
	 * Wall-clock time from java.util.Date: under Robolectric, System.currentTimeMillis() in
	 * instrumented classes reads the fake clock.
	 */
	public static long millis() {
		return new Date().getTime();
	}

	public static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	/** A ctime for class items: strictly increasing by the second, so ctime cursors never tie. */
	public synchronized String stamp() {
		long s = Math.max(millis() / 1000, lastStamp + 1);
		lastStamp = s;
		return new SimpleDateFormat(TIME).format(new Date(s * 1000));
	}

	public static Date parse(String time) {
		for (String f : new String[]{TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			try {
				return new SimpleDateFormat(f).parse(time);
			} catch (ParseException ignored) {
			}
		}
		return null;
	}

	// ---- look-ups ----

	/** The first element that matches, or null. */
	static <T> T first(Iterable<T> list, Predicate<T> p) {
		for (T x : list) {
			if (p.test(x)) {
				return x;
			}
		}
		return null;
	}

	/** The elements that match, in order. */
	static <T> List<T> all(Iterable<T> list, Predicate<T> p) {
		List<T> out = new ArrayList<>();
		for (T x : list) {
			if (p.test(x)) {
				out.add(x);
			}
		}
		return out;
	}

	/** The items newest first by their time; of equal times the later added first. */
	static <T> List<T> newestFirst(List<T> items, Function<T, String> time) {
		List<T> out = new ArrayList<>(items);
		Collections.reverse(out);
		out.sort((x, y) -> time.apply(y).compareTo(time.apply(x)));
		return out;
	}

	public User user(long duid) {
		return users.get(duid);
	}

	public User userByPhone(String phone) {
		return first(users.values(), u -> u.account.equals(phone));
	}

	/** A class that exists and is not dissolved. */
	public Clazz clazz(long dcid) {
		Clazz c = classes.get(dcid);
		return c == null || c.dissolved ? null : c;
	}

	/** The active membership of a user in a class, or null. */
	public Member member(long dcid, long duid) {
		return first(members, m -> m.dcid == dcid && m.duid == duid && !m.deleted);
	}

	public List<Member> members(long dcid) {
		return all(members, m -> m.dcid == dcid && !m.deleted);
	}

	/** Admins and the owner of a class. */
	public List<Member> admins(long dcid) {
		return all(members(dcid), m -> m.role >= 1);
	}

	/** Members of a class with the role (0 member, 1 admin, 2 owner). */
	public List<Member> withRole(long dcid, int role) {
		return all(members(dcid), m -> m.role == role);
	}

	public boolean isAdmin(long dcid, long duid) {
		Member m = member(dcid, duid);
		return m != null && m.role >= 1;
	}

	public Baby baby(long dbid) {
		return first(babies, b -> b.dbid == dbid);
	}

	public Notice notice(long dnid) {
		return first(notices, n -> n.dnid == dnid);
	}

	public Apply apply(long daid) {
		return first(applies, a -> a.daid == daid);
	}

	/** Name of a user in a class (the member's class name), else the nickname. */
	public String nameIn(long dcid, long duid) {
		Member m = member(dcid, duid);
		if (m != null && m.className != null && !m.className.isEmpty()) {
			return m.className;
		}
		User u = user(duid);
		return u == null ? "" : u.nickname;
	}

	/** Notices of a class the user may see: whole-class ones, those aimed at him, his own; admins see all. */
	public boolean visible(Notice n, long duid) {
		if (n.dcuids.isEmpty() || n.duid == duid || isAdmin(n.dcid, duid)) {
			return true;
		}
		for (String id : n.dcuids.split(",")) {
			if (id.trim().equals(String.valueOf(duid))) {
				return true;
			}
		}
		return false;
	}

	// ---- changes used by several endpoints ----

	public User addUser(String phone, String md5Password, String nickname) {
		User u = new User();
		u.duid = next();
		u.account = phone;
		u.password = md5Password == null ? "" : md5Password.toLowerCase();
		u.nickname = nickname == null || nickname.isEmpty() ? phone : nickname;
		users.put(u.duid, u);
		return u;
	}

	public String newSmsCode(String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(phone, code);
		System.out.println("SMS " + phone + " " + code);
		return code;
	}

	public Clazz addClass(long owner, String cname, String theName, String logo) {
		Clazz c = new Clazz();
		c.dcid = next();
		c.cname = cname;
		c.creator = owner;
		if (logo != null) {
			c.clogo = logo;
		}
		do {
			c.classid = String.valueOf(10000000 + random.nextInt(90000000));
		} while (classByCode(c.classid) != null);
		classes.put(c.dcid, c);
		Member m = addMember(c.dcid, owner, theName, 1, 0, "");
		m.role = 2;
		return c;
	}

	public Clazz classByCode(String classid) {
		return first(classes.values(), c -> c.classid.equals(classid) && !c.dissolved);
	}

	public Member addMember(long dcid, long duid, String className, int identity, long dbid, String relation) {
		Member m = new Member();
		m.dcuid = next();
		m.ver = m.dcuid;
		m.dcid = dcid;
		m.duid = duid;
		m.className = className;
		m.identity = identity;
		m.dbid = dbid;
		m.relation = relation == null ? "" : relation;
		m.stime = now();
		members.add(m);
		return m;
	}

	public Baby babyByName(long dcid, String bname) {
		return first(babies, b -> b.dcid == dcid && b.bname.equals(bname));
	}

	public Baby addBaby(long dcid, String bname) {
		Baby b = new Baby();
		b.dbid = next();
		b.dcid = dcid;
		b.bname = bname;
		babies.add(b);
		return b;
	}

	/** An invitation of a phone to a class, kept in the given list (invites or phoneInvites). */
	public Invite addInvite(List<Invite> to, long duid, long dcid, String phone, String relation) {
		Invite inv = new Invite();
		inv.duid = duid;
		inv.dcid = dcid;
		inv.phone = phone;
		inv.relation = relation;
		to.add(inv);
		return inv;
	}

	public void touch(Member m) {
		m.ver = next();
	}

	public void touch(Notice n) {
		n.ver = next();
	}

	/** Records a class event for the class's admins and owner, plus the given users. */
	public Remind remind(long dcid, int drtype, String aname, String aoperator, long... extra) {
		Remind r = new Remind();
		r.drid = next();
		r.ver = r.drid;
		r.dcid = dcid;
		r.drtype = drtype;
		r.aname = aname == null ? "" : aname;
		r.aoperator = aoperator == null ? "" : aoperator;
		r.otime = now();
		for (Member m : admins(dcid)) {
			r.to.add(m.duid);
		}
		for (long d : extra) {
			r.to.add(d);
		}
		reminds.add(r);
		return r;
	}

	public Read read(long dnid, long duid) {
		return first(reads, r -> r.dnid == dnid && r.duid == duid);
	}

	/** Notes that a user opened a notice or homework (once). Votes are recorded by voting. */
	public void markRead(Notice n, long duid) {
		if (n == null || n.duid == duid || n.type == 4 || read(n.dnid, duid) != null) {
			return;
		}
		Read r = new Read();
		r.dnrid = next();
		r.dnid = n.dnid;
		r.duid = duid;
		r.ctime = now();
		reads.add(r);
	}

	public Feed feed(long dnid, long duid) {
		return first(feeds, f -> f.dnid == dnid && f.duid == duid);
	}

	public int feedCount(long dnid, int type) {
		return all(feeds, f -> f.dnid == dnid && f.type == type).size();
	}

	public Submit submit(long dnid, long duid) {
		return first(submits, s -> s.dnid == dnid && s.duid == duid);
	}

	public Remark remarkOf(long dhsid) {
		return first(remarks, r -> r.dhsid == dhsid);
	}

	public StoredFile storeFile(String originalName, String contentType, byte[] bytes) {
		String ext = "";
		if (originalName != null && originalName.lastIndexOf('.') > 0) {
			ext = originalName.substring(originalName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "");
		}
		StoredFile f = new StoredFile();
		f.name = "f" + next() + ext;
		f.contentType = contentType == null ? "application/octet-stream" : contentType;
		f.bytes = bytes;
		files.put(f.name, f);
		return f;
	}
}
