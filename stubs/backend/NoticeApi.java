// Stand-in for the app's server, which can't be had: noticeAction_* (class items: notices, feed,
// homework, votes; their reads, feedback, submissions, remarks, comments; class subjects).
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Http.obj;

/**
 * Sync: a "down" call returns the items of all four types changed after the client's
 * noticeVersion (ver > noticeVersion) that are not older than the oldest item of their type the
 * client holds (informTime / trendsTime / hwTime / voteTime; no cursor = all); with noticeVersion
 * -1, the newest 10 of each type. An "up" call returns the next `count` items older than the
 * cursor(s), newest first. The versions returned are the server's counter.
 */
final class NoticeApi {
	private static final String[] CURSORS = {null, "informTime", "trendsTime", "hwTime", "voteTime"};

	private NoticeApi() {
	}

	static Data.Notice addNotice(Data d, long dcid, long duid, int type, String title, String content) {
		if (type < 1 || type > 4) {
			throw new IllegalArgumentException("type " + type);
		}
		Data.Notice n = new Data.Notice();
		n.dnid = d.next();
		n.ver = n.dnid;
		n.dcid = dcid;
		n.duid = duid;
		n.type = type;
		n.title = title == null ? "" : title;
		n.content = content == null ? "" : content;
		n.ctime = d.stamp();
		n.hwtime = n.ctime.substring(0, 10);
		d.notices.add(n);
		return n;
	}

	/** The full notice item (22 fields with rtype). */
	static Map<String, Object> item(BackendServer s, Data d, Data.Notice n) {
		return obj("dnid", n.dnid, "title", n.title, "content", n.content, "type", n.type, "ctime", n.ctime,
				"duid", n.duid, "img", s.urls(n.img), "video", s.urls(n.video), "audio", s.urls(n.audio),
				"duration", n.duration, "opposition", d.feedCount(n.dnid, 1), "known", d.feedCount(n.dnid, 3),
				"doubt", d.feedCount(n.dnid, 2), "praise", d.feedCount(n.dnid, 4), "subject", n.subject,
				"options", n.options, "choise", n.choise, "etime", n.etime, "hwtime", n.hwtime, "flag", n.flag,
				"dcuids", n.dcuids, "rtype", 0);
	}

	static List<Object> items(BackendServer s, Data d, List<Data.Notice> ns) {
		List<Object> out = new ArrayList<>();
		for (Data.Notice n : ns) {
			out.add(item(s, d, n));
		}
		return out;
	}

	/** Visible items of a class, newest first. */
	static List<Data.Notice> visible(Data d, long dcid, long duid) {
		List<Data.Notice> out = new ArrayList<>();
		for (Data.Notice n : d.notices) {
			if (n.dcid == dcid && d.visible(n, duid)) {
				out.add(n);
			}
		}
		out.sort((a, b) -> a.ctime.equals(b.ctime) ? Long.compare(b.dnid, a.dnid) : b.ctime.compareTo(a.ctime));
		return out;
	}

	static List<Data.Notice> down(Data d, Http.Req r, long dcid, long duid) {
		long version = r.lng("noticeVersion", -1);
		int[] perType = new int[5];
		List<Data.Notice> out = new ArrayList<>();
		for (Data.Notice n : visible(d, dcid, duid)) {
			String cursor = r.opt(CURSORS[n.type]);
			if (version < 0 ? perType[n.type]++ < 10 : n.ver > version && (cursor == null || n.ctime.compareTo(cursor) >= 0)) {
				out.add(n);
			}
		}
		return out;
	}

	/** Older items of the given types (one cursor parameter each), at most count, newest first. */
	static List<Data.Notice> up(Data d, Http.Req r, long dcid, long duid, boolean mine, int... types) {
		int count = r.num("count", 10);
		List<Data.Notice> out = new ArrayList<>();
		for (Data.Notice n : visible(d, dcid, duid)) {
			if (Arrays.stream(types).noneMatch(t -> t == n.type) || (mine && n.duid != duid)) {
				continue;
			}
			String cursor = r.opt(CURSORS[n.type]);
			if ((cursor == null || n.ctime.compareTo(cursor) < 0) && out.size() < count) {
				out.add(n);
			}
		}
		return out;
	}

	static Set<Long> ids(List<Data.Notice> ns) {
		Set<Long> out = new HashSet<>();
		for (Data.Notice n : ns) {
			out.add(n.dnid);
		}
		return out;
	}

	/** Items of a type the client holds: not older than the given time, or in the reply. */
	static boolean held(Data.Notice n, String since, Set<Long> inReply) {
		return inReply.contains(n.dnid) || (since != null && n.ctime.compareTo(since) >= 0);
	}

	static Map<String, Object> submitItem(BackendServer s, Data.Submit x) {
		return obj("dhsid", x.dhsid, "dnid", x.dnid, "duid", x.duid, "content", x.content, "img", s.urls(x.img),
				"audio", s.urls(x.audio), "duration", x.duration, "ctime", x.ctime);
	}

