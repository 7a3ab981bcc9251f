// Stand-in for the app's server, which can't be had: classAction_* (classes, members, roles, settings).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.ObjIntConsumer;

import static backend.Http.obj;

/**
 * A member's role is 0 member, 1 admin (at most 5), 2 owner; its identity 0 parent, 1 teacher,
 * 2 student. A parent's name in the class is "child的relation".
 */
final class ClassApi {
	static final int MAX_ADMINS = 5;

	private ClassApi() {
	}

	static String displayName(String name, int identity, String relation) {
		return identity == 0 ? name + "的" + relation : name;
	}

	/** Adds the user to the class (a parent gets the child, created when new) and tells the admins. */
	static Data.Member joinNow(Data d, Data.Clazz c, long duid, String name, int identity, String relation, long dbid) {
		if (identity == 0) {
			Data.Baby b = dbid > 0 ? d.baby(dbid) : d.babyByName(c.dcid, name);
			if (b == null) {
				b = d.addBaby(c.dcid, name);
			}
			dbid = b.dbid;
			name = b.bname;
		}
		Data.Member m = d.addMember(c.dcid, duid, displayName(name, identity, relation), identity, dbid, relation);
		d.remind(c.dcid, 0, m.className, "", duid);
		return m;
	}

	static Data.Apply newApply(Data d, long dcid, long duid, int applyType, int identity, String name, String relation, long dbid) {
		Data.Apply a = new Data.Apply();
		a.daid = d.next();
		a.ver = a.daid;
		a.dcid = dcid;
		a.duid = duid;
		a.applyType = applyType;
		a.identity = identity;
		a.name = name;
		a.relation = relation == null ? "" : relation;
		a.dbid = dbid;
		a.ctime = Data.now();
		d.applies.add(a);
		return a;
	}

	static Data.Apply pendingApply(Data d, long dcid, long duid) {
		for (Data.Apply a : d.applies) {
			if (a.dcid == dcid && a.duid == duid && a.state == 0) {
				return a;
			}
		}
		return null;
	}

	/** A member of the class list tab, with the latest item of the class and my unread count. */
	static Map<String, Object> classItem(BackendServer s, Data d, Data.Clazz c, Data.Member m) {
		Data.Notice last = null;
		int unread = 0;
		for (Data.Notice n : d.notices) {
			if (n.dcid != c.dcid || !d.visible(n, m.duid)) {
				continue;
			}
			if (last == null || n.ctime.compareTo(last.ctime) >= 0) {
				last = n;
			}
			if (n.type != 2 && n.duid != m.duid && d.read(n.dnid, m.duid) == null) {
				unread++;
			}
		}
		String content = last == null ? "" : (last.title.isEmpty() ? last.content : last.title);
		return obj("dcid", c.dcid, "cname", c.cname, "creator", c.creator, "clogo", s.url(c.clogo),
				"classid", c.classid, "content", content, "time", last == null ? "" : last.ctime,
				"isdeleted", 0, "count", unread, "isadmin", m.role, "theName", m.className);
	}

	static List<Object> people(BackendServer s, Data d, List<Data.Member> ms) {
		List<Object> out = new ArrayList<>();
		for (Data.Member m : ms) {
			Data.User u = d.user(m.duid);
			out.add(obj("duid", m.duid, "username", m.className, "headimg", s.url(u == null ? "" : u.headimg)));
		}
		return out;
	}

