package com.veltadex.flippershell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Starts each test from a fresh app: the singletons that live across tests are dropped.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * These statics outlive a test in the same process; without this one test's favorites or page
	 * settings would reach the next.
	 */
	@Before
	public void resetApp() {
		ItemManager.sItemManager = null;
		FlipperPageParser.sFlipperPageParser = null;
	}

	// Starts the app and taps the start page entry at that position.
	static <T extends Activity> T startAt(int entry, Class<T> type) {
		// setup takes the activity through create, start and resume.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listViewStartPage);
		return tap(main, list.getAdapter().getView(entry, null, list), type);
	}

	// Taps the view and starts the activity that this started, as Android would.
	static <T extends Activity> T tap(Activity from, View view, Class<T> type) {
		view.performClick();
		// Robolectric records the started intent instead of launching it; the target is then built
		// from that intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	// Waits for the app's background threads to hand their work to the UI thread, then runs it.
	static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// At most 400 waits of 25 ms, about ten seconds, before the final assert fails.
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(25);
			// Runs whatever the background threads have posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
		org.junit.Assert.assertTrue(done.call());
	}

	static String string(String name) {
		android.content.Context c = RuntimeEnvironment.getApplication();
		return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
	}
}
