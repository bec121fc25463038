/*
 * Exercises the CZDA screens for teacher wang against the server's data. It covers choosing
 * students, the album menu, the date lists, the photo grid and pager, the text album with its
 * upload screen, deleting by long press, and publishing through PublishedActivity. Each test waits
 * for a list's adapter before reading its rows and compares what the screens show with what the
 * server holds. Failures are caused by pointing URLTool.URL_ROOT at an unreachable port.
 */
package com.galdeto.jiaoshi.czda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galdeto.jiaoshi.AppTestBase;
import com.galdeto.jiaoshi.imagepager.ImagePagerActivity;
import com.galdeto.jiaoshi.picupload.PublishedActivity;
import com.galdeto.jiaoshi.utils.URLTool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.SchoolServer;
import tech.fentalix.teacher.R;

public class CZDATest extends AppTestBase {

	@Before
	public void signInWang() {
		signIn("wang", "123456");
	}

	private static GridView grid(Activity screen) {
		return (GridView) screen.findViewById(R.id.mGridView);
	}

	private static AdapterView<?> list(Activity screen) {
		return (AdapterView<?>) screen.findViewById(R.id.mListView);
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString();
	}

	/** The album screen of a student: CZDAListActivity, or the text album for flag 4. */
	private static ActivityController<? extends Activity> album(String xsid, int flag) {
		// The title 相册 is what the photo grid later shows with its photo count, as in 相册(2).
		Intent intent = new Intent().putExtra("xsid", xsid).putExtra("flag", flag).putExtra("title", "相册");
		// Flag 4 selects the text album; any other flag opens the dated photo list.
		Class<? extends Activity> screen = flag == 4 ? CZDATextListActivity.class : CZDAListActivity.class;
		return Robolectric.buildActivity(screen, intent).setup();
	}

	@Test
	public void choosesStudents() {
		CZDAMainActivity main = Robolectric.setupActivity(CZDAMainActivity.class);
		CZDAMainAdapter students = (CZDAMainAdapter) rows(grid(main));
		assertEquals(Arrays.asList("张小明", "刘小红", "陈小刚"), column(students, "name"));
		View first = students.getView(0, null, grid(main));
		// The first student's badge shows 2 and is visible, while the second student's badge is
		// gone.
		assertEquals("2", ((TextView) first.findViewById(R.id.tvRed)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.tvRed).getVisibility());
		assertEquals(View.GONE, students.getView(1, null, grid(main)).findViewById(R.id.tvRed).getVisibility());

		main.findViewById(R.id.btnQueDing).performClick();
		assertEquals("您还没有选择学生呢", ShadowToast.getTextOfLatestToast());
		// Two taps on the same student select it and then deselect it.
		tap(grid(main), 1);
		tap(grid(main), 1);
		assertFalse(students.getSelectionStatus(1));
		// btnQuanXuan toggles. The first press selects all three, and the selection args become
		// each id followed by a comma; the second press clears them to an empty string.
		main.findViewById(R.id.btnQuanXuan).performClick();
		assertEquals("11,12,13,", students.getSelectionArgs());
		main.findViewById(R.id.btnQuanXuan).performClick();
		assertEquals("", students.getSelectionArgs());

		tap(grid(main), 0);
		main.findViewById(R.id.btnQueDing).performClick();
		CZDANextActivity browse = next(main, CZDANextActivity.class);
		// With one student chosen, the album menu opens for that xsid and shows rl_03, the row
		// leading to the text album.
		assertEquals("11", browse.getIntent().getStringExtra("xsid"));
		assertEquals(View.VISIBLE, browse.findViewById(R.id.rl_03).getVisibility());

		// Student 0 is still selected, so tapping student 2 gives 11 and 13. With two students
		// rl_03 is hidden, and rl_00 publishes to both with flag 3.
		tap(grid(main), 2);
		main.findViewById(R.id.btnQueDing).performClick();
		CZDANextActivity publish = next(main, CZDANextActivity.class);
		assertEquals(View.GONE, publish.findViewById(R.id.rl_03).getVisibility());
		publish.findViewById(R.id.rl_00).performClick();
		PublishedActivity published = next(publish, PublishedActivity.class);
		assertEquals("11,13,", published.getIntent().getStringExtra("xsid"));
		assertEquals(3, published.getIntent().getIntExtra("flag", 0));
	}

