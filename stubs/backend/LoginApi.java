// Stand-in for the app's server, which can't be had: loginAction_* (accounts, SMS codes, passwords).
package backend;

import java.util.Map;
import java.util.UUID;

import static backend.Http.obj;

/**
 * Passwords are kept as the app sends them: md5 hex, lower case. A "message" of digits only is an
 * SMS code. Codes are 4 random digits, kept per phone (last one counts) and printed to the log.
 */
final class LoginApi {
	private LoginApi() {
	}

	static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	static boolean codeOk(Data d, String phone, String code) {
		String sent = d.smsCodes.get(phone);
		return sent != null && sent.equals(code);
	}

	/** The login reply: duid and the chat identity (a new token each time). */
	static Map<String, Object> loggedIn(BackendServer s, Data.User u) {
		return obj("s", 1, "duid", u.duid, "rongInfo", obj("token", "rong-" + u.duid + "-" + UUID.randomUUID(),
				"nickName", u.nickname, "headimg", s.url(u.headimg)));
	}

	/** Sends a code when the phone is registered (or not) as wanted; m=1 registered, 0 not; s=0 bad phone. */
	static Object codeIf(Data d, Http.Req r, boolean registered) {
		String phone = r.str("account");
		if (!isPhone(phone)) {
			return obj("s", 0, "m", 0);
		}
		boolean known = d.userByPhone(phone) != null;
		if (known == registered) {
			d.newSmsCode(phone);
		}
		return obj("s", 1, "m", known ? 1 : 0);
	}

	/** Sets newPwd (md5) for the account; with checkOld, oldPwd must match it first. */
	static Object newPassword(Data d, Http.Req r, boolean checkOld) {
		Data.User u = d.userByPhone(r.str("account"));
		if (u == null || !r.has("newPwd")) {
			return obj("s", 0);
		}
		if (checkOld && !r.str("oldPwd").equalsIgnoreCase(u.password)) {
			return obj("s", 2);
		}
		u.password = r.str("newPwd").toLowerCase();
		return obj("s", 1);
	}

	static void register(BackendServer s) {
		Data d = s.data();

		// 登录时发送验证码：已注册 s=1,m=1（已发送）；未注册 s=1,m=0；手机号无效 s=0
		s.on("loginAction_showRegPhoneMessageCode1", r -> codeIf(d, r, true));

		// 注册时发送验证码：未注册 s=1,m=0（已发送）；已注册 s=1,m=1
		s.on("loginAction_showRegPhoneMessageCode2", r -> codeIf(d, r, false));

		// 登录：s=1 成功；2 用户不存在；3 验证码错误；4 密码错误
		s.on("loginAction_checkLoginMessageNew", r -> {
			Data.User u = d.userByPhone(r.str("account"));
			if (u == null) {
				return obj("s", 2);
			}
			String message = r.str("message");
			if (message.matches("\\d+")) {
				if (!codeOk(d, u.account, message)) {
					return obj("s", 3);
				}
			} else if (!message.equalsIgnoreCase(u.password)) {
				return obj("s", 4);
			}
			return loggedIn(s, u);
		});

		// 校验验证码：s=1 正确，0 错误
		s.on("loginAction_checkRegisterMessage", r ->
				obj("s", codeOk(d, r.str("account"), r.str("message")) ? 1 : 0));

		// 发送验证码（新的登录/注册流程）：s=1 已发送
		s.on("loginAction_sendCodeMsg", r -> {
			String phone = r.str("account");
			if (!isPhone(phone)) {
				return obj("s", 0);
			}
			d.newSmsCode(phone);
			return obj("s", 1);
		});

		// 是否已注册：s=1 已注册，0 未注册
		s.on("loginAction_IfRegister", r -> obj("s", d.userByPhone(r.str("account")) != null ? 1 : 0));

		// 重设密码（验证码已校验）：s=1 成功，0 用户不存在
		s.on("loginAction_insertNewPwd", r -> newPassword(d, r, false));

		// 用旧密码修改密码：s=1 成功；2 旧密码错误；0 用户不存在
		s.on("loginAction_changePwd", r -> newPassword(d, r, true));

		// 注册（新增接口，RegisterActivity / LoginNicknameActivity）：account, password(md5), nickname, 可选头像文件 file
		// s=1 成功（同登录回复）；2 已注册；0 参数不全
		s.on("loginAction_registerUser", r -> {
			String phone = r.str("account");
			if (!isPhone(phone) || !r.has("password")) {
				return obj("s", 0);
			}
			if (d.userByPhone(phone) != null) {
				return obj("s", 2);
			}
			Data.User u = d.addUser(phone, r.str("password"), r.str("nickname"));
			String head = s.keep(r.files("file"));
			if (!head.isEmpty()) {
				u.headimg = head;
			}
			MineApi.joinInvites(d, u);
			return loggedIn(s, u);
		});
	}
}
