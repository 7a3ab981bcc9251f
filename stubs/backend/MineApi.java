// Stand-in for the app's server, which can't be had: mySetAction_* (profile, version, family, IC cards)
// and square_insertSquareAgreement (suggestions).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Http.obj;

final class MineApi {
	private MineApi() {
	}

	/** -1, 0, 1 comparing dotted version names by their numbers ("1.10" > "1.9"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? digits(x[i]) : 0, q = i < y.length ? digits(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static long digits(String s) {
		String n = s.replaceAll("\\D", "");
		return n.isEmpty() ? 0 : Long.parseLong(n.length() > 12 ? n.substring(0, 12) : n);
	}

	/** Runs the family invites waiting for this phone (called when its user registers). */
	static void joinInvites(Data d, Data.User u) {
		for (Data.Invite inv : new ArrayList<>(d.invites)) {
			if (inv.state == 0 && inv.invitee == 0 && inv.phone.equals(u.account)) {
				runInvite(d, inv, u);
			}
		}
	}

	/** The invitee joins the class as a parent of the child, or applies when the class wants approval. */
	static void runInvite(Data d, Data.Invite inv, Data.User u) {
		inv.invitee = u.duid;
		Data.Clazz c = d.clazz(inv.dcid);
		Data.Baby b = d.baby(inv.dbid);
		if (c == null || b == null) {
			inv.state = 2;
		} else if (d.member(c.dcid, u.duid) != null) {
			inv.state = 3;
		} else if (c.inviteType == 0) {
			ClassApi.joinNow(d, c, u.duid, b.bname, 0, inv.relation, b.dbid);
			inv.state = 3;
		} else {
			ClassApi.newApply(d, c.dcid, u.duid, 1, 0, b.bname, inv.relation, b.dbid);
		}
	}

	/** Cards bound to one holder (unid, type). */
	static List<Data.IcCard> cardsOf(Data d, long unid, int type) {
		return Data.all(d.cards, c -> c.unid == unid && c.type == type);
	}

	static Map<String, Object> holderDetail(Data d, long unid, int type) {
		List<Data.IcCard> cards = cardsOf(d, unid, type);
		List<Object> list = new ArrayList<>();
		String name = "", cgname = "", icname = "";
		for (Data.IcCard c : cards) {
			list.add(obj("icname", c.icname, "state", c.state, "icid", c.icid));
			name = c.name;
			Data.Clazz cl = d.classes.get(c.dcid);
			cgname = cl == null ? "" : cl.cname;
			if (c.state == 10 || icname.isEmpty()) {
				icname = c.icname;
			}
		}
		return obj("s", cards.isEmpty() ? 0 : 1,
				"holder", obj("name", name, "cgname", cgname, "icname", icname, "unid", unid, "type", type),
				"iccardList", list);
	}

	static List<Data.IcRecord> recordsOf(Data d, long unid, int type, String date) {
		List<String> numbers = new ArrayList<>();
		for (Data.IcCard c : cardsOf(d, unid, type)) {
			numbers.add(c.icname);
		}
		return Data.newestFirst(Data.all(d.records, x -> numbers.contains(x.icname) && (date == null || x.cdate.startsWith(date))),
				x -> x.cdate);
	}

	static List<Object> recordItems(List<Data.IcRecord> rs) {
		List<Object> out = new ArrayList<>();
		for (Data.IcRecord r : rs) {
			out.add(obj("icname", r.icname, "cdate", r.cdate, "type", r.type));
		}
		return out;
	}

