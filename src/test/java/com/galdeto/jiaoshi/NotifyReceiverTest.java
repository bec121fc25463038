/*
 * Sends the push SDK's custom-message broadcast and checks what the app does with it. Pushes
 * titled 校园公告 or 家长嘱托 post notifications that open XYGGMainActivity or JZZTMainActivity, while
 * other titles post nothing. A 单账号 push opens LoginActivity with flag 2, either at once or, with
 * the app in the background, when the next screen starts. The WeChat callback screen is also
 * checked to finish by itself.
 */
package com.galdeto.jiaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galdeto.jiaoshi.jzzt.JZZTMainActivity;
import com.galdeto.jiaoshi.sz.SZMainActivity;
import com.galdeto.jiaoshi.xygg.XYGGMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import tech.fentalix.teacher.wxapi.WXEntryActivity;

public class NotifyReceiverTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The push SDK's broadcast of a custom message. */
	private void push(String title, String message) {
		// The title and message travel as extras, with the package name as the category. Idling
		// the main looper runs the receiver before the caller checks its effects.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, message));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void noticesAndRequestsPostNotifications() {
		push("校园公告", "元旦放假一天");
		push("家长嘱托", "下午奶奶来接");
		push("其他", "不显示");
		push(null, "没有标题");
		// Of the four pushes, the one with another title and the one with no title post nothing,
		// which leaves two.
		assertEquals(2, notifications().size());
		Class<?>[] opens = { XYGGMainActivity.class, JZZTMainActivity.class };
		String[] texts = { "元旦放假一天", "下午奶奶来接" };
		for (Notification notification : notifications()) {
			// Each notification is matched by its title, so the check does not rely on the order
			// of the list.
			int i = notification.extras.getString(Notification.EXTRA_TITLE).equals("校园公告") ? 0 : 1;
			assertEquals(texts[i], notification.extras.getString(Notification.EXTRA_TEXT));
			assertEquals(opens[i].getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}

	/** The login screen that opens with flag 2: it ends every open screen. */
	private void loginWithFlag2(Activity... open) {
		// The login is started on the application rather than from a screen, so its intent is read
		// from the application's shadow.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("flag", 0));
		// Setting up the login screen with flag 2 shows the other-device toast, and the asserts
		// below require every screen passed in to be finishing.
		Robolectric.buildActivity(LoginActivity.class, intent).setup();
		assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
		for (Activity screen : open) {
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void singleAccountInFrontOpensLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn("wang", "123456")).setup().get();
		SZMainActivity settings = Robolectric.setupActivity(SZMainActivity.class);
		push("单账号", "");
		loginWithFlag2(main, settings);
	}

	@Test
	public void singleAccountInTheBackgroundWaitsForTheNextScreen() {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		// With the process marked as background, the push only stores check=1 and starts nothing.
		// Creating the next screen then removes check and opens the login.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		push("单账号", "");
		assertEquals(1, app.getSharedPreferences("info", 0).getInt("check", 0));
		assertNull(shadowOf(app).getNextStartedActivity());
		SZMainActivity settings = Robolectric.setupActivity(SZMainActivity.class);
		assertFalse(app.getSharedPreferences("info", 0).contains("check"));
		loginWithFlag2(settings);
	}

	@Test
	public void weChatCallbackEndsItself() {
		assertTrue(Robolectric.setupActivity(WXEntryActivity.class).isFinishing());
	}
}