	static void register(BackendServer s) {
		Data d = s.data();

		// 我的班级：置顶、我创建的、我加入的
		s.on("classAction_selectClassListNew", r -> {
			long duid = r.lng("duid", 0);
			List<Object> top = new ArrayList<>(), own = new ArrayList<>(), join = new ArrayList<>();
			int total = 0;
			for (Data.Member m : d.members) {
				Data.Clazz c = d.clazz(m.dcid);
				if (m.duid != duid || m.deleted || c == null) {
					continue;
				}
				Map<String, Object> item = classItem(s, d, c, m);
				total += (Integer) item.get("count");
				(m.top ? top : c.creator == duid ? own : join).add(item);
			}
			return obj("s", 1, "topList", top, "ownList", own, "joinList", join, "totalUnread", total);
		});

		// 按班级号查找：s=1 找到；2 已加入；3 不存在；4 禁止加入
		s.on("classAction_searchClassListNew", r -> {
			Data.Clazz c = d.classByCode(r.str("classid"));
			if (c == null) {
				return obj("s", 3);
			}
			if (d.member(c.dcid, r.lng("duid", 0)) != null) {
				return obj("s", 2);
			}
			if (c.joinType == 2) {
				return obj("s", 4);
			}
			return obj("s", 1, "thisClass", obj("dcid", c.dcid, "cname", c.cname, "classid", c.classid,
					"clogo", s.url(c.clogo), "uid", c.creator, "name", d.nameIn(c.dcid, c.creator),
					"count", d.members(c.dcid).size()));
		});

		// 加入班级：s=1 已加入；2 已有该孩子的家长（telephone, dbid）；3 已提交申请；4 同样身份已存在；5 重复申请
		s.on("classAction_addClassNew", r -> {
			long duid = r.lng("duid", 0);
			Data.Clazz c = d.clazz(r.lng("dcid", 0));
			String name = r.str("inputName"), relation = r.str("relation");
			int type = r.num("type", -1);
			if (c == null || d.user(duid) == null || name.isEmpty()) {
				return obj("s", 0);
			}
			if (d.member(c.dcid, duid) != null) {
				return obj("s", 4);
			}
			if (pendingApply(d, c.dcid, duid) != null) {
				return obj("s", 5);
			}
			if (type == 0) {
				Data.Baby b = d.babyByName(c.dcid, name);
				if (b != null) {
					for (Data.Member m : d.members(c.dcid)) {
						if (m.dbid == b.dbid) {
							return obj("s", 2, "telephone", d.user(m.duid).account, "dbid", b.dbid);
						}
					}
				}
			} else {
				for (Data.Member m : d.members(c.dcid)) {
					if (m.identity == type && name.equals(m.className)) {
						return obj("s", 4);
					}
				}
			}
			if (c.joinType == 2) {
				return obj("s", 0);
			}
			if (c.joinType == 1) {
				newApply(d, c.dcid, duid, 0, type, name, relation, 0);
				return obj("s", 3);
			}
			joinNow(d, c, duid, name, type, relation, 0);
			return obj("s", 1);
		});

		// 验证为同一家人（phone 须是该孩子某位家长的手机号）：s=1 已加入；2 已申请；3 不可重复申请
		s.on("classAction_judgePhoneNew", r -> {
			long duid = r.lng("duid", 0);
			Data.Clazz c = d.clazz(r.lng("dcid", 0));
			Data.Baby b = d.baby(r.lng("dbid", 0));
			if (c == null || b == null || b.dcid != c.dcid || c.joinType == 2) {
				return obj("s", 0);
			}
			boolean family = false;
			for (Data.Member m : d.members(c.dcid)) {
				if (m.dbid == b.dbid && d.user(m.duid).account.equals(r.str("phone"))) {
					family = true;
				}
			}
			if (!family) {
				return obj("s", 0);
			}
			if (d.member(c.dcid, duid) != null || pendingApply(d, c.dcid, duid) != null) {
				return obj("s", 3);
			}
			if (c.joinType == 1) {
				newApply(d, c.dcid, duid, 0, 0, b.bname, r.str("relationship"), b.dbid);
				return obj("s", 2);
			}
			joinNow(d, c, duid, b.bname, 0, r.str("relationship"), b.dbid);
			return obj("s", 1);
		});

		s.on("classAction_manageClass", r -> {
			Data.Clazz c = d.clazz(r.lng("dcid", 0));
			if (c == null) {
				return obj("s", 0);
			}
			return obj("s", 1, "classManager", obj("joinType", c.joinType, "inviteFalmily", c.inviteFamily,
					"inviteType", c.inviteType, "managerNum", d.withRole(c.dcid, 1).size()));
		});

		s.on("classAction_changeJoinType", r -> setting(d, r, "joinType", 2, (c, v) -> c.joinType = v));
		s.on("classAction_changeInviteType", r -> setting(d, r, "inviteType", 1, (c, v) -> c.inviteType = v));
		s.on("classAction_changeInviteFamily", r -> setting(d, r, "inviteFamily", 1, (c, v) -> c.inviteFamily = v));

		// 管理员列表（名为 appoint，实为查询）
		s.on("classAction_appointAdmin", r -> obj("s", 1, "adminList", people(s, d, d.withRole(r.lng("dcid", 0), 1))));

		// 可设为管理员的成员
		s.on("classAction_findPreAdmin", r -> obj("s", 1, "preList", people(s, d, d.withRole(r.lng("dcid", 0), 0))));

		// 设为管理员：s=1；2 已有 5 位管理员；0 不是普通成员
		s.on("classAction_addAdmin", r -> {
			long dcid = r.lng("dcid", 0);
			Data.Member m = d.member(dcid, r.lng("duid", 0));
			if (m == null || m.role != 0) {
				return obj("s", 0);
			}
			if (d.withRole(dcid, 1).size() >= MAX_ADMINS) {
				return obj("s", 2);
			}
			m.role = 1;
			d.touch(m);
			d.remind(dcid, 5, m.className, d.nameIn(dcid, d.classes.get(dcid).creator), m.duid);
			return obj("s", 1);
		});

		// 取消管理员：delList 为一个或逗号分隔的多个 duid
		s.on("classAction_deleteAdmin", r -> {
			long dcid = r.lng("dcid", 0);
			if (d.clazz(dcid) == null) {
				return obj("s", 0);
			}
			for (String id : r.str("delList").split(",")) {
				if (id.trim().isEmpty()) {
					continue;
				}
				Data.Member m = d.member(dcid, Long.parseLong(id.trim()));
				if (m != null && m.role == 1) {
					d.remind(dcid, 6, m.className, d.nameIn(dcid, d.classes.get(dcid).creator), m.duid);
					m.role = 0;
					d.touch(m);
				}
			}
			return obj("s", 1);
		});

		s.on("classAction_findClassOwner", r -> {
			long dcid = r.lng("dcid", 0);
			return obj("s", 1, "superList", people(s, d, d.withRole(dcid, 1)), "normalList", people(s, d, d.withRole(dcid, 0)));
		});

		// 转让班级：新所有者；原所有者成为管理员（管理员已满时为普通成员）
		s.on("classAction_changeClassOwner", r -> {
			Data.Clazz c = d.clazz(r.lng("dcid", 0));
			Data.Member to = c == null ? null : d.member(c.dcid, r.lng("duid", 0));
			Data.Member from = c == null ? null : d.member(c.dcid, c.creator);
			if (to == null || to.role == 2) {
				return obj("s", 0);
			}
			to.role = 2;
			d.touch(to);
			if (from != null) {
				from.role = d.withRole(c.dcid, 1).size() < MAX_ADMINS ? 1 : 0;
				d.touch(from);
			}
			c.creator = to.duid;
			d.remind(c.dcid, 7, to.className, from == null ? "" : from.className, to.duid);
			return obj("s", 1);
		});

		s.on("classAction_findOwnerTel", r -> {
			Data.Clazz c = d.clazz(r.lng("dcid", 0));
			Data.User u = c == null ? null : d.user(c.creator);
			return obj("s", u == null ? 0 : 1, "account", u == null ? "" : u.account);
		});

		s.on("classAction_pushMsgToTel", r -> {
			if (d.userByPhone(r.str("account")) == null) {
				return obj("s", 0);
			}
			d.newSmsCode(r.str("account"));
			return obj("s", 1);
		});

		// 解散班级：account 须为所有者手机号，password 为发到该手机的验证码
		s.on("classAction_deleteClass", r -> {
			Data.Clazz c = d.clazz(r.lng("dcid", 0));
			Data.User u = d.userByPhone(r.str("account"));
			if (c == null || u == null || u.duid != c.creator || !LoginApi.codeOk(d, u.account, r.str("password"))) {
				return obj("s", 0);
			}
			List<Long> all = new ArrayList<>();
			for (Data.Member m : d.members(c.dcid)) {
				all.add(m.duid);
			}
			Data.Remind rm = d.remind(c.dcid, 4, c.cname, u.nickname);
			rm.to.addAll(all);
			c.dissolved = true;
			return obj("s", 1);
		});

		s.on("classAction_updateMySetName", r -> {
			Data.Clazz c = d.clazz(r.lng("dcid", 0));
			String name = r.str("className");
			if (c == null || name.isEmpty()) {
				return obj("s", 0);
			}
			c.cname = name;
			return obj("s", 1);
		});

		// 新增接口（CreateClassesActivity）：创建班级。duid, cname, theName（创建者在班级中的名字），
		// 可选班徽文件 clogo。回复 s=1, myClass{dcid, cname, classid, clogo, theName}
		s.on("classAction_insertClass", r -> {
			long duid = r.lng("duid", 0);
			if (d.user(duid) == null || !r.has("cname") || !r.has("theName")) {
				return obj("s", 0);
			}
			String logo = s.keep(r.files("clogo", "file"));
			Data.Clazz c = d.addClass(duid, r.str("cname"), r.str("theName"), logo.isEmpty() ? null : logo);
			return obj("s", 1, "myClass", obj("dcid", c.dcid, "cname", c.cname, "classid", c.classid,
					"clogo", s.url(c.clogo), "theName", r.str("theName")));
		});

		// 新增接口（ClassesMoreActivity）：换班徽。dcid, duid（管理员）, 文件 clogo；回复 s=1, clogo
		s.on("classAction_updateClassLogo", r -> {
			long dcid = r.lng("dcid", 0);
			Data.Clazz c = d.clazz(dcid);
			String logo = s.keep(r.files("clogo", "file"));
			if (c == null || !d.isAdmin(dcid, r.lng("duid", 0)) || logo.isEmpty()) {
				return obj("s", 0);
			}
			c.clogo = logo;
			return obj("s", 1, "clogo", s.url(logo));
		});

		// 新增接口（InvitePhoneActivity）：短信邀请某手机号加入班级。dcid, duid, phone, name
		// s=1 已发送（日志打印 "INVITE <phone> <classid>"）；2 该用户已在班级；3 已邀请过
		s.on("classAction_invitePhone", r -> {
			long dcid = r.lng("dcid", 0), duid = r.lng("duid", 0);
			String phone = r.str("phone");
			Data.Clazz c = d.clazz(dcid);
			if (c == null || d.member(dcid, duid) == null || !LoginApi.isPhone(phone)) {
				return obj("s", 0);
			}
			Data.User u = d.userByPhone(phone);
			if (u != null && d.member(dcid, u.duid) != null) {
				return obj("s", 2);
			}
			if (Data.first(d.phoneInvites, inv -> inv.dcid == dcid && inv.phone.equals(phone)) != null) {
				return obj("s", 3);
			}
			d.addInvite(d.phoneInvites, duid, dcid, phone, r.str("name"));
			System.out.println("INVITE " + phone + " " + c.classid);
			return obj("s", 1);
		});

		// 新增接口（ClassesMoreActivity）：退出班级。duid, dcid；s=1 已退出；2 所有者不能退出（须先转让或解散）
		s.on("classAction_quitClass", r -> leave(d, r));

		// 新增接口（ClassesMoreActivity）：班级置顶。duid, dcid, isTop（1 置顶，0 取消）；s=1
		s.on("classAction_setTopClass", r -> {
			Data.Member m = d.member(r.lng("dcid", 0), r.lng("duid", 0));
			if (m == null) {
				return obj("s", 0);
			}
			m.top = r.num("isTop", 0) == 1;
			return obj("s", 1);
		});
	}

	/** One of the class settings (joinType 0..2, inviteType / inviteFamily 0..1) set by an admin screen. */
	static Object setting(Data d, Http.Req r, String name, int max, ObjIntConsumer<Data.Clazz> set) {
		Data.Clazz c = d.clazz(r.lng("dcid", 0));
		int v = r.num(name, -1);
		if (c == null || v < 0 || v > max) {
			return obj("s", 0);
		}
		set.accept(c, v);
		return obj("s", 1);
	}

	/**
	 * The member duid leaves class dcid (quits or is removed) and the admins are told ("已退出"):
	 * s=1; 2 the owner can't leave; 0 not a member.
	 */
	static Object leave(Data d, Http.Req r) {
		Data.Member m = d.member(r.lng("dcid", 0), r.lng("duid", 0));
		if (m == null) {
			return obj("s", 0);
		}
		if (m.role == 2) {
			return obj("s", 2);
		}
		m.deleted = true;
		m.etime = Data.now();
		m.role = 0;
		d.touch(m);
		d.remind(m.dcid, 1, m.className, "", m.duid);
		return obj("s", 1);
	}
}