	static Map<String, Object> remarkItem(BackendServer s, Data.Remark x) {
		return obj("dhrid", x.dhrid, "dnid", x.dnid, "duid", x.duid, "dhsid", x.dhsid, "content", x.content,
				"audio", s.urls(x.audio), "duration", x.duration, "ctime", x.ctime);
	}

	static Map<String, Object> commentItem(Data.Comment c) {
		return obj("ddcid", c.ddcid, "dnid", c.dnid, "dsuid", c.dsuid, "content", c.content, "druid", c.druid,
				"ctime", c.ctime);
	}

	/** A comment as the paged feed shows it (names instead of ids). */
	static Map<String, Object> commentView(Data d, Data.Comment c) {
		return obj("ddcid", c.ddcid, "dnid", c.dnid, "duid", c.dsuid, "name", d.nameIn(c.dcid, c.dsuid),
				"rname", c.druid == 0 ? "" : d.nameIn(c.dcid, c.druid), "content", c.content, "ctime", c.ctime);
	}

	static Map<String, Object> readItem(Data.Read x) {
		return obj("dnrid", x.dnrid, "dnid", x.dnid, "duid", x.duid, "dpoid", x.dpoid, "ctime", x.ctime);
	}

	static String headimg(BackendServer s, Data d, long duid) {
		Data.User u = d.user(duid);
		return s.url(u == null ? "" : u.headimg);
	}

	/** Whether the vote's deadline has passed. */
	static boolean ended(Data.Notice n) {
		java.util.Date e = n.etime.isEmpty() ? null : Data.parse(n.etime);
		return e != null && e.getTime() < Data.millis();
	}

	/** Most options one may choose: 1 single, 2..10 "at most N", 11 unlimited. */
	static int maxChoices(int choise) {
		return choise >= 11 ? Integer.MAX_VALUE : Math.max(1, choise);
	}

	/** Vote-related lists for the given votes: options and vote records past the client's versions. */
	static void pollLists(Data d, Map<String, Object> reply, List<Data.Notice> votes, Set<Long> always, long pollVersion, long readVersion) {
		Set<Long> ids = ids(votes);
		List<Object> polls = new ArrayList<>(), reads = new ArrayList<>();
		for (Data.Option o : d.options) {
			if (ids.contains(o.dnid) && (o.dpoid > pollVersion || always.contains(o.dnid))) {
				polls.add(obj("dpoid", o.dpoid, "dnid", o.dnid, "options", o.options));
			}
		}
		for (Data.Read x : d.reads) {
			if (ids.contains(x.dnid) && !x.dpoid.isEmpty() && (x.dnrid > readVersion || always.contains(x.dnid))) {
				reads.add(readItem(x));
			}
		}
		reply.put("pollList", polls);
		reply.put("readList", reads);
	}

	/** A read of a class's lists, given the request's dcid and duid. */
	interface ClassRead {
		Object handle(Http.Req r, long dcid, long duid) throws Exception;
	}

	/** Answers s=0 unless duid is a member of the (not dissolved) class dcid; else runs the read. */
	static BackendServer.Api forMember(Data d, ClassRead read) {
		return r -> {
			long dcid = r.lng("dcid", 0), duid = r.lng("duid", 0);
			return d.clazz(dcid) == null || d.member(dcid, duid) == null ? obj("s", 0) : read.handle(r, dcid, duid);
		};
	}

