package com.veltadex.flippershell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// Needs the stand-in server of stubs/server running (.ci/run starts it).
public class MorePageTest extends AppTestCase {
	static MoreActivity openMore() {
		FlipperPageActivity page = FlipperPageTest.openItem(0);
		return tap(page, page.findViewById(R.id.buttonRight), MoreActivity.class);
	}

	static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	static List<String> appNames(MoreActivity more) {
		List<String> names = new ArrayList<String>();
		for (AppInfo app : more.mAppsList)
			names.add(app.mAppName);
		return names;
	}

	// Opens the More page while the server can't be reached: its address goes through a closed proxy port.
	static MoreActivity openMoreWithServerDown() throws InterruptedException {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		System.setProperty("http.nonProxyHosts", "");
		try {
			MoreActivity more = openMore();
			Thread.sleep(200);	// lets the page's refresh reach the UI thread
			shadowOf(Looper.getMainLooper()).idle();
			return more;
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
	}

	@Test
	public void addToFavoritesToastsOnceAndTheFavoritesListShowsTheItem() {
		TableLayout table = (TableLayout) openMore().findViewById(R.id.tableLayoutMorePage);
		table.getChildAt(0).performClick();
		assertEquals(string("toast_add_to_favorites"), toastText());
		table.getChildAt(0).performClick();
		assertEquals(string("toast_alreay_a_favoite"), toastText());

		ListView lv = (ListView) startAt(1, ItemListActivity.class).findViewById(android.R.id.list);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Red Fox", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
	}

	@Test
	public void saveToPhotoLibraryCopiesTheItemImage() throws Exception {
		MoreActivity more = openMore();
		((TableLayout) more.findViewById(R.id.tableLayoutMorePage)).getChildAt(2).performClick();
		assertEquals(string("saved_to_library"), toastText());

		File saved = new File(Environment.getExternalStorageDirectory(), string("ServerDirectoryName") + "/redfox.png");
		InputStream asset = more.getAssets().open("Item Images/redfox.png");
		assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void recommendedAppsComeFromTheServerThenFromTheCacheElseTheBundledList() throws Exception {
		assertEquals(Arrays.asList("Pocket Notes", "Weather Glance"), appNames(openMoreWithServerDown()));

		final MoreActivity more = openMore();
		idleUntil(() -> more.mAppsList.size() == 3);
		assertEquals(Arrays.asList("Pocket Notes", "Weather Glance", "Chess Coach"), appNames(more));
		assertTrue(new File(more.getCacheDir(), "AppList.xml").exists());

		assertEquals(3, openMoreWithServerDown().mAppsList.size());
	}

	@Test
	public void appIconsAreFetchedAndCachedAndATapOpensTheLink() throws Exception {
		MoreActivity more = openMore();
		ListView lv = (ListView) more.findViewById(android.R.id.list);
		final TextView row = (TextView) lv.getAdapter().getView(1, null, lv);
		assertEquals("Weather Glance", row.getText().toString());
		idleUntil(() -> row.getCompoundDrawables()[0] != null);
		assertTrue(new File(more.getCacheDir(), "weather.png").exists());

		row.performClick();
		Intent view = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8765/FlipperShell/weather", view.getDataString());
	}
}
