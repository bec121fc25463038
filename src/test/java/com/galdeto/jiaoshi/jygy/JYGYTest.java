/*
 * Drives the class-posts module screen by screen: sign in, open the classes list, tap a class to
 * reach its posts, then page, refresh, publish and reply. Each step is checked against the rows
 * the server was seeded with before the test. The helpers chain in that order, so every call to
 * posts(row) signs in again and rebuilds the classes screen before it opens a class. Scrolling is
 * simulated by calling the activity's scroll callbacks, and pulling by raw touch events. Each wait
 * goes through waitFor, so the background replies have time to land.
 */
package com.galdeto.jiaoshi.jygy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galdeto.jiaoshi.AppTestBase;
import com.galdeto.jiaoshi.picupload.PublishedActivity;
import com.galdeto.jiaoshi.utils.ExtendedListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.SchoolServer;
import tech.fentalix.teacher.R;

public class JYGYTest extends AppTestBase {

	/** The classes screen of the teacher, loaded. */
	private static JYGYMainActivity classes(String account) {
		// Only the session the login leaves behind matters here. The intent it returns is dropped
		// and the classes screen is built directly.
		signIn(account, "123456");
		return Robolectric.setupActivity(JYGYMainActivity.class);
	}

	/** The posts screen of wang's class at the given row of the classes screen, loaded. */
	private static JYGYNextActivity posts(int row) {
		JYGYMainActivity classes = classes("wang");
		AbsListView list = (AbsListView) classes.findViewById(R.id.mListView);
		// Waiting for the adapter keeps the tap from landing on a list that has no rows yet.
		rows(list);
		tap(list, row);
		JYGYNextActivity posts = next(classes, JYGYNextActivity.class);
		rows(list(posts));
		return posts;
	}

	private static ExtendedListView list(JYGYNextActivity posts) {
		return (ExtendedListView) posts.findViewById(R.id.list1);
	}

	private static List<String> titles(JYGYNextActivity posts) {
		// The posts list wraps its data adapter with extra views, so titles are read from the
		// wrapped adapter and only real posts are counted.
		return column(((android.widget.HeaderViewListAdapter) list(posts).getAdapter()).getWrappedAdapter(), "title");
	}

