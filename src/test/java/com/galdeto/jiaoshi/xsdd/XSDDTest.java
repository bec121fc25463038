/*
 * Tests the attendance grid: a tap toggles one student and the select-all button toggles the whole
 * class. Both change the three counts shown, and the confirm button saves the ticks to the server.
 */
package com.galdeto.jiaoshi.xsdd;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.galdeto.jiaoshi.AppTestBase;
import com.galdeto.jiaoshi.utils.URLTool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import tech.fentalix.teacher.R;

public class XSDDTest extends AppTestBase {
	private XSDDMainActivity screen;
	private XSDDMainAdapter students;

	@Before
	public void open() {
		signIn("wang", "123456");
		screen = Robolectric.setupActivity(XSDDMainActivity.class);
		// The test calls this method again to reopen the screen, which reloads the ticks from the
		// server.
		students = (XSDDMainAdapter) rows(grid());
	}

	private GridView grid() {
		return (GridView) screen.findViewById(R.id.mGridView);
	}

	/** 应到, 已到 and 未到, and the ticks. */
	private String shown() {
		StringBuilder ticks = new StringBuilder();
		for (int i = 0; i < students.getCount(); i++) {
			ticks.append(students.getSelectionStatus(i) ? 'x' : '-');
		}
		int[] counts = { R.id.tvYingDao, R.id.tvYiDao, R.id.tvWeiDao };
		for (int id : counts) {
			ticks.append(' ').append(((TextView) screen.findViewById(id)).getText());
		}
		return ticks.toString();
	}

	@Test
	public void countsTicksAndSavesThem() {
		// The seed marks the first of the three students as present.
		assertEquals("x-- 3 1 2", shown());
		tap(grid(), 1);
		assertEquals("xx- 3 2 1", shown());
		screen.findViewById(R.id.btnQuanXuan).performClick();
		assertEquals("xxx 3 3 0", shown());
		// Pressing select-all while every student is ticked clears all of them.
		screen.findViewById(R.id.btnQuanXuan).performClick();
		assertEquals("--- 3 0 3", shown());
		tap(grid(), 0);
		tap(grid(), 2);
		screen.findViewById(R.id.btnQueDing).performClick();
		waitForToast("保存成功");
		waitFor("the screen to close", screen::isFinishing);
		open();
		// The reopened screen shows the two ticks that were saved.
		assertEquals("x-x 3 2 1", shown());
	}

	@Test
	public void serverThatDoesNotAnswer() {
		String root = URLTool.URL_ROOT;
		URLTool.URL_ROOT = "http://127.0.0.1:1/jk/";
		try {
			screen = Robolectric.setupActivity(XSDDMainActivity.class);
			waitForToast("网络访问失败");
			screen.findViewById(R.id.btnQuanXuan).performClick();
			// With no students loaded, select-all leaves the arrived count at 0.
			assertEquals("0", ((TextView) screen.findViewById(R.id.tvYiDao)).getText().toString());
		} finally {
			// The saved root is restored for the tests that follow.
			URLTool.URL_ROOT = root;
		}
	}
}
