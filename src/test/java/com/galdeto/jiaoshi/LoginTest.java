/*
 * Drives the login screen against the test server. fill builds LoginActivity and types an account
 * and password. submit taps the button, expects LoginImageActivity, waits until it finishes and
 * returns the screen it started. The tests then check that screen, the latest toast and the "info"
 * preferences: success leads to MainActivity, while a wrong password, an outdated version or an
 * unreachable server lead back to LoginActivity.
 */
package com.galdeto.jiaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.galdeto.jiaoshi.utils.URLTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tech.fentalix.teacher.R;

public class LoginTest extends AppTestBase {

	private static LoginActivity fill(String account, String pwd) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.etYongHuming)).setText(account);
		((EditText) login.findViewById(R.id.etMiMa)).setText(pwd);
		return login;
	}

	/** Submits the login screen and waits for the login's answer; gives the screen opened then. */
	private static Intent submit(LoginActivity login) {
		login.findViewById(R.id.btnDengLu).performClick();
		// next builds the waiting screen from the intent the button started; the wait for the
		// login's answer begins only once it is set up.
		LoginImageActivity wait = next(login, LoginImageActivity.class);
		waitFor("the login's answer", wait::isFinishing);
		return shadowOf(wait).getNextStartedActivity();
	}

	private static SharedPreferences info() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("info", 0);
	}

	@Test
	public void emptyFieldsSendNothing() {
		LoginActivity login = fill("", "123456");
		login.findViewById(R.id.btnDengLu).performClick();
		assertEquals(login.getString(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());
		login = fill("wang", "");
		login.findViewById(R.id.btnDengLu).performClick();
		assertEquals(login.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());
		// Only the second screen is checked for a started activity; the first is checked by its
		// toast alone.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rightPasswordOpensMainAndKeepsTheReply() {
		Intent main = submit(fill("wang", "123456"));
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("wang", info().getString("account", ""));
		assertEquals("123456", info().getString("pwd", ""));
		assertEquals("1", info().getString("jsid", ""));
		assertEquals("王老师", info().getString("name", ""));
		// img is read with null as the default, so this passes only if an empty string was stored,
		// not if the key is absent.
		assertEquals("", info().getString("img", null));
		assertEquals("2", info().getString("classid", ""));
	}

	@Test
	public void untickedRememberKeepsNoAccount() {
		LoginActivity login = fill("wang", "123456");
		// One tap on llBaoCun leaves the remember box unticked; jsid is still stored, but account
		// and pwd stay absent.
		login.findViewById(R.id.llBaoCun).performClick();
		submit(login);
		assertEquals("1", info().getString("jsid", ""));
		assertNull(info().getString("account", null));
		assertNull(info().getString("pwd", null));
	}

	@Test
	public void wrongPasswordComesBack() {
		Intent back = submit(fill("wang", "654321"));
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void outdatedVersionComesBack() {
		// With the server's version at "2.0", the app turns the login away with its update-needed
		// toast even though the password is right.
		server.version = "2.0";
		Intent back = submit(fill("wang", "123456"));
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("您的版本过低，请更新后使用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void triesAllThreeServersThenComesBack() {
		// The test expects nothing to answer on port 1 of the loopback address, so every attempt
		// fails; the finally block puts the property back so later tests reach the server.
		System.setProperty(URLTool.SERVER_PROPERTY, "http://127.0.0.1:1/");
		try {
			Intent back = submit(fill("wang", "123456"));
			assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		} finally {
			System.setProperty(URLTool.SERVER_PROPERTY, server.base);
		}
		// The retry toasts count 2/3 and 3/3, so the first attempt plus two retries make three
		// tries before the failure toast.
		assertTrue(ShadowToast.showedToast("正在重新登录……2/3"));
		assertTrue(ShadowToast.showedToast("正在重新登录……3/3"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("连接服务器失败"));
	}
}