	static void register(BackendServer s) {
		Data d = s.data();

		// 班级实时公告刷新，同时同步成员
		s.on("noticeAction_downAllNotice", forMember(d, (r, dcid, duid) -> {
			long userVersion = r.lng("userVersion", -1);
			List<Object> users = new ArrayList<>();
			for (Data.Member m : d.members) {
				if (m.dcid == dcid && (userVersion < 0 ? !m.deleted : m.ver > userVersion)) {
					Data.User u = d.user(m.duid);
					users.add(obj("dcuid", m.dcuid, "duid", m.duid, "account", u.account, "className", m.className,
							"headimg", s.url(u.headimg), "userType", m.role, "stime", m.stime, "etime", m.etime,
							"isdeleted", m.deleted ? 1 : 0, "rtype", m.deleted ? -2 : 0));
				}
			}
			return obj("s", 1, "classuserList", users, "noticeList", items(s, d, down(d, r, dcid, duid)),
					"userVersion", d.seq(), "noticeVersion", d.seq());
		}));

		s.on("noticeAction_upAllNotice", forMember(d, (r, dcid, duid) ->
				obj("s", 1, "noticeList", items(s, d, up(d, r, dcid, duid, false, 1, 2, 3, 4)))));

		s.on("noticeAction_downNotifyList", forMember(d, (r, dcid, duid) ->
				obj("s", 1, "noticeList", items(s, d, down(d, r, dcid, duid)), "noticeVersion", d.seq())));

		// listType 1 全部，0 我发布的
		s.on("noticeAction_upNotifyList", forMember(d, (r, dcid, duid) ->
				obj("s", 1, "infromList", items(s, d, up(d, r, dcid, duid, r.num("listType", 1) == 0, 1)))));

		// 通知详情（记为已读）：notify.yread 为我的反馈类型；顶层 yread/nread 为已读/未读人数
		s.on("noticeAction_searchNoticyDetail", r -> {
			long duid = r.lng("duid", 0);
			Data.Notice n = d.notice(r.lng("dnid", 0));
			if (n == null || d.member(n.dcid, duid) == null || !d.visible(n, duid)) {
				return obj("s", 0);
			}
			d.markRead(n, duid);
			Data.Feed mine = d.feed(n.dnid, duid);
			List<Object> yes = new ArrayList<>(), no = new ArrayList<>();
			for (Data.Member m : d.members(n.dcid)) {
				if (m.duid == n.duid || !d.visible(n, m.duid)) {
					continue;
				}
				Data.Feed f = d.feed(n.dnid, m.duid);
				(d.read(n.dnid, m.duid) != null ? yes : no).add(obj("name", m.className,
						"img", headimg(s, d, m.duid), "type", f == null ? 0 : f.type));
			}
			return obj("s", 1, "notify", obj("title", n.title, "name", d.nameIn(n.dcid, n.duid), "ctime", n.ctime,
					"content", n.content, "img", s.urls(n.img), "yread", mine == null ? 0 : mine.type),
					"yread", yes.size(), "nread", no.size(), "yreadlist", yes, "nreadlist", no);
		});

		// 阅读/反馈记录。管理员（带 readVersion/feedVersion）：yreadlist、feedlist；
		// 成员：stuFeed（我的反馈），s=2 表示尚未反馈
		s.on("noticeAction_searchRecordNoticyDetail", r -> {
			long duid = r.lng("duid", 0);
			Data.Notice n = d.notice(r.lng("dnid", 0));
			if (n == null || d.member(n.dcid, duid) == null || !d.visible(n, duid)) {
				return obj("s", 0);
			}
			d.markRead(n, duid);
			if (r.has("readVersion") || r.has("feedVersion")) {
				long rv = r.lng("readVersion", -1), fv = r.lng("feedVersion", -1);
				List<Object> reads = new ArrayList<>(), feeds = new ArrayList<>();
				for (Data.Read x : d.reads) {
					if (x.dnid == n.dnid && x.dnrid > rv) {
						reads.add(obj("dnrid", x.dnrid, "duid", x.duid, "ctime", x.ctime));
					}
				}
				for (Data.Feed f : d.feeds) {
					if (f.dnid == n.dnid && f.dnfid > fv) {
						feeds.add(obj("dnfid", f.dnfid, "duid", f.duid, "type", f.type, "ctime", f.ctime));
					}
				}
				return obj("s", 1, "yreadlist", reads, "feedlist", feeds);
			}
			Data.Feed f = d.feed(n.dnid, duid);
			if (f == null) {
				return obj("s", 2);
			}
			return obj("s", 1, "stuFeed", obj("dnfid", f.dnfid, "dnid", f.dnid, "duid", f.duid, "type", f.type,
					"ctime", f.ctime));
		});

		// 反馈：type 1 反对、2 疑问、3 知道了、4 赞同。s=1（dnfid）；3 已反馈过
		s.on("noticeAction_insertNotifyFeed", r -> {
			long duid = r.lng("duid", 0);
			int type = r.num("type", 0);
			Data.Notice n = d.notice(r.lng("dnid", 0));
			if (n == null || d.member(n.dcid, duid) == null || type < 1 || type > 4) {
				return obj("s", 0);
			}
			if (d.feed(n.dnid, duid) != null) {
				return obj("s", 3);
			}
			Data.Feed f = new Data.Feed();
			f.dnfid = d.next();
			f.dnid = n.dnid;
			f.duid = duid;
			f.type = type;
			f.millis = Data.millis();
			f.ctime = Data.now();
			d.feeds.add(f);
			d.markRead(n, duid);
			d.touch(n);
			return obj("s", 1, "dnfid", f.dnfid);
		});

		// 撤回反馈：s=1；2 超过五分钟；0 没有反馈
		s.on("noticeAction_cancelNotifyFeed", r -> {
			Data.Feed f = d.feed(r.lng("dnid", 0), r.lng("duid", 0));
			if (f == null) {
				return obj("s", 0);
			}
			if (Data.millis() - f.millis > 5 * 60 * 1000) {
				return obj("s", 2);
			}
			d.feeds.remove(f);
			d.touch(d.notice(f.dnid));
			return obj("s", 1);
		});

		// 作业刷新；submitList 为我在客户端已有的作业（hwTime 起，即最早一条缓存作业，含实时公告缓存的）及本次返回的作业上的提交
		// （lastSubTime 在首次加载时为当前时间，不能用来划定范围）
		s.on("noticeAction_searchDownHomeworkList", forMember(d, (r, dcid, duid) -> {
			List<Data.Notice> list = down(d, r, dcid, duid);
			Set<Long> inReply = ids(list);
			List<Object> subs = new ArrayList<>();
			for (Data.Submit x : d.submits) {
				Data.Notice n = d.notice(x.dnid);
				if (x.duid == duid && n.dcid == dcid && held(n, r.opt("hwTime"), inReply)) {
					subs.add(submitItem(s, x));
				}
			}
			return obj("s", 1, "noticeList", items(s, d, list), "noticeVersion", d.seq(), "submitList", subs);
		}));

		s.on("noticeAction_searchUpHomeworkList", forMember(d, (r, dcid, duid) -> {
			List<Data.Notice> list = up(d, r, dcid, duid, r.num("listType", 1) == 0, 3);
			Set<Long> ids = ids(list);
			List<Object> subs = new ArrayList<>();
			for (Data.Submit x : d.submits) {
				if (x.duid == duid && ids.contains(x.dnid)) {
					subs.add(submitItem(s, x));
				}
			}
			return obj("s", 1, "myHomework", items(s, d, list), "submitList", subs);
		}));

		// 成员看作业详情（记为已读）：yread=1 已提交；rflag=1 已点评
		s.on("noticeAction_searchHomeworkDetail", r -> {
			long duid = r.lng("duid", 0);
			Data.Notice n = d.notice(r.lng("dnid", 0));
			if (n == null || n.type != 3 || d.member(n.dcid, duid) == null || !d.visible(n, duid)) {
				return obj("s", 0);
			}
			d.markRead(n, duid);
			Data.Submit mine = d.submit(n.dnid, duid);
			Data.Remark remark = mine == null ? null : d.remarkOf(mine.dhsid);
			Map<String, Object> reply = obj("s", 1, "homework", obj("dnid", n.dnid, "flag", n.flag,
					"subject", n.subject, "name", d.nameIn(n.dcid, n.duid), "ctime", n.ctime, "content", n.content,
					"img", s.urls(n.img), "audio", s.urls(n.audio), "duration", n.duration, "hwtime", n.hwtime,
					"yread", mine == null ? 0 : 1), "rflag", remark == null ? 0 : 1);
			if (mine != null) {
				reply.put("submit", submitItem(s, mine));
			}
			if (remark != null) {
				reply.put("remark", remarkItem(s, remark));
			}
			return reply;
		});

		// 作业的阅读/提交/点评记录：发布者和管理员看全部，成员只看自己的
		s.on("noticeAction_searchRecordHomeworkDetail", r -> {
			long duid = r.lng("duid", 0), thisVersion = r.lng("thisVersion", -1), remarkVersion = r.lng("remarkVersion", -1);
			Data.Notice n = d.notice(r.lng("dnid", 0));
			if (n == null || d.member(n.dcid, duid) == null) {
				return obj("s", 0);
			}
			boolean all = n.duid == duid || d.isAdmin(n.dcid, duid);
			List<Object> reads = new ArrayList<>(), subs = new ArrayList<>(), remarks = new ArrayList<>();
			Set<Long> mySubs = new HashSet<>();
			for (Data.Read x : d.reads) {
				if (all && x.dnid == n.dnid && x.dnrid > thisVersion) {
					reads.add(obj("dnrid", x.dnrid, "dnid", x.dnid, "duid", x.duid, "ctime", x.ctime));
				}
			}
			for (Data.Submit x : d.submits) {
				if (x.dnid == n.dnid && (all || x.duid == duid)) {
					mySubs.add(x.dhsid);
					if (x.dhsid > thisVersion) {
						subs.add(submitItem(s, x));
					}
				}
			}
			for (Data.Remark x : d.remarks) {
				if (x.dnid == n.dnid && mySubs.contains(x.dhsid) && x.dhrid > remarkVersion) {
					remarks.add(remarkItem(s, x));
				}
			}
			return obj("s", 1, "yreadlist", reads, "ysubmitlist", subs, "remarklist", remarks);
		});

		// 打开某学生的提交以点评：duid 为学生
		s.on("noticeAction_searchSubmitRemark", r -> {
			long duid = r.lng("duid", 0);
			Data.Notice n = d.notice(r.lng("dnid", 0));
			Data.Submit x = n == null ? null : d.submit(n.dnid, duid);
			if (x == null) {
				return obj("s", 0);
			}
			Map<String, Object> reply = obj("s", 1, "submit", submitItem(s, x),
					"user", obj("duid", duid, "name", d.nameIn(n.dcid, duid), "headimg", headimg(s, d, duid)));
			Data.Remark rm = d.remarkOf(x.dhsid);
			if (rm != null) {
				reply.put("remark", remarkItem(s, rm));
			}
			return reply;
		});

		// 布置作业所需：我可发布的班级、本班科目、本班成员
		s.on("noticeAction_searchClassAndSubject", forMember(d, (r, dcid, duid) -> {
			List<Object> classes = new ArrayList<>(), subjects = new ArrayList<>(), plain = new ArrayList<>();
			for (Data.Member m : d.members) {
				Data.Clazz x = d.clazz(m.dcid);
				if (m.duid == duid && !m.deleted && m.role >= 1 && x != null) {
					classes.add(obj("dcid", x.dcid, "cname", x.cname, "classid", x.classid, "clogo", s.url(x.clogo)));
				}
			}
			for (Data.Subject x : d.subjects) {
				if (x.dcid == dcid) {
					subjects.add(obj("dsid", x.dsid, "subject", x.subject));
				}
			}
			for (Data.Member m : d.members(dcid)) {
				if (m.duid != duid) {
					plain.add(obj("duid", m.duid, "name", m.className, "img", headimg(s, d, m.duid)));
				}
			}
			return obj("s", 1, "classList", classes, "subjectList", subjects, "plainList", plain, "cname", d.clazz(dcid).cname);
		}));

		// 课表加科目：subject 为科目名（或本班已有的 dsid）；回复 subject{dsid, subject}
		s.on("noticeAction_addClassSub", r -> {
			long dcid = r.lng("dcid", 0);
			String name = r.str("subject");
			if (d.clazz(dcid) == null || name.isEmpty()) {
				return obj("s", 0);
			}
			for (Data.Subject x : d.subjects) {
				if (x.dcid == dcid && (x.subject.equals(name) || String.valueOf(x.dsid).equals(name))) {
					return obj("s", 1, "subject", obj("dsid", x.dsid, "subject", x.subject));
				}
			}
			Data.Subject x = new Data.Subject();
			x.dsid = d.next();
			x.dcid = dcid;
			x.subject = name;
			d.subjects.add(x);
			return obj("s", 1, "subject", obj("dsid", x.dsid, "subject", x.subject));
		});

		s.on("noticeAction_deleteClassSub", r -> {
			long dsid = r.lng("dsid", 0);
			return obj("s", d.subjects.removeIf(x -> x.dsid == dsid) ? 1 : 0);
		});

		// 动态刷新（含评论）：commentlist 为客户端已有的动态（trendsTime 起，即最早一条缓存动态）中 commentVersion 之后的评论，
		// 以及本次返回动态的评论（lastDynamicTime 在从未同步过动态时为当前时间，不能用来划定范围）
		s.on("noticeAction_searchDownDynamic", forMember(d, (r, dcid, duid) -> {
			long cv = r.lng("commentVersion", -1);
			List<Data.Notice> list = down(d, r, dcid, duid);
			Set<Long> inReply = ids(list);
			List<Object> comments = new ArrayList<>();
			for (Data.Comment c : d.comments) {
				Data.Notice n = d.notice(c.dnid);
				if (c.dcid == dcid && (inReply.contains(c.dnid) || (c.ddcid > cv && held(n, r.opt("trendsTime"), inReply)))) {
					comments.add(commentItem(c));
				}
			}
			return obj("s", 1, "noticeList", items(s, d, list), "commentlist", comments, "noticeVersion", d.seq());
		}));

		s.on("noticeAction_searchUpDynamic", forMember(d, (r, dcid, duid) -> {
			List<Data.Notice> list = up(d, r, dcid, duid, false, 2);
			Set<Long> ids = ids(list);
			List<Object> comments = new ArrayList<>();
			for (Data.Comment c : d.comments) {
				if (ids.contains(c.dnid)) {
					comments.add(commentItem(c));
				}
			}
			return obj("s", 1, "noticeList", items(s, d, list), "commentList", comments);
		}));

		// 动态分页（page 从 1 开始）
		s.on("noticeAction_searchClassDynamic", forMember(d, (r, dcid, duid) -> {
			Map<String, Object> reply = Http.page(r, 10, Data.all(visible(d, dcid, duid), n -> n.type == 2), "dynamicList", page -> {
				List<Object> list = new ArrayList<>();
				for (Data.Notice n : page) {
					List<Object> dc = new ArrayList<>();
					for (Data.Comment c : d.comments) {
						if (c.dnid == n.dnid) {
							dc.add(commentView(d, c));
						}
					}
					list.add(obj("dnid", n.dnid, "duid", n.duid, "headimg", headimg(s, d, n.duid), "name", d.nameIn(dcid, n.duid),
							"ctime", n.ctime, "content", n.content, "video", s.urls(n.video), "img", s.urls(n.img), "dcList", dc));
				}
				return list;
			});
			reply.put("myInfo", obj("headimg", headimg(s, d, duid), "username", d.nameIn(dcid, duid)));
			return reply;
		}));

		// 评论动态；带 druid 时为回复该用户。回复 s=1, ddcid, comm
		s.on("noticeAction_insertDynamicComment", r -> {
			long duid = r.lng("duid", 0);
			Data.Notice n = d.notice(r.lng("dnid", 0));
			if (n == null || n.type != 2 || d.member(n.dcid, duid) == null || !r.has("content")) {
				return obj("s", 0);
			}
			Data.Comment c = new Data.Comment();
			c.ddcid = d.next();
			c.dnid = n.dnid;
			c.dcid = n.dcid;
			c.dsuid = duid;
			c.druid = r.lng("druid", 0);
			c.content = r.str("content");
			c.ctime = Data.now();
			d.comments.add(c);
			return obj("s", 1, "ddcid", c.ddcid, "comm", commentView(d, c));
		});

		// 投票刷新：pollList（选项）、readList（投票记录），范围为客户端已有的投票（voteTime 起，即最早一条缓存投票；
		// lastVoteTime 在从未同步过投票时为当前时间，不能用来划定范围）
		s.on("noticeAction_searchDownPoll", forMember(d, (r, dcid, duid) -> {
			List<Data.Notice> list = down(d, r, dcid, duid);
			Set<Long> inReply = ids(list);
			List<Data.Notice> votes = new ArrayList<>();
			for (Data.Notice n : visible(d, dcid, duid)) {
				if (n.type == 4 && held(n, r.opt("voteTime"), inReply)) {
					votes.add(n);
				}
			}
			Map<String, Object> reply = obj("s", 1, "noticeList", items(s, d, list));
			pollLists(d, reply, votes, inReply, r.lng("pollVersion", -1), r.lng("readVersion", -1));
			reply.put("noticeVersion", d.seq());
			return reply;
		}));

		s.on("noticeAction_searchUpPoll", forMember(d, (r, dcid, duid) -> {
			List<Data.Notice> list = up(d, r, dcid, duid, false, 4);
			Map<String, Object> reply = obj("s", 1, "noticeList", items(s, d, list));
			pollLists(d, reply, list, ids(list), -1, -1);
			return reply;
		}));

		// 投票详情：state 0 进行中、1 已截止；yread 1 我已投
		s.on("noticeAction_searchPollDetail", r -> {
			long duid = r.lng("duid", 0);
			Data.Notice n = d.notice(r.lng("dnid", 0));
			if (n == null || n.type != 4 || d.member(n.dcid, duid) == null) {
				return obj("s", 0);
			}
			Data.Read mine = d.read(n.dnid, duid);
			List<String> chosen = mine == null ? List.of() : Arrays.asList(mine.dpoid.split(","));
			// count：所有选择之和（多选时一人计多票），与各选项票数相加一致
			int picks = 0;
			Map<Long, Integer> counts = new LinkedHashMap<>();
			for (Data.Read x : d.reads) {
				if (x.dnid == n.dnid && !x.dpoid.isEmpty()) {
					for (String id : x.dpoid.split(",")) {
						picks++;
						counts.merge(Long.parseLong(id.trim()), 1, Integer::sum);
					}
				}
			}
			List<Object> opts = new ArrayList<>();
			for (Data.Option o : d.options) {
				if (o.dnid == n.dnid) {
					opts.add(obj("dpoid", o.dpoid, "options", o.options, "count", counts.getOrDefault(o.dpoid, 0),
							"yread", chosen.contains(String.valueOf(o.dpoid)) ? 1 : 0));
				}
			}
			return obj("s", 1, "poll", obj("dnid", n.dnid, "state", ended(n) ? 1 : 0, "yread", mine == null ? 0 : 1,
					"headimg", headimg(s, d, n.duid), "name", d.nameIn(n.dcid, n.duid), "ctime", n.ctime,
					"title", n.title, "img", s.urls(n.img), "etime", n.etime, "choise", n.choise, "count", picks,
					"flag", n.flag, "optionList", opts));
		});

		// 选了某选项的人（匿名投票 flag≠0 时 s=0）
		s.on("noticeAction_searchPollOptionsDetail", r -> {
			long dpoid = r.lng("dpoid", 0);
			Data.Option o = Data.first(d.options, x -> x.dpoid == dpoid);
			Data.Notice n = o == null ? null : d.notice(o.dnid);
			if (n == null || n.flag != 0) {
				return obj("s", 0);
			}
			List<Object> users = new ArrayList<>();
			for (Data.Read x : d.reads) {
				if (x.dnid == n.dnid && Arrays.asList(x.dpoid.split(",")).contains(String.valueOf(dpoid))) {
					users.add(obj("duid", x.duid, "img", headimg(s, d, x.duid), "name", d.nameIn(n.dcid, x.duid)));
				}
			}
			return obj("s", 1, "userList", users);
		});

		// 投票：dpoid 为所选选项 id，逗号分隔。s=1；2 已截止；3 已投过；4 选项不合规
		s.on("noticeAction_ensurePoll", r -> {
			long duid = r.lng("duid", 0);
			Data.Notice n = d.notice(r.lng("dnid", 0));
			if (n == null || n.type != 4 || d.member(n.dcid, duid) == null) {
				return obj("s", 0);
			}
			if (ended(n)) {
				return obj("s", 2);
			}
			if (d.read(n.dnid, duid) != null) {
				return obj("s", 3);
			}
			Set<Long> valid = new HashSet<>();
			for (Data.Option o : d.options) {
				if (o.dnid == n.dnid) {
					valid.add(o.dpoid);
				}
			}
			Set<Long> chosen = new java.util.LinkedHashSet<>();
			for (String id : r.str("dpoid").split(",")) {
				try {
					chosen.add(Long.parseLong(id.trim()));
				} catch (NumberFormatException e) {
					return obj("s", 4);
				}
			}
			if (chosen.isEmpty() || !valid.containsAll(chosen) || chosen.size() > maxChoices(n.choise)) {
				return obj("s", 4);
			}
			Data.Read x = new Data.Read();
			x.dnrid = d.next();
			x.dnid = n.dnid;
			x.duid = duid;
			x.dpoid = String.join(",", chosen.stream().map(String::valueOf).toArray(String[]::new));
			x.ctime = Data.now();
			d.reads.add(x);
			return obj("s", 1);
		});

		// 成员详情：adminNum 管理员人数；info.workTime 入班时间
		s.on("noticeAction_dealMember", r -> {
			long dcid = r.lng("dcid", 0);
			Data.Member m = d.member(dcid, r.lng("muid", 0));
			return obj("s", m == null ? 0 : 1, "adminNum", d.withRole(dcid, 1).size(),
					"info", obj("workTime", m == null ? "" : m.stime));
		});

		// 移出班级：s=1；2 不能移出所有者
		s.on("noticeAction_deleteClassUserNew", r -> ClassApi.leave(d, r));

		registerPublishing(s);
	}

