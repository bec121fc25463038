/*
 * Runs three small modules. Notices open from a list into their full text, pick-ups are polled
 * from the server while their screen is in front, and the video page loads the address the login
 * gave. Each test signs in first because these screens read the session.
 */
package com.galdeto.jiaoshi.xygg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.jiaoshi.AppTestBase;
import com.galdeto.jiaoshi.jrsx.JRSXMainActivity;
import com.galdeto.jiaoshi.jsxt.JSXTActivity;
import com.galdeto.jiaoshi.utils.URLTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

import stubserver.SchoolServer;
import tech.fentalix.teacher.R;

/** Notices (XYGG), pick-ups (JSXT) and the video (JRSX). */
public class NoticePickupVideoTest extends AppTestBase {

	private static ListView list(android.app.Activity screen) {
		return (ListView) screen.findViewById(R.id.mListView);
	}

	@Test
	public void listsNoticesAndOpensOneWhole() {
		signIn("wang", "123456");
		XYGGMainActivity notices = Robolectric.setupActivity(XYGGMainActivity.class);
		assertEquals(Arrays.asList("元旦放假通知", "冬季运动会"), column(rows(list(notices)), "title"));
		tap(list(notices), 1);
		// Tapping the second notice opens it with its whole text.
		XYGGNextActivity notice = next(notices, XYGGNextActivity.class);
		assertEquals("12月20日上午举行冬季亲子运动会。", ((TextView) notice.findViewById(R.id.tvNeiRong)).getText().toString());
	}

	@Test
	public void pickUpsShowAtTheNextPoll() {
		signIn("wang", "123456");
		ActivityController<JSXTActivity> screen = Robolectric.buildActivity(JSXTActivity.class).setup();
		JSXTActivity pickups = screen.get();
		assertEquals(Arrays.asList("张小明"), column(rows(list(pickups)), "xsname"));
		server.pickups.add(SchoolServer.row("classid", "2", "xsname", "刘小红", "jzname", "奶奶", "time", "16:40"));
		// Advancing the main looper's clock by five seconds lets the delayed poll start, and
		// waitFor then gives its reply time to arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor("the next poll", () -> list(pickups).getAdapter().getCount() == 2);
		assertEquals("奶奶", column(list(pickups).getAdapter(), "jzname").get(1));
		// While the screen is paused, the next five seconds must start no poll; a hidden progress
		// view is taken as the sign that none ran.
		screen.pause();
		server.pickups.add(SchoolServer.row("classid", "2", "xsname", "陈小刚", "jzname", "妈妈", "time", "16:50"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("no poll while away", View.GONE, pickups.findViewById(R.id.progress).getVisibility());
		screen.resume();
		// Resuming polls again and picks up the row that was added while the screen was away.
		waitFor("the poll on return", () -> list(pickups).getAdapter().getCount() == 3);
	}

	@Test
	public void emptyPickUpsShowTheHint() {
		// This account has no pick-ups, so the hint text shows instead of rows.
		signIn("li", "123456");
		JSXTActivity pickups = Robolectric.setupActivity(JSXTActivity.class);
		waitFor("the hint", () -> pickups.findViewById(R.id.tv).getVisibility() == View.VISIBLE);
	}

	@Test
	public void pickUpsFromAServerThatDoesNotAnswer() {
		signIn("wang", "123456");
		URLTool.URL_ROOT = "http://127.0.0.1:1/jk/";
		try {
			Robolectric.setupActivity(JSXTActivity.class);
			waitForToast("网络访问失败");
		} finally {
			// The shared root is restored so that later tests reach the server again.
			URLTool.URL_ROOT = server.base + "jk/";
		}
	}

	@Test
	public void videoShowsThePageTheLoginGave() {
		signIn("wang", "123456");
		WebView page = (WebView) Robolectric.setupActivity(JRSXMainActivity.class).findViewById(R.id.webView);
		// classid 2 is the class that the sign-in gave this account.
		assertEquals(server.base + "jk/video.aspx?classid=2", shadowOf(page).getLastLoadedUrl());
	}
}
