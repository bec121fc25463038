/*
 * Checks the main screen reached after signIn: the teacher's account and name, the function grid's
 * labels, icons and target screens, the notice dialog in its three outcomes, the device token
 * reaching the server, the double back press and the settings gear. Both "wang" and "li" log in
 * with 123456; "li" gets nine functions without 视频 and no notice.
 */
package com.galdeto.jiaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galdeto.jiaoshi.czda.CZDAMainActivity;
import com.galdeto.jiaoshi.jrsx.JRSXMainActivity;
import com.galdeto.jiaoshi.jsxt.JSXTActivity;
import com.galdeto.jiaoshi.jygy.JYGYMainActivity;
import com.galdeto.jiaoshi.jzjy.JZJYMainActivity;
import com.galdeto.jiaoshi.jzzt.JZZTMainActivity;
import com.galdeto.jiaoshi.sz.SZMainActivity;
import com.galdeto.jiaoshi.utils.URLTool;
import com.galdeto.jiaoshi.xsdd.XSDDMainActivity;
import com.galdeto.jiaoshi.xygg.XYGGMainActivity;
import com.galdeto.jiaoshi.zybx.ZYBXMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.SchoolServer;
import tech.fentalix.teacher.R;

public class MainActivityTest extends AppTestBase {

	/**
	 * Builds MainActivity from the intent that a real login through signIn produced, so the screen
	 * gets the same extras.
	 */
	private static MainActivity open(String account) {
		return Robolectric.buildActivity(MainActivity.class, signIn(account, "123456")).setup().get();
	}

	@Test
	public void showsTheTeacherAndOpensEachFunction() {
		MainActivity main = open("wang");
		assertEquals("wang", ((TextView) main.findViewById(R.id.tvZhangHao)).getText().toString());
		assertEquals("王老师", ((TextView) main.findViewById(R.id.tvXingMing)).getText().toString());
		GridView grid = (GridView) main.findViewById(R.id.mGridView);
		// Each row is a label, an icon resource and the activity its tap must start, in grid
		// order, ten rows in all.
		Object[][] functions = { { "成长档案", R.drawable.icon_czda, CZDAMainActivity.class },
				{ "家园共育", R.drawable.icon_jygy, JYGYMainActivity.class }, { "视频", R.drawable.icon_jrsx, JRSXMainActivity.class },
				{ "在园表现", R.drawable.icon_zybx, ZYBXMainActivity.class }, { "家长建议", R.drawable.icon_jzjy, JZJYMainActivity.class },
				{ "家长嘱托", R.drawable.icon_jzzt, JZZTMainActivity.class }, { "学生点到", R.drawable.icon_xsdd, XSDDMainActivity.class },
				{ "校园公告", R.drawable.icon_xygg, XYGGMainActivity.class }, { "设置", R.drawable.icon_sz, SZMainActivity.class },
				{ "幼儿接送", R.drawable.icon_jsxt, JSXTActivity.class } };
		assertEquals(functions.length, grid.getAdapter().getCount());
		for (int i = 0; i < functions.length; i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(functions[i][0], ((TextView) item.findViewById(R.id.tvMingCheng)).getText().toString());
			ImageView icon = (ImageView) item.findViewById(R.id.ivTuBiao);
			// getCreatedFromResId gives the resource the drawable came from, so the check confirms
			// the right icon rather than just some image.
			assertEquals(functions[i][1], shadowOf(icon.getDrawable()).getCreatedFromResId());
			// The tap goes to the icon inside the item rather than to the grid row. Each start is
			// taken off the shadow by getNextStartedActivity before the next item is tried.
			icon.performClick();
			assertEquals(((Class<?>) functions[i][2]).getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void leavesOutFunctionsFlaggedOff() {
		ListAdapter functions = ((GridView) open("li").findViewById(R.id.mGridView)).getAdapter();
		// With one function flagged off for li, the grid has nine entries instead of ten, and none
		// of them is named 视频.
		assertEquals(9, functions.getCount());
		for (int i = 0; i < functions.getCount(); i++) {
			assertFalse("视频".equals(((java.util.Map<?, ?>) functions.getItem(i)).get("funname")));
		}
	}

	@Test
	public void noticeDialogShowsTheNoticeUntilItsButton() {
		open("wang");
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView content = (TextView) dialog.findViewById(R.id.tvContent);
		// The notice text arrives after the dialog appears, so the test waits for it before
		// checking that the dialog is still open.
		waitFor("the notice", () -> content.getText().toString().equals("明天上午九点全园开会。"));
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnQueDing).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noticeDialogWithoutNoticeClosesByItself() {
		open("li");
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor("the notice dialog to close", () -> !dialog.isShowing());
	}

	@Test
	public void noticeDialogClosesWhenTheNoticeDoesNotLoad() {
		Intent signedIn = signIn("wang", "123456");
		String notices = URLTool.URL_TZ;
		// Only the notice URL points at an unreachable port. signIn ran earlier, so the login
		// itself still used the server, and the finally block restores URL_TZ.
		URLTool.URL_TZ = "http://127.0.0.1:1/jk/tz.aspx?xjid=";
		try {
			Robolectric.buildActivity(MainActivity.class, signedIn).setup();
			Dialog dialog = ShadowDialog.getLatestDialog();
			waitForToast("网络访问失败");
			assertFalse(dialog.isShowing());
		} finally {
			URLTool.URL_TZ = notices;
		}
	}

	@Test
	public void sendsTheDeviceToken() {
		MainActivity main = open("wang");
		// Five seconds of looper time let delayed main-thread work run before the registration id
		// is read from the "jpush" preferences. After real waiting it must match the device field
		// of teacher xsid 1 on the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		String token = main.getSharedPreferences("jpush", 0).getString("rid", "");
		assertFalse(token.isEmpty());
		waitFor("the token on the server", () -> token.equals(SchoolServer.find(server.teachers, "xsid", "1").get("device")));
	}

	@Test
	public void secondBackPressEndsTheScreen() {
		MainActivity main = open("wang");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first press only warns and leaves the screen open; the same key again finishes it.
		assertEquals("再按一次 退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void gearOpensSettings() {
		MainActivity main = open("wang");
		main.findViewById(R.id.ivSheZhi).performClick();
		next(main, SZMainActivity.class);
	}
}
