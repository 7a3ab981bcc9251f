// Stand-in for the app's server, which can't be had: appChatAction_* (class assistant: join
// applications and class reminders; server copy of chat messages).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static backend.Http.obj;

final class ChatApi {
	private ChatApi() {
	}

	static Map<String, Object> applyItem(Data.Apply a, Integer rtype) {
		Map<String, Object> m = obj("daid", a.daid, "dcid", a.dcid,
				"duname", ClassApi.displayName(a.name, a.identity, a.relation), "applyType", a.applyType, "ctime", a.ctime);
		if (rtype != null) {
			m.put("rtype", rtype);
		}
		return m;
	}

	static Map<String, Object> remindItem(Data.Remind r) {
		return obj("drid", r.drid, "drtype", r.drtype, "aname", r.aname, "aoperator", r.aoperator,
				"dcid", r.dcid, "otime", r.otime);
	}

	/** An "up" page: the next `count` items older than the cursor parameter (none = the newest). */
	static <T> List<Object> older(Http.Req r, String cursor, List<T> newestFirst, Function<T, String> time, Function<T, Object> item) {
		String before = r.opt(cursor);
		int count = r.num("count", 10);
		List<Object> out = new ArrayList<>();
		for (T x : newestFirst) {
			if ((before == null || time.apply(x).compareTo(before) < 0) && out.size() < count) {
				out.add(item.apply(x));
			}
		}
		return out;
	}

	/** Applications to classes the user manages, newest first. */
	static List<Data.Apply> appliesFor(Data d, long duid) {
		return Data.newestFirst(Data.all(d.applies, a -> d.isAdmin(a.dcid, duid)), a -> a.ctime);
	}

	static List<Data.Remind> remindsFor(Data d, long duid) {
		return Data.newestFirst(Data.all(d.reminds, x -> x.to.contains(duid)), x -> x.otime);
	}

	/** Agrees (true) or denies an application; the applicant and the admins are told. */
	static Object decide(Data d, Http.Req r, boolean agree) {
		Data.Apply a = d.apply(r.lng("daid", 0));
		long ouid = r.lng("ouid", 0);
		Data.Clazz c = a == null ? null : d.clazz(a.dcid);
		if (a == null || c == null || a.state != 0 || !d.isAdmin(a.dcid, ouid)) {
			return obj("s", 0);
		}
		a.state = agree ? 1 : 2;
		a.ver = d.next();
		String who = ClassApi.displayName(a.name, a.identity, a.relation);
		for (Data.Invite inv : d.invites) {
			if (inv.dcid == a.dcid && inv.invitee == a.duid && inv.state == 0) {
				inv.state = agree ? 3 : 2;
			}
		}
		if (agree && d.member(a.dcid, a.duid) == null) {
			ClassApi.joinNow(d, c, a.duid, a.name, a.identity, a.relation, a.dbid);
		}
		d.remind(a.dcid, agree ? 2 : 3, who, d.nameIn(a.dcid, ouid), a.duid);
		return obj("s", 1);
	}

	static void register(BackendServer s) {
		Data d = s.data();

		// 申请刷新：applyVersion 之后变化的申请；rtype 1 待处理，-1 已处理（客户端删除）。
		// applyVersion -1（本地没有版本）：全部待处理的申请（MessageFragment 以此统计角标）
		s.on("appChatAction_showDownApplyList", r -> {
			long duid = r.lng("duid", 0), version = r.lng("applyVersion", -1);
			List<Object> list = new ArrayList<>();
			for (Data.Apply a : appliesFor(d, duid)) {
				if (version < 0 ? a.state == 0 : a.ver > version) {
					list.add(applyItem(a, a.state == 0 ? 1 : -1));
				}
			}
			return obj("s", 1, "applyInfoList", list, "applyVersion", d.seq());
		});

		s.on("appChatAction_showUpApplyList", r -> obj("s", 1, "applyList", older(r, "applyTime",
				Data.all(appliesFor(d, r.lng("duid", 0)), a -> a.state == 0), a -> a.ctime, a -> applyItem(a, null))));

		s.on("appChatAction_agreeApply", r -> decide(d, r, true));
		s.on("appChatAction_denyApply", r -> decide(d, r, false));

		s.on("appChatAction_findDownClassReminder", r -> {
			long version = r.lng("remindVersion", -1);
			List<Object> list = new ArrayList<>();
			for (Data.Remind rm : remindsFor(d, r.lng("duid", 0))) {
				if (version < 0 ? list.size() < 10 : rm.ver > version) {
					list.add(remindItem(rm));
				}
			}
			return obj("s", 1, "remindList", list, "remindVersion", d.seq());
		});

		s.on("appChatAction_findUpClassReminder", r -> obj("s", 1, "remindList", older(r, "remindTime",
				remindsFor(d, r.lng("duid", 0)), x -> x.otime, ChatApi::remindItem)));

		// 聊天消息的服务器副本
		s.on("appChatAction_saveDataNew", r -> {
			Data.ChatMessage m = new Data.ChatMessage();
			m.msgtype = r.str("msgtype");
			m.suid = r.lng("suid", 0);
			m.ruid = r.str("ruid");
			m.data = r.str("data");
			m.ctime = Data.now();
			d.chats.add(m);
			return obj("s", 1);
		});
	}
}
