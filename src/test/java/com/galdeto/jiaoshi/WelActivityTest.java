package com.galdeto.jiaoshi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class WelActivityTest extends AppTestBase {

	@Test
	public void withoutSavedAccountOpensLogin() {
		WelActivity wel = Robolectric.setupActivity(WelActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		next(wel, LoginActivity.class);
		assertTrue(wel.isFinishing());
	}
}
