/*
 * Checks the splash screen after two seconds of looper time. With no saved account it opens
 * LoginActivity. When an earlier signIn saved one, it logs in by itself and opens MainActivity
 * with all ten functions. In both cases it finishes.
 */
package com.galdeto.jiaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import tech.fentalix.teacher.R;

public class WelActivityTest extends AppTestBase {

	@Test
	public void withoutSavedAccountOpensLogin() {
		WelActivity wel = Robolectric.setupActivity(WelActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		next(wel, LoginActivity.class);
		assertTrue(wel.isFinishing());
	}

	@Test
	public void withSavedAccountLogsInByItself() {
		signIn("wang", "123456"); // an earlier login saved the account
		WelActivity wel = Robolectric.setupActivity(WelActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The automatic login waits on a network answer, so real waiting follows the two seconds
		// of looper time.
		waitFor("the login's answer", wel::isFinishing);
		MainActivity main = next(wel, MainActivity.class);
		assertEquals(10, ((GridView) main.findViewById(R.id.mGridView)).getAdapter().getCount());
	}
}
