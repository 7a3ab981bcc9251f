// Stand-in for the app's server, which can't be had: appChatAction_* (class assistant: join
// applications and class reminders; server copy of chat messages).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Http.obj;

final class ChatApi {
	private ChatApi() {
	}

	static Map<String, Object> applyItem(Data d, Data.Apply a, Integer rtype) {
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

	/** Applications to classes the user manages, newest first. */
	static List<Data.Apply> appliesFor(Data d, long duid) {
		List<Data.Apply> out = new ArrayList<>();
		for (Data.Apply a : d.applies) {
			if (d.isAdmin(a.dcid, duid)) {
				out.add(0, a);
			}
		}
		out.sort((x, y) -> y.ctime.compareTo(x.ctime));
		return out;
	}

	static List<Data.Remind> remindsFor(Data d, long duid) {
		List<Data.Remind> out = new ArrayList<>();
		for (Data.Remind r : d.reminds) {
			if (r.to.contains(duid)) {
				out.add(0, r);
			}
		}
		out.sort((x, y) -> y.otime.compareTo(x.otime));
		return out;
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
		a.operator = ouid;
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

		// 申请刷新：applyVersion 之后变化的申请；rtype 1 待处理，-1 已处理（客户端删除）
		s.on("appChatAction_showDownApplyList", r -> {
			long duid = r.lng("duid", 0), version = r.lng("applyVersion", -1);
			List<Object> list = new ArrayList<>();
			int pending = 0;
			for (Data.Apply a : appliesFor(d, duid)) {
				if (version < 0) {
					if (a.state == 0 && pending++ < 10) {
						list.add(applyItem(d, a, 1));
					}
				} else if (a.ver > version) {
					list.add(applyItem(d, a, a.state == 0 ? 1 : -1));
				}
			}
			return obj("s", 1, "applyInfoList", list, "applyVersion", d.seq());
		});

		s.on("appChatAction_showUpApplyList", r -> {
			String before = r.opt("applyTime");
			int count = r.num("count", 10);
			List<Object> list = new ArrayList<>();
			for (Data.Apply a : appliesFor(d, r.lng("duid", 0))) {
				if (a.state == 0 && (before == null || a.ctime.compareTo(before) < 0) && list.size() < count) {
					list.add(applyItem(d, a, null));
				}
			}
			return obj("s", 1, "applyList", list);
		});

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

		s.on("appChatAction_findUpClassReminder", r -> {
			String before = r.opt("remindTime");
			int count = r.num("count", 10);
			List<Object> list = new ArrayList<>();
			for (Data.Remind rm : remindsFor(d, r.lng("duid", 0))) {
				if ((before == null || rm.otime.compareTo(before) < 0) && list.size() < count) {
					list.add(remindItem(rm));
				}
			}
			return obj("s", 1, "remindList", list);
		});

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
