/*
 * Checks two parent-facing lists that a teacher reads: requests, which can be answered through a
 * dialog, and suggestions, which are only listed. Each test starts signed in, and the rows are
 * matched against the server's seeded data in the order it returns them.
 */
package com.galdeto.jiaoshi.jzzt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.jiaoshi.AppTestBase;
import com.galdeto.jiaoshi.jzjy.JZJYMainActivity;
import com.galdeto.jiaoshi.utils.URLTool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import tech.fentalix.teacher.R;

/** Parents' requests (JZZT) and suggestions (JZJY). */
public class ParentsTest extends AppTestBase {

	@Before
	public void signInWang() {
		signIn("wang", "123456");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the row, writes the reply and sends it. */
	private static EditText reply(ListView list, String text) {
		// Tapping a row opens an input dialog whose view is the EditText itself. Idling the main
		// looper afterwards runs the work and toasts the click posted.
		tap(list, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		input.setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return input;
	}

	@Test
	public void listsRequestsAndTakesAReply() {
		JZZTMainActivity screen = Robolectric.setupActivity(JZZTMainActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.mListView);
		ListAdapter rows = (ListAdapter) rows(list);
		View first = rows.getView(0, null, list), second = rows.getView(1, null, list);
		assertEquals("张小明|2026-12-16|未读|孩子今天有点咳嗽，请让他多喝水。", String.join("|", text(first, R.id.tvXingMing),
				text(first, R.id.tvShiJian), text(first, R.id.tvYiDu), text(first, R.id.tvNeiRong)));
		// An unanswered request hides its reply block; the answered one shows its read state and
		// its reply.
		assertEquals(View.GONE, first.findViewById(R.id.llReply).getVisibility());
		assertEquals("已读", text(second, R.id.tvYiDu));
		assertEquals("好的", text(second, R.id.tvHuiFu));

		// A reply of only spaces counts as empty, so nothing is sent.
		reply(list, "  ");
		assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());
		char[] long_ = new char[301];
		Arrays.fill(long_, '好');
		// A 301-character reply comes back as 300: the input keeps the first 300 and a toast
		// warns, yet the shortened reply is still sent and succeeds.
		assertEquals(300, reply(list, new String(long_)).length());
		assertTrue(ShadowToast.showedToast("内容最多为300个字符"));
		waitForToast("回复成功");
		reply(list, "已记录，会多给他喝水");
		// The row is fetched from the adapter again because the answered request is redrawn with
		// its reply.
		waitFor("the reply under its request", () -> "已记录，会多给他喝水".equals(
				text(list.getAdapter().getView(0, null, list), R.id.tvHuiFu)));
	}

	@Test
	public void aReplyThatIsNotSentIsNotCalledSent() {
		ListView list = (ListView) Robolectric.setupActivity(JZZTMainActivity.class).findViewById(R.id.mListView);
		rows(list);
		// The root changes only after the list has loaded, so only the reply hits the closed local
		// port. The finally block restores this shared static field, because otherwise later tests
		// would fail too.
		URLTool.URL_ROOT = "http://127.0.0.1:1/jk/";
		try {
			reply(list, "已记录");
			waitForToast("网络访问失败");
		} finally {
			URLTool.URL_ROOT = server.base + "jk/";
		}
	}

	@Test
	public void listsSuggestions() {
		JZJYMainActivity screen = Robolectric.setupActivity(JZJYMainActivity.class);
		ListAdapter rows = (ListAdapter) rows((ListView) screen.findViewById(R.id.mListView));
		assertEquals(Arrays.asList("张小明", "陈小刚"), column(rows, "xsname"));
		// Suggestions are listed in the server's order with the student's name and the text.
		assertEquals(Arrays.asList("希望多组织户外活动。", "午饭可以多些蔬菜。"), column(rows, "content"));
	}
}