	/** Endpoints the missing publishing screens and services call (names chosen here). */
	static void registerPublishing(BackendServer s) {
		Data d = s.data();

		// 新增接口（NoticeReleaseActivity）：发布通知（管理员）。duid, dcid, title, content, 图片文件 img（可多个）
		// s=1, dnid；2 不是管理员
		s.on("noticeAction_insertNotice", r -> {
			long duid = r.lng("duid", 0), dcid = r.lng("dcid", 0);
			if (d.clazz(dcid) == null || d.member(dcid, duid) == null || !r.has("title")) {
				return obj("s", 0);
			}
			if (!d.isAdmin(dcid, duid)) {
				return obj("s", 2);
			}
			Data.Notice n = addNotice(d, dcid, duid, 1, r.str("title"), r.str("content"));
			n.img = s.keep(r.files("img", "file"));
			n.flag = 1;
			return obj("s", 1, "dnid", n.dnid);
		});

		// 新增接口（VoteReleaseActivity）：发起投票（管理员）。duid, dcid, title, options（选项以 "##," 连接）,
		// choise, etime（截止时间 yyyy-MM-dd HH:mm[:ss]）, flag（0 公开，1 匿名）, remind（不处理）, 可选图片 img。
		// s=1, dnid；2 不是管理员
		s.on("noticeAction_insertVote", r -> {
			long duid = r.lng("duid", 0), dcid = r.lng("dcid", 0);
			List<String> opts = new ArrayList<>();
			for (String o : r.str("options").split("##,")) {
				if (!o.trim().isEmpty()) {
					opts.add(o.trim());
				}
			}
			int choise = r.num("choise", 1);
			if (d.clazz(dcid) == null || d.member(dcid, duid) == null || !r.has("title") || opts.size() < 2
					|| choise < 1 || choise > 11 || (r.has("etime") && Data.parse(r.str("etime")) == null)) {
				return obj("s", 0);
			}
			if (!d.isAdmin(dcid, duid)) {
				return obj("s", 2);
			}
			Data.Notice n = addNotice(d, dcid, duid, 4, r.str("title"), r.str("content"));
			n.options = String.join("##,", opts);
			n.choise = choise;
			n.etime = r.str("etime");
			n.flag = r.num("flag", 0);
			n.img = s.keep(r.files("img", "file"));
			for (String o : opts) {
				Data.Option x = new Data.Option();
				x.dpoid = d.next();
				x.dnid = n.dnid;
				x.options = o;
				d.options.add(x);
			}
			return obj("s", 1, "dnid", n.dnid);
		});

		// 新增接口（HomeworkService）：布置作业（管理员）。duid, dcids（逗号分隔，或 dcid）, subject, content, flag（1 需提交）,
		// dcuids（对象 duid，逗号分隔，"" 全班）, hwtime（可选）, duration（录音秒数，逗号分隔）,
		// 文件 img（图片）、audio（录音）。s=1, dnid（第一个班级的）, dnids
		s.on("noticeAction_insertHomework", r -> {
			long duid = r.lng("duid", 0);
			String dcids = r.has("dcids") ? r.str("dcids") : r.str("dcid");
			List<Long> classes = new ArrayList<>();
			for (String id : dcids.split(",")) {
				if (!id.trim().isEmpty()) {
					long dcid = Long.parseLong(id.trim());
					if (d.clazz(dcid) == null || !d.isAdmin(dcid, duid)) {
						return obj("s", 2);
					}
					classes.add(dcid);
				}
			}
			if (classes.isEmpty() || !r.has("content") || !r.has("subject")) {
				return obj("s", 0);
			}
			String img = s.keep(r.files("img", "file")), audio = s.keep(r.files("audio"));
			List<String> dnids = new ArrayList<>();
			for (long dcid : classes) {
				Data.Notice n = addNotice(d, dcid, duid, 3, "", r.str("content"));
				n.subject = r.str("subject");
				n.flag = r.num("flag", 0);
				// 接收人是当前班级（dcid，缺省为第一个班级）的成员，只用于该班级
				n.dcuids = dcid == r.lng("dcid", classes.get(0)) ? r.str("dcuids") : "";
				if (r.has("hwtime")) {
					n.hwtime = r.str("hwtime");
				}
				n.img = img;
				n.audio = audio;
				n.duration = r.str("duration");
				dnids.add(String.valueOf(n.dnid));
			}
			return obj("s", 1, "dnid", Long.parseLong(dnids.get(0)), "dnids", String.join(",", dnids));
		});

		// 新增接口（HomeworkSubmitService）：提交作业。duid, dnid, content, duration, 文件 img、audio。
		// s=1, dhsid；2 已提交过；3 作业无需提交
		s.on("noticeAction_insertSubmit", r -> {
			long duid = r.lng("duid", 0);
			Data.Notice n = d.notice(r.lng("dnid", 0));
			if (n == null || n.type != 3 || d.member(n.dcid, duid) == null || !d.visible(n, duid)) {
				return obj("s", 0);
			}
			if (n.flag != 1) {
				return obj("s", 3);
			}
			if (d.submit(n.dnid, duid) != null) {
				return obj("s", 2);
			}
			Data.Submit x = new Data.Submit();
			x.dhsid = d.next();
			x.dnid = n.dnid;
			x.duid = duid;
			x.content = r.str("content");
			x.img = s.keep(r.files("img", "file"));
			x.audio = s.keep(r.files("audio"));
			x.duration = r.str("duration");
			x.ctime = Data.now();
			d.submits.add(x);
			d.markRead(n, duid);
			return obj("s", 1, "dhsid", x.dhsid, "submit", submitItem(s, x));
		});

		// 新增接口（HomeworkRemarkService）：点评作业（发布者或管理员）。duid, dnid, dhsid, content, duration,
		// 文件 audio。s=1, dhrid；2 已点评过
		s.on("noticeAction_insertRemark", r -> {
			long duid = r.lng("duid", 0), dhsid = r.lng("dhsid", 0);
			Data.Notice n = d.notice(r.lng("dnid", 0));
			Data.Submit sub = Data.first(d.submits, x -> x.dhsid == dhsid);
			if (n == null || sub == null || sub.dnid != n.dnid || (n.duid != duid && !d.isAdmin(n.dcid, duid))) {
				return obj("s", 0);
			}
			if (d.remarkOf(dhsid) != null) {
				return obj("s", 2);
			}
			Data.Remark x = new Data.Remark();
			x.dhrid = d.next();
			x.dnid = n.dnid;
			x.duid = duid;
			x.dhsid = dhsid;
			x.content = r.str("content");
			x.audio = s.keep(r.files("audio"));
			x.duration = r.str("duration");
			x.ctime = Data.now();
			d.remarks.add(x);
			return obj("s", 1, "dhrid", x.dhrid, "remark", remarkItem(s, x));
		});

		// 新增接口（DynamicService）：发动态（成员）。duid, dcid, content, 文件 img（图片，可多个；有视频时为封面）、video。
		// s=1, dynamic{dnid, content, ctime, img, video}
		s.on("noticeAction_insertDynamic", r -> {
			long duid = r.lng("duid", 0), dcid = r.lng("dcid", 0);
			String img = s.keep(r.files("img", "file")), video = s.keep(r.files("video"));
			if (d.clazz(dcid) == null || d.member(dcid, duid) == null || (!r.has("content") && img.isEmpty() && video.isEmpty())) {
				return obj("s", 0);
			}
			Data.Notice n = addNotice(d, dcid, duid, 2, "", r.str("content"));
			n.img = img;
			n.video = video;
			return obj("s", 1, "dnid", n.dnid, "dynamic", obj("dnid", n.dnid, "content", n.content, "ctime", n.ctime,
					"img", s.urls(n.img), "video", s.urls(n.video)));
		});
	}
}
