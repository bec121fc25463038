package com.galdeto.jiaoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.jiaoshi.picupload.PublishedActivity;
import com.galdeto.jiaoshi.utils.URLTool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.SchoolServer;
import tech.fentalix.teacher.R;

/** Runs the app under Robolectric against the stand-in server, to which the setting points. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final SchoolServer server;

	static {
		try {
			server = new SchoolServer(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		server.start();
		System.setProperty(URLTool.SERVER_PROPERTY, server.base);
	}

	@Before
	public void seed() {
		server.seed();
		// MainActivity sets the image loader up before any module screen is opened.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
		}
	}

	/** Logs in through LoginImageActivity, as the login screen hands on, and gives its next screen's intent. */
	protected static Intent signIn(String account, String pwd) {
		Intent intent = new Intent().putExtra("username", account).putExtra("password", pwd).putExtra("isPassword", true);
		LoginImageActivity wait = Robolectric.buildActivity(LoginImageActivity.class, intent).setup().get();
		waitFor("the login's answer", wait::isFinishing);
		return shadowOf(wait).getNextStartedActivity();
	}

	/** Lets the main looper run, while the app's threads and the server work, until done holds. */
	protected static void waitFor(String what, BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == 1000) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps a row, as the list hands the tap on. */
	protected static void tap(AdapterView<?> list, int position) {
		list.performItemClick(null, position, position);
	}

	/** Long-presses a row and confirms the dialog that asks. */
	protected static void longPressAndConfirm(AdapterView<?> list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The list's rows once its adapter is set. */
	protected static Adapter rows(AdapterView<?> list) {
		waitFor("the rows", () -> list.getAdapter() != null);
		return list.getAdapter();
	}

	/** Waits until the list's last row is the footer that tells the end. */
	protected static void waitForEndFooter(ListView list) {
		waitFor("the end footer", () -> {
			View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
			return last instanceof TextView && ((TextView) last).getText().toString().equals("没有更多了");
		});
	}

	/** The given key of each row. */
	protected static List<String> column(Adapter rows, String key) {
		List<String> values = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			values.add(((Map<?, ?>) rows.getItem(i)).get(key).toString());
		}
		return values;
	}

	/** Picks a photo in the publish screen, writes the text and sends them. */
	protected static byte[] publish(PublishedActivity published, String text) throws Exception {
		File photo = File.createTempFile("photo", ".png");
		byte[] bytes = server.photos.values().iterator().next();
		Files.write(photo.toPath(), bytes);
		published.findViewById(R.id.btnTuPian).performClick();
		shadowOf(published).receiveResult(shadowOf(published).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		((EditText) published.findViewById(R.id.etNeiRong)).setText(text);
		published.findViewById(R.id.btnQueDing).performClick();
		waitForToast("上传成功");
		assertTrue(published.isFinishing());
		return bytes;
	}

	/** The screen that the given one started next, checked to be of the given class, set up. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
