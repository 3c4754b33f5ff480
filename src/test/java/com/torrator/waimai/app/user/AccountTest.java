/*
 * Walks the account screens in turn: login with empty, wrong and right credentials, then editing
 * the user type, then changing the password, each against the stub server. A last case checks the
 * password form's own rules. The login stores the user detail that user() reads back and that the
 * account and password screens start from. set() writes one field, and save() taps the button with
 * the given label.
 */
package com.torrator.waimai.app.user;

import static com.torrator.waimai.app.nightsnack.NightSnackTest.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torrator.waimai.JobTest;
import com.torrator.waimai.R;
import com.torrator.waimai.app.AppContext;
import com.torrator.waimai.app.entity.UserInfo;
import com.torrator.waimai.app.utils.JsonUtil;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

public class AccountTest extends JobTest {
	static final String PHONE = "13800000000";

	@Test
	public void logInEditAccountChangePassword() throws Exception {
		LoginActivity l = open(LoginActivity.class, new Intent());
		save(l, "登录");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		set(l, R.id.et_username_login, PHONE);
		set(l, R.id.et_pwd_login, "000000");
		save(l, "登录");
		// Unlike the empty-name check, this toast is polled because it does not come at once.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		set(l, R.id.et_pwd_login, "123456");
		save(l, "登录");
		waitFor(l::isFinishing);
		assertTrue(AppContext.getInstance().isLogin(l, false));
		assertEquals("张三", user(l).getName());

		// The account screen gets the phone through the myphone extra and shows the name saved at
		// login.
		AccoutActivity a = open(AccoutActivity.class, new Intent().putExtra("myphone", PHONE));
		assertEquals("张三", ((TextView) a.findViewById(R.id.et_name_account)).getText().toString());
		set(a, R.id.et_who_account, "学生");
		save(a, "保存");
		waitFor(a::isFinishing);
		assertEquals("学生", user(a).getType());
		Map<String, String> q = last("/app/adduser/updateInfo.ld");
		// The three posted fields are joined so one assert covers them all: 13800000000, 张三 and 学生
		// in order.
		assertEquals(PHONE + "张三学生", q.get("account") + q.get("name") + q.get("type"));

		PwdActivity p = open(PwdActivity.class, new Intent());
		// The password screen fills the account from the stored login with no extras given.
		assertEquals(PHONE, ((TextView) p.findViewById(R.id.et_account_pwd)).getText().toString());
		set(p, R.id.et_old_pwd_pwd, "000000");
		set(p, R.id.et_new_pwd_pwd, "123456");
		set(p, R.id.et_sure_pwd_pwd, "123456");
		save(p, "确认修改");
		waitFor(() -> "原始密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
		set(p, R.id.et_old_pwd_pwd, "123456");
		save(p, "确认修改");
		waitFor(p::isFinishing);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		// Besides the toast, a successful change must set the changed-password flag.
		assertTrue(AppContext.getInstance().isChangePwd(p, false));
	}

	@Test
	public void passwordFormChecks() throws Exception {
		// With account and pwd extras, the initial password is offered as the old-password hint.
		PwdActivity p = open(PwdActivity.class, new Intent().putExtra("account", PHONE).putExtra("pwd", "123456"));
		assertEquals("您的初始密码为：123456", ((TextView) p.findViewById(R.id.et_old_pwd_pwd)).getHint().toString());
		// Counts stub server requests so the loop can prove that none of the bad forms is sent.
		int sent = StubServers.requests().size();
		// The cases are an empty old password, an empty new one with an empty confirmation, and a
		// confirmation that differs.
		String[][] cases = { { "", "1", "1", "原始密码不能为空" }, { "123456", "", "", "新密码不能为空" }, { "123456", "1", "2", "两次密码不一样" } };
		for (String[] c : cases) {
			set(p, R.id.et_old_pwd_pwd, c[0]);
			set(p, R.id.et_new_pwd_pwd, c[1]);
			set(p, R.id.et_sure_pwd_pwd, c[2]);
			save(p, "确认修改");
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(sent, StubServers.requests().size());
	}

	static UserInfo user(Activity a) {
		return JsonUtil.getUserInfo(AppContext.getInstance().getUserDetailInfo(a, ""));
	}

	static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void save(Activity a, String button) {
		tap(a.getWindow().getDecorView(), button);
	}
}
