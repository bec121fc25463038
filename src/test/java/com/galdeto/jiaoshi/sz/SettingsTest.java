/*
 * Covers the settings screen and the three screens it opens: password change, the about text and a
 * four-page help pager. Each test runs signed in as the account that the password form fills in.
 * The password test leaves the account with a new password, so it relies on the server being
 * reseeded before each test.
 */
package com.galdeto.jiaoshi.sz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.jiaoshi.AppTestBase;
import com.galdeto.jiaoshi.LoginActivity;
import com.galdeto.jiaoshi.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import tech.fentalix.teacher.R;

public class SettingsTest extends AppTestBase {

	@Before
	public void signInWang() {
		signIn("wang", "123456");
	}

	@Test
	public void opensTheThreeSettingsScreens() {
		SZMainActivity settings = Robolectric.setupActivity(SZMainActivity.class);
		settings.findViewById(R.id.tvXGMM).performClick();
		// getNextStartedActivity takes the started intent off the queue, so each check sees only
		// the screen its own tap started.
		assertEquals(PWDChangeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.tvGYWM).performClick();
		assertEquals(DesprictionActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.tvBangZhu).performClick();
		assertEquals(ViewPagerActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void changesThePasswordAfterItsChecks() {
		PWDChangeActivity change = Robolectric.setupActivity(PWDChangeActivity.class);
		assertEquals("wang", ((EditText) change.findViewById(R.id.et_01)).getText().toString());
		// Each row holds the old password, the new one, the repeat and the toast expected. The
		// rows run from the checks made on the form, to the wrong old password the server rejects,
		// and end with the change that succeeds. The last password contains &, a space and +, so
		// the final login works only if it reached the server intact.
		String[][] tries = { { "", "abc", "abc", "请输入原密码" }, { "123456", "", "abc", "密码不能为空" },
				{ "123456", "abc", "abd", "两次输入的新密码不一致" }, { "111111", "abc", "abc", "原密码不正确，请重新输入" },
				{ "123456", "a&b +1", "a&b +1", "修改成功" } };
		for (String[] attempt : tries) {
			((EditText) change.findViewById(R.id.et_02)).setText(attempt[0]);
			((EditText) change.findViewById(R.id.et_03)).setText(attempt[1]);
			((EditText) change.findViewById(R.id.et_04)).setText(attempt[2]);
			change.findViewById(R.id.btnQueDing).performClick();
			waitForToast(attempt[3]);
		}
		// Only the successful try closes the form.
		assertTrue(change.isFinishing());
		// After the change, the old password leads back to the login screen and the new one leads
		// to the main screen.
		assertEquals(LoginActivity.class.getName(), signIn("wang", "123456").getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), signIn("wang", "a&b +1").getComponent().getClassName());
	}

	@Test
	public void aboutUsShowsTheServersText() {
		DesprictionActivity about = Robolectric.setupActivity(DesprictionActivity.class);
		TextView content = (TextView) about.findViewById(R.id.tvNeiRong);
		// The text comes from the server, so the test waits until it matches.
		waitFor("the text", () -> content.getText().toString().equals(server.about));
	}

	@Test
	public void helpShowsFourPagesAndItsLastButtonCloses() {
		ViewPagerActivity help = Robolectric.setupActivity(ViewPagerActivity.class);
		ViewPager pager = (ViewPager) help.findViewById(R.id.helperviewpager);
		String[] images = { "help_01", "help_02", "help_03", "help_04" };
		// These raw resource ids are asserted below to name the four help images, in order.
		int[] ids = { 2130837691, 2130837697, 2130837698, 2130837696 };
		int[] flags = { R.id.ivImageFlag1, R.id.ivImageFlag2, R.id.ivImageFlag3, R.id.ivImageFlag4 };
		assertEquals(4, pager.getAdapter().getCount());
		View page = null;
		for (int i = 0; i < 4; i++) {
			assertEquals(images[i], help.getResources().getResourceEntryName(ids[i]));
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < pager.getChildCount(); c++) {
				// With smooth scrolling off, the page shown is the child whose left edge equals
				// the pager's scroll offset.
				if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
					page = pager.getChildAt(c);
				}
			}
			ImageView image = (ImageView) page.findViewById(R.id.ivImage);
			// The page's image is set only after the page is laid out, so the test waits for it.
			waitFor("page " + (i + 1) + "'s image", () -> image.getDrawable() != null);
			for (int f = 0; f < 4; f++) {
				// Only the current page's indicator uses the focused drawable; the other three use
				// the plain one.
				assertEquals(f == i ? R.drawable.help_flag_focused : R.drawable.help_flag,
						shadowOf(page.findViewById(flags[f]).getBackground()).getCreatedFromResId());
			}
			// The close button shows only on the fourth page and is INVISIBLE, not GONE, on the
			// others.
			assertEquals(i == 3 ? View.VISIBLE : View.INVISIBLE, page.findViewById(R.id.ivImageBtn).getVisibility());
		}
		// page still holds the fourth page from the last pass of the loop.
		page.findViewById(R.id.ivImageBtn).performClick();
		assertTrue(help.isFinishing());
	}
}
