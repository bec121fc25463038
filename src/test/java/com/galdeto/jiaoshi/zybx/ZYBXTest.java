/*
 * Covers the per-student form module: a grid for picking students, a paged history of one
 * student's forms, and the form itself. Student ids travel between the screens in the xsid extra;
 * several ids are joined, each followed by $. The helpers read the history through its wrapped
 * adapter, so the footer is not counted as a form.
 */
package com.galdeto.jiaoshi.zybx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.galdeto.jiaoshi.AppTestBase;
import com.galdeto.jiaoshi.utils.URLTool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.SchoolServer;
import tech.fentalix.teacher.R;

public class ZYBXTest extends AppTestBase {

	@Before
	public void signInWang() {
		signIn("wang", "123456");
	}

	private static ZYBXNextActivity history(String xsid) {
		// The history is built straight from an intent carrying one id, and the helper waits for
		// its first page.
		ZYBXNextActivity history = Robolectric.buildActivity(ZYBXNextActivity.class, new Intent().putExtra("xsid", xsid)).setup().get();
		rows((ListView) history.findViewById(R.id.listA));
		return history;
	}

	private static List<String> words(ZYBXNextActivity history) {
		ListView list = (ListView) history.findViewById(R.id.listA);
		return column(((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), "jy");
	}

	/** The list reports that its footer, right after the last row, shows and scrolling stopped. */
	private static void scrollToEnd(ZYBXNextActivity history) {
		ListView list = (ListView) history.findViewById(R.id.listA);
		int shown = words(history).size();
		// One item beyond the forms is the footer, so the reported visible range covers the whole
		// list.
		history.onScroll(list, 0, shown + 1, shown + 1);
		history.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void choosesStudents() {
		ZYBXMainActivity main = Robolectric.setupActivity(ZYBXMainActivity.class);
		GridView grid = (GridView) main.findViewById(R.id.mGridView);
		ZYBXMainAdapter students = (ZYBXMainAdapter) rows(grid);
		main.findViewById(R.id.btnQueDing).performClick();
		// Confirming with no student ticked only shows a toast.
		assertEquals("您还没有选择学生呢", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.btnQuanXuan).performClick();
		// Select-all gives every id, each followed by $.
		assertEquals("11$12$13$", students.getSelectionArgs());
		main.findViewById(R.id.btnQueDing).performClick();
		// With several students ticked, the confirm opens the upload form for all of them.
		assertEquals("11$12$13$", next(main, ZYBXUploadActivity.class).getIntent().getStringExtra("xsid"));
		main.findViewById(R.id.btnQuanXuan).performClick();
		assertEquals("", students.getSelectionArgs());
		tap(grid, 1);
		main.findViewById(R.id.btnQueDing).performClick();
		// With a single student ticked, the confirm opens that student's history instead, and the
		// id carries no $.
		assertEquals("12", next(main, ZYBXNextActivity.class).getIntent().getStringExtra("xsid"));
	}

	@Test
	public void studentsThatDoNotLoadLeaveNothingToChoose() {
		URLTool.URL_ROOT = "http://127.0.0.1:1/jk/";
		try {
			ZYBXMainActivity main = Robolectric.setupActivity(ZYBXMainActivity.class);
			main.findViewById(R.id.btnQueDing).performClick();
			assertEquals("您还没有选择学生呢", ShadowToast.getTextOfLatestToast());
			// The confirm is tried before the load fails. Once the failure toast shows, select-all
			// is disabled because there is nothing to select.
			waitFor("the failure", () -> ShadowToast.showedToast("网络访问失败"));
			assertFalse(main.findViewById(R.id.btnQuanXuan).isEnabled());
		} finally {
			URLTool.URL_ROOT = server.base + "jk/";
		}
	}

	@Test
	public void historyLoadsPageAfterPageUntilTheEnd() {
		ZYBXNextActivity history = history("11");
		assertEquals(Arrays.asList("第7天表现很好", "第6天表现很好", "第5天表现很好", "第4天表现很好", "第3天表现很好"), words(history));
		scrollToEnd(history);
		// The first page holds five forms and the second adds two, 7 in all; a third scroll only
		// brings the end footer.
		waitFor("the second page", () -> words(history).size() == 7);
		scrollToEnd(history);
		waitForEndFooter((ListView) history.findViewById(R.id.listA));
		assertEquals("第1天表现很好", words(history).get(6));
		history.findViewById(R.id.btnQueDing).performClick();
		// The history's button opens the form for the same student.
		assertEquals("11", next(history, ZYBXUploadActivity.class).getIntent().getStringExtra("xsid"));
	}

	@Test
	public void sendsTheFormForEachStudent() {
		// The xsid value 12$13$ saves one form for each of the two students.
		ZYBXUploadActivity form = Robolectric.buildActivity(ZYBXUploadActivity.class, new Intent().putExtra("xsid", "12$13$"))
				.setup().get();
		((RadioButton) form.findViewById(R.id.rdbtnZYBX_02)).setChecked(true);
		((RadioButton) form.findViewById(R.id.rdbtnJLX_03)).setChecked(true);
		((CheckBox) form.findViewById(R.id.cbbtnXXTC_01)).setChecked(true);
		((CheckBox) form.findViewById(R.id.cbbtnXXTC_03)).setChecked(true);
		((CheckBox) form.findViewById(R.id.cbZZQK_04)).setChecked(true);
		((EditText) form.findViewById(R.id.etXXTC)).setText("下棋");
		((EditText) form.findViewById(R.id.etJinCan)).setText("吃得很好");
		((EditText) form.findViewById(R.id.etJSJY)).setText("多和小朋友交流");
		form.findViewById(R.id.btnQueDing).performClick();
		waitForToast("保存成功");
		waitFor("the form to close", form::isFinishing);
		for (String xsid : new String[] { "12", "13" }) {
			Map<String, Object> sent = SchoolServer.select(server.forms, "xsid", xsid).get(0);
			// The fields are read in the order r1, r2, r4, r3, r3_1, r5, r7, r9, jy. The second
			// radio of its group gives r1 the value 2, and the third gives r5 the value 3. Each
			// checkbox group becomes one digit and $ per box: boxes 1 and 3 of five give
			// 1$0$1$0$0$, and box 4 of four gives 0$0$0$1$. r2 and r4 are stored empty.
			assertEquals("2|||1$0$1$0$0$|下棋|3|吃得很好|0$0$0$1$|多和小朋友交流", String.join("|", sent.get("r1").toString(),
					sent.get("r2").toString(), sent.get("r4").toString(), sent.get("r3").toString(), sent.get("r3_1").toString(),
					sent.get("r5").toString(), sent.get("r7").toString(), sent.get("r9").toString(), sent.get("jy").toString()));
			// Each student's history then lists only the teacher's words from this form.
			assertEquals(Arrays.asList("多和小朋友交流"), words(history(xsid)));
		}
	}
}