	@Test
	public void browsesEachAlbumByDate() {
		CZDANextActivity albums = Robolectric.buildActivity(CZDANextActivity.class,
				new Intent().putExtra("xsid", "11").putExtra("isSC", true)).setup().get();
		int[] rowsOfAlbums = { R.id.rl_00, R.id.rl_01, R.id.rl_02 };
		// The three photo albums hold two dates, one date and none, with the newest date first.
		String[][] dates = { { "2026-12-08", "2026-12-01" }, { "2026-11-20" }, {} };
		for (int i = 0; i < rowsOfAlbums.length; i++) {
			albums.findViewById(rowsOfAlbums[i]).performClick();
			CZDAListActivity list = next(albums, CZDAListActivity.class);
			assertArrayEquals(dates[i], column(rows(list(list)), "date").toArray());
		}
		albums.findViewById(R.id.rl_03).performClick();
		next(albums, CZDATextListActivity.class);
	}

	@Test
	public void opensADatesPhotosAndOnePhotoFullSize() {
		CZDAListActivity list = (CZDAListActivity) album("11", 3).get();
		// rows waits for the adapter, so the tap below lands on loaded data.
		rows(list(list));
		tap(list(list), 1);
		CZDAGridActivity photos = next(list, CZDAGridActivity.class);
		assertEquals(Arrays.asList("搭积木", "画画"), column(rows(grid(photos)), "memo"));
		assertEquals("相册(2)", title(photos));
		tap(grid(photos), 1);
		ImagePagerActivity pager = next(photos, ImagePagerActivity.class);
		ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
		// The pager opens at the tapped position, 1. The memo is searched among all child pages,
		// because the pager may keep neighbouring pages as children.
		assertEquals(1, pages.getCurrentItem());
		boolean described = false;
		for (int i = 0; i < pages.getChildCount(); i++) {
			described |= "画画".equals(((TextView) pages.getChildAt(i).findViewById(R.id.tvNeiRong)).getText().toString());
		}
		assertTrue(described);
	}

	@Test
	public void deletesAPhoto() {
		CZDAGridActivity photos = Robolectric.buildActivity(CZDAGridActivity.class, new Intent().putExtra("xsid", "11")
				.putExtra("flag", 3).putExtra("date", "2026-12-01").putExtra("title", "精彩的瞬间")).setup().get();
		rows(grid(photos));
		// Deleting photo 0 of 2026-12-01 removes 搭积木, leaving only 画画 in the grid and one row for
		// that student and date on the server.
		longPressAndConfirm(grid(photos), 0);
		waitForToast("删除完成");
		assertEquals(Collections.singletonList("画画"), column(grid(photos).getAdapter(), "memo"));
		assertEquals(1, SchoolServer.select(server.albums, "xsid", "11", "date", "2026-12-01").size());
	}

	@Test
	public void addsAndDeletesTexts() {
		ActivityController<? extends Activity> texts = album("11", 4);
		CZDATextListActivity list = (CZDATextListActivity) texts.get();
		assertEquals(2, rows(list(list)).getCount());
		list.findViewById(R.id.btnQueDing).performClick();
		CZDATextUploadActivity upload = next(list, CZDATextUploadActivity.class);
		((EditText) upload.findViewById(R.id.etNeiRong)).setText("   ");
		// A text of only spaces counts as empty: no wait dialog appears, so nothing was sent.
		upload.findViewById(R.id.btnQueDing).performClick();
		assertNull("a wait dialog for a send", ShadowDialog.getLatestDialog());
		((EditText) upload.findViewById(R.id.etNeiRong)).setText("我喜欢小兔子。");
		upload.findViewById(R.id.btnQueDing).performClick();
		waitForToast("上传成功");
		assertTrue(upload.isFinishing());

		// Pausing and resuming makes the list load again, which picks up the text just uploaded.
		texts.pause().resume();
		waitFor("the new text", () -> column(list(list).getAdapter(), "content").contains("我喜欢小兔子。"));
		longPressAndConfirm(list(list), 0);
		waitForToast("删除完成");
		// The upload makes three texts. Deleting row 0 leaves two and removes 我长大了要当宇航员。, so the
		// new text is not in the first row.
		assertEquals(2, list(list).getAdapter().getCount());
		assertFalse(column(list(list).getAdapter(), "content").contains("我长大了要当宇航员。"));
	}