	static void register(BackendServer s) {
		Data d = s.data();

		s.on("mySetAction_searchMyInfo", r -> {
			Data.User u = d.user(r.lng("duid", 0));
			if (u == null) {
				return obj("s", 0);
			}
			return obj("s", 1, "myinfo", obj("headimg", s.url(u.headimg), "nickname", u.nickname,
					"account", u.account, "iccount", Data.all(d.cards, c -> c.duid == u.duid).size()));
		});

		s.on("mySetAction_updateNickname", r -> {
			Data.User u = d.user(r.lng("duid", 0));
			if (u == null || !r.has("nickname")) {
				return obj("s", 0);
			}
			u.nickname = r.str("nickname");
			return obj("s", 1);
		});

		// 新增接口（MineMessageActivity）：修改头像。duid + 文件 file；回复 s=1, headimg（URL）
		s.on("mySetAction_updateHeadimg", r -> {
			Data.User u = d.user(r.lng("duid", 0));
			String head = s.keep(r.files("file"));
			if (u == null || head.isEmpty()) {
				return obj("s", 0);
			}
			u.headimg = head;
			for (Data.Member m : d.members) {
				if (m.duid == u.duid) {
					d.touch(m);
				}
			}
			return obj("s", 1, "headimg", s.url(head));
		});

		// 版本检查（GET ?vesion=当前版本名）：update=1 表示服务器有更新的安装包
		s.on("mySetAction_checkVesion", r -> {
			Data.AppVersion v = d.version;
			boolean newer = compareVersions(v.versionName, r.str("vesion")) > 0 && !v.apk.isEmpty();
			return obj("s", 1, "m", newer ? 1 : 0, "content", v.content, "url", s.url(v.apk));
		});

		s.on("square_insertSquareAgreement", r -> {
			if (d.user(r.lng("duid", 0)) == null || !r.has("content")) {
				return obj("s", 0);
			}
			Data.Suggestion g = new Data.Suggestion();
			g.duid = r.lng("duid", 0);
			g.content = r.str("content");
			g.deviceType = r.num("deviceType", 0);
			g.ctime = Data.now();
			d.suggestions.add(g);
			return obj("s", 1);
		});

		// 我邀请的家人：state 0 邀请中、1 已同意、2 邀请失败、3 已加入
		s.on("mySetAction_searchFamilyMember", r -> {
			long duid = r.lng("duid", 0);
			List<Object> list = new ArrayList<>();
			for (Data.Invite inv : d.invites) {
				if (inv.duid == duid) {
					Data.Clazz c = d.classes.get(inv.dcid);
					list.add(obj("cname", c == null ? "" : c.cname, "name", inv.relation + "(" + inv.phone + ")",
							"state", inv.state));
				}
			}
			return obj("s", 1, "familyList", list);
		});

		// 我（家长）在各班的孩子，班级允许邀请家人时才列出；relation：孩子在班里已有的家长关系，逗号分隔
		s.on("mySetAction_searchClassBaby", r -> {
			long duid = r.lng("duid", 0);
			List<Object> list = new ArrayList<>();
			for (Data.Member m : d.members) {
				Data.Clazz c = d.clazz(m.dcid);
				Data.Baby b = d.baby(m.dbid);
				if (m.duid == duid && !m.deleted && m.identity == 0 && b != null && c != null && c.inviteFamily == 0) {
					List<String> taken = new ArrayList<>();
					for (Data.Member p : Data.all(d.members, x -> x.dbid == b.dbid && !x.deleted)) {
						taken.add(p.relation);
					}
					list.add(obj("dbid", b.dbid, "dcid", c.dcid, "cname", c.cname, "bname", b.bname, "relation", String.join(",", taken)));
				}
			}
			return obj("s", 1, "babyList", list);
		});

		// 邀请家人：s=1 已邀请；2 该用户已在班级；3 已邀请过；0 不可邀请
		s.on("mySetAction_inviteFamily", r -> {
			long duid = r.lng("duid", 0), dcid = r.lng("dcid", 0), dbid = r.lng("dbid", 0);
			String phone = r.str("phone");
			Data.Clazz c = d.clazz(dcid);
			Data.Member me = d.member(dcid, duid);
			if (c == null || me == null || me.dbid != dbid || c.inviteFamily != 0 || !LoginApi.isPhone(phone)) {
				return obj("s", 0);
			}
			Data.User invitee = d.userByPhone(phone);
			if (invitee != null && d.member(dcid, invitee.duid) != null) {
				return obj("s", 2);
			}
			if (Data.first(d.invites, inv -> inv.dcid == dcid && inv.phone.equals(phone) && inv.state != 2) != null) {
				return obj("s", 3);
			}
			Data.Invite inv = d.addInvite(d.invites, duid, dcid, phone, r.str("relation"));
			inv.dbid = dbid;
			if (invitee != null) {
				runInvite(d, inv, invitee);
			}
			return obj("s", 1);
		});

		// 我绑定的 IC 卡持卡人
		s.on("mySetAction_icManagerList", r -> {
			long duid = r.lng("duid", 0);
			Map<String, Object> seen = new LinkedHashMap<>();
			for (Data.IcCard c : d.cards) {
				if (c.duid == duid) {
					Data.Clazz cl = d.classes.get(c.dcid);
					seen.put(c.type + ":" + c.unid, obj("cname", cl == null ? "" : cl.cname, "name", c.name,
							"unid", c.unid, "type", c.type));
				}
			}
			return obj("s", 1, "icList", new ArrayList<>(seen.values()));
		});

		// 绑定 IC 卡：持卡人是我的孩子（type 0）或我自己（type 1）。s=1 回复同 searchIccardDetail；
		// 2 找不到该持卡人；3 卡号已绑定
		s.on("mySetAction_icManagerAccount", r -> {
			long duid = r.lng("duid", 0);
			Data.User u = d.user(duid);
			String icname = r.str("icname"), name = r.str("name");
			if (u == null || icname.isEmpty() || name.isEmpty()) {
				return obj("s", 0);
			}
			for (Data.IcCard c : d.cards) {
				if (c.icname.equals(icname) && c.state == 10) {
					return obj("s", 3);
				}
			}
			Data.IcCard card = new Data.IcCard();
			card.name = name;
			for (Data.Member m : d.members) {
				Data.Baby b = d.baby(m.dbid);
				if (m.duid == duid && !m.deleted && b != null && b.bname.equals(name)) {
					card.type = 0;
					card.unid = b.dbid;
					card.dcid = b.dcid;
				}
			}
			if (card.unid == 0) {
				for (Data.Member m : d.members) {
					if (m.duid == duid && !m.deleted && (name.equals(m.className) || name.equals(u.nickname))) {
						card.type = 1;
						card.unid = duid;
						card.dcid = m.dcid;
					}
				}
			}
			if (card.unid == 0) {
				return obj("s", 2);
			}
			card.icid = d.next();
			card.duid = duid;
			card.icname = icname;
			d.cards.add(card);
			return holderDetail(d, card.unid, card.type);
		});

		s.on("mySetAction_searchIccardDetail", r -> holderDetail(d, r.lng("unid", 0), r.num("type", 0)));

		// 挂失：s=1 已挂失；2 已是挂失状态；0 无此卡
		s.on("mySetAction_updateState", r -> {
			long icid = r.lng("icid", 0), duid = r.lng("duid", 0);
			for (Data.IcCard c : d.cards) {
				if (c.icid == icid && (c.duid == duid || (c.type == 1 && c.unid == duid))) {
					if (c.state != 10) {
						return obj("s", 2);
					}
					c.state = 20;
					return obj("s", 1);
				}
			}
			return obj("s", 0);
		});

		s.on("mySetAction_searchIccardRecord", r -> Http.page(r, 20, recordsOf(d, r.lng("unid", 0), r.num("type", 0), null),
				"iccardRecord", MineApi::recordItems));

		s.on("mySetAction_searchIccardRecordByDate", r -> obj("s", 1, "iccardRecord",
				recordItems(recordsOf(d, r.lng("unid", 0), r.num("type", 0), r.str("date")))));
	}
}