	/** The list reports that its last row shows and scrolling stopped. */
	private static void scrollToEnd(JYGYNextActivity posts) {
		int shown = titles(posts).size();
		// With first-visible 0 and visible equal to total, the last item is on screen. The two
		// items beyond the posts bring the count up to the end of the wrapped list.
		posts.onScroll(list(posts), 0, shown + 2, shown + 2);
		// The idle state is reported after the scroll, and that pair is what the activity is
		// expected to treat as reaching the end.
		posts.onScrollStateChanged(list(posts), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void pullDown(ExtendedListView list) {
		long t = SystemClock.uptimeMillis();
		// The gesture drags down from y 10 to y 400, which is 390 pixels, between 100 ms and 200
		// ms; the refresh checks below rely on this pull.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	@Test
	public void listsTheClassesOwnFirstAndClearsABadgeOnTap() {
		JYGYMainActivity classes = classes("wang");
		AbsListView list = (AbsListView) classes.findViewById(R.id.mListView);
		ListAdapter rows = (ListAdapter) rows(list);
		// The teacher's own class comes first, followed by the other class; the counts are the
		// seeded ones.
		assertEquals(Arrays.asList("中二班", "小一班"), column(rows, "classname"));
		assertEquals(Arrays.asList("3", "2"), column(rows, "peoplecount"));
		assertEquals(Arrays.asList("1", "0"), column(rows, "replycount"));
		// Before the tap, the first row shows a badge with the number 7.
		assertEquals(View.VISIBLE, rows.getView(0, null, list).findViewById(R.id.redRl).getVisibility());
		assertEquals("7", ((TextView) rows.getView(0, null, list).findViewById(R.id.redTv)).getText().toString());
		tap(list, 0);
		assertEquals("中二班", ((Map<?, ?>) next(classes, JYGYNextActivity.class).getIntent().getSerializableExtra("data")).get("classname"));
		// The row is built again after the tap to show that opening the class cleared its badge.
		assertEquals(View.GONE, rows.getView(0, null, list).findViewById(R.id.redRl).getVisibility());
	}

	@Test
	public void teacherWithoutClassesSeesNoData() {
		// This account has no classes, so the screen only toasts that there is no data.
		classes("zhao");
		waitForToast("没有数据");
	}

	@Test
	public void loadsPageAfterPageUntilTheEnd() {
		JYGYNextActivity posts = posts(0);
		assertEquals("中二班", ((TextView) posts.findViewById(R.id.className)).getText().toString());
		assertEquals(Arrays.asList("中二班第7周活动", "中二班第6周活动", "中二班第5周活动", "中二班第4周活动", "中二班第3周活动"), titles(posts));
		scrollToEnd(posts);
		// The first page holds five posts; the class has seven seeded, so the second page adds the
		// last two, 7 in all.
		waitFor("the second page", () -> titles(posts).size() == 7);
		assertEquals("中二班第1周活动", titles(posts).get(6));
		scrollToEnd(posts);
		// A third scroll finds nothing more, so the last view becomes the end footer while the
		// count stays at 7.
		waitForEndFooter(list(posts));
		assertEquals(7, titles(posts).size());
		tap(list(posts), list(posts).getCount() - 1);
		// Tapping the footer row must not open a post screen.
		assertNull("a screen for the end footer", shadowOf(posts).getNextStartedActivity());

		// A post added straight to the server for classid 2 gives the refresh something new.
		// Paging afterwards must reach 8, so the refresh has to lift the end state reached above.
		server.posts.add(SchoolServer.row("id", "900", "classid", "2", "title", "新的一周", "content", "", "date", "2026-12-17",
				"img", "", "readers", ""));
		pullDown(list(posts));
		waitForToast("更新成功");
		scrollToEnd(posts);
		waitFor("paging after the refresh", () -> titles(posts).size() == 8);
	}

	@Test
	public void pullingDownRefreshes() throws Exception {
		JYGYNextActivity posts = posts(0);
		pullDown(list(posts));
		// With nothing new on the server, the first pull only reports that there are no new posts.
		waitForToast("没有新帖子");
		posts.findViewById(R.id.btnQueDing).performClick();
		PublishedActivity published = next(posts, PublishedActivity.class);
		// The posts screen passes type 2 to the shared publish screen.
		assertEquals(2, published.getIntent().getIntExtra("type", 0));
		publish(published, "周五开家长会");
		pullDown(list(posts));
		waitForToast("更新成功");
		assertEquals("周五开家长会", titles(posts).get(0));
		// The stored post's img field is non-empty, so the photo picked in publish went up along
		// with the text.
		assertFalse(SchoolServer.find(server.posts, "title", "周五开家长会").get("img").toString().isEmpty());
	}

	@Test
	public void addButtonOnlyForOwnClass() {
		// Row 0 is the teacher's own class and row 1 is another class; each posts call signs in
		// and opens the screens anew.
		assertEquals(View.VISIBLE, posts(0).findViewById(R.id.btnQueDing).getVisibility());
		assertEquals(View.GONE, posts(1).findViewById(R.id.btnQueDing).getVisibility());
	}

	@Test
	public void showsAPostAndTakesAReply() {
		JYGYNextActivity posts = posts(0);
		tap(list(posts), 1);
		JYGYShowActivity show = next(posts, JYGYShowActivity.class);
		AbsListView replies = (AbsListView) show.findViewById(R.id.mListView);
		assertEquals(Arrays.asList("孩子很喜欢！"), column(rows(replies), "content"));
		assertEquals("本周我们学习了第7课。", ((TextView) show.findViewById(R.id.tvNeiRong)).getText().toString());
		assertEquals(1, ((android.view.ViewGroup) show.findViewById(R.id.llTuPian)).getChildCount());
		// A post in the teacher's own class shows the reply bar.
		assertEquals(View.VISIBLE, show.findViewById(R.id.llReply).getVisibility());
		((EditText) show.findViewById(R.id.etHuiFu)).setText("谢谢家长");
		show.findViewById(R.id.btnHuiFu).performClick();
		// The reply shows up once the list reloads, and it carries the teacher's name.
		waitFor("the reply", () -> column(replies.getAdapter(), "content").contains("谢谢家长"));
		assertTrue(column(replies.getAdapter(), "name").contains("王老师"));
	}

	@Test
	public void otherClassesPostsTakeNoReply() {
		JYGYNextActivity posts = posts(1);
		tap(list(posts), 1);
		// For a post of a class that is not the teacher's own, the reply bar is gone.
		assertEquals(View.GONE, next(posts, JYGYShowActivity.class).findViewById(R.id.llReply).getVisibility());
	}
}