	@Test
	public void deletesAndTextsThatAreNotSentSaySo() {
		CZDAGridActivity photos = Robolectric.buildActivity(CZDAGridActivity.class, new Intent().putExtra("xsid", "11")
				.putExtra("flag", 3).putExtra("date", "2026-12-01").putExtra("title", "t")).setup().get();
		rows(grid(photos));
		CZDATextListActivity texts = (CZDATextListActivity) album("11", 4).get();
		rows(list(texts));
		// Both screens load their rows before URL_ROOT moves to the unreachable port, so only the
		// delete and upload requests fail. The finally block restores the server's address.
		URLTool.URL_ROOT = "http://127.0.0.1:1/jk/";
		try {
			longPressAndConfirm(grid(photos), 0);
			waitForToast("删除失败");
			// Resetting the toasts makes the second wait see a fresh 删除失败 rather than the first
			// one.
			ShadowToast.reset();
			longPressAndConfirm(list(texts), 0);
			waitForToast("删除失败");
			texts.findViewById(R.id.btnQueDing).performClick();
			CZDATextUploadActivity upload = next(texts, CZDATextUploadActivity.class);
			((EditText) upload.findViewById(R.id.etNeiRong)).setText("我喜欢小兔子。");
			upload.findViewById(R.id.btnQueDing).performClick();
			waitForToast("上传失败");
			// Unlike a successful upload, a failed one leaves the upload screen open.
			assertFalse(upload.isFinishing());
		} finally {
			URLTool.URL_ROOT = server.base + "jk/";
		}
	}

	/** The student's photos of today in that album, as the grid shows them, each served by the server. */
	private static List<String> photosOfToday(String xsid, byte[] served) throws Exception {
		CZDAGridActivity photos = Robolectric.buildActivity(CZDAGridActivity.class, new Intent().putExtra("xsid", xsid)
				.putExtra("flag", 3).putExtra("date", LocalDate.now().toString()).putExtra("title", "t")).setup().get();
		// Each thumbnail URL in s_img is fetched directly and must return exactly the bytes that
		// were published.
		for (String url : column(rows(grid(photos)), "s_img")) {
			try (InputStream in = new URL(url).openStream()) {
				assertArrayEquals(served, in.readAllBytes());
			}
		}
		return column(grid(photos).getAdapter(), "memo");
	}

	@Test
	public void publishesForOneStudentFromItsAlbum() throws Exception {
		ActivityController<? extends Activity> albumOf12 = album("12", 3);
		CZDAListActivity list = (CZDAListActivity) albumOf12.get();
		list.findViewById(R.id.btnQueDing).performClick();
		byte[] photo = publish(next(list, PublishedActivity.class), "今天学会了唱新歌");
		// Reloading the album after publishing must add today's date to its list.
		albumOf12.pause().resume();
		waitFor("today's date", () -> column(list(list).getAdapter(), "date").contains(LocalDate.now().toString()));
		assertEquals(Collections.singletonList("今天学会了唱新歌"), photosOfToday("12", photo));
	}

	@Test
	public void publishesForSeveralStudents() throws Exception {
		// Opens PublishedActivity with the extras the student picker gives for 11 and 13. The same
		// photo and text must then appear in each student's album for today.
		PublishedActivity published = Robolectric.buildActivity(PublishedActivity.class, new Intent().putExtra("xsid", "11,13,")
				.putExtra("flag", 3).putExtra("title", "精彩的瞬间").putExtra("type", 1).putExtra("imagePath", "")).setup().get();
		byte[] photo = publish(published, "一起去春游");
		assertEquals(Collections.singletonList("一起去春游"), photosOfToday("11", photo));
		assertEquals(Collections.singletonList("一起去春游"), photosOfToday("13", photo));
	}
}
