/*
 * Robolectric tests of the More page opened from Red Fox's flipper page: the table rows that add
 * the item to favorites and save its image, and the list of recommended apps. That list shows the
 * bundled apps at once and is replaced by the server's list, or by the copy cached from an earlier
 * download when the server can't be reached; icons are downloaded and cached too.
 */
package com.veltadex.flippershell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// Needs the stand-in server of stubs/server running (.ci/run starts it).
public class MorePageTest extends AppTestCase {
	static MoreActivity openMore() {
		FlipperPageActivity page = FlipperPageTest.openItem(0);
		return tap(page, page.findViewById(R.id.buttonRight), MoreActivity.class);
	}

	static String toastText() {
		// Reads the text of the newest toast, whose view is taken to be a TextView.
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
		return openMoreThroughProxy(9);
	}

	// Opens the More page while java.net traffic goes through a proxy at that port of this machine.
	static MoreActivity openMoreThroughProxy(int port) throws InterruptedException {
		System.setProperty("http.proxyHost", "127.0.0.1");
		// These properties steer the HTTP connections java.net opens in this process, the page's
		// download thread included.
		System.setProperty("http.proxyPort", "" + port);
		System.setProperty("http.nonProxyHosts", "");
		try {
			MoreActivity more = openMore();
			Thread.sleep(200);	// lets the page's refresh reach the UI thread
			shadowOf(Looper.getMainLooper()).idle();
			return more;
		} finally {
			// Cleared even when opening fails, so later tests reach the server directly.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
	}

	@Test
	public void addToFavoritesToastsOnceAndTheFavoritesListShowsTheItem() {
		TableLayout table = (TableLayout) openMore().findViewById(R.id.tableLayoutMorePage);
		// Row 0 of the table adds the shown item to favorites; a second tap toasts that it already
		// is one.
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

		// The copy goes to a folder on external storage named by the ServerDirectoryName string
		// and must match the asset byte for byte.
		File saved = new File(Environment.getExternalStorageDirectory(), string("ServerDirectoryName") + "/redfox.png");
		InputStream asset = more.getAssets().open("Item Images/redfox.png");
		assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void saveToPhotoLibraryToastsTheFailureWhenItsFolderCantBeMade() throws Exception {
		MoreActivity more = openMore();
		// A plain file at the folder's path keeps the folder from being made.
		assertTrue(new File(Environment.getExternalStorageDirectory(), string("ServerDirectoryName")).createNewFile());
		((TableLayout) more.findViewById(R.id.tableLayoutMorePage)).getChildAt(2).performClick();
		assertEquals(string("save_to_library_failed"), toastText());
	}

	@Test
	public void thePageOpensWhileTheAppListDownloadWaitsForTheServer() throws Exception {
		// A server that never answers, and goes away after ten seconds
		final ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Timer(true).schedule(new TimerTask() {
			public void run() {
				try {
					silent.close();
				} catch (IOException e) {
				}
			}
		}, 10000);
		MoreActivity more = openMoreThroughProxy(silent.getLocalPort());
		// The page has opened and shows the two bundled apps while the download still waits.
		assertFalse(silent.isClosed());
		assertEquals(Arrays.asList("Pocket Notes", "Weather Glance"), appNames(more));
		silent.close();
	}

	@Test
	public void recommendedAppsComeFromTheServerThenFromTheCacheElseTheBundledList() throws Exception {
		assertEquals(Arrays.asList("Pocket Notes", "Weather Glance"), appNames(openMoreWithServerDown()));

		final MoreActivity more = openMore();
		idleUntil(() -> more.mAppsList.size() == 3);
		assertEquals(Arrays.asList("Pocket Notes", "Weather Glance", "Chess Coach"), appNames(more));
		// The downloaded list is also kept in the cache directory, which the next call reads once
		// the server is down again.
		assertTrue(new File(more.getCacheDir(), "AppList.xml").exists());

		assertEquals(3, openMoreWithServerDown().mAppsList.size());
	}

	@Test
	public void appIconsAreFetchedAndCachedAndATapOpensTheLink() throws Exception {
		MoreActivity more = openMore();
		ListView lv = (ListView) more.findViewById(android.R.id.list);
		final TextView row = (TextView) lv.getAdapter().getView(1, null, lv);
		assertEquals("Weather Glance", row.getText().toString());
		// The icon arrives from a background download and is then kept in the cache under its file
		// name.
		idleUntil(() -> row.getCompoundDrawables()[0] != null);
		assertTrue(new File(more.getCacheDir(), "weather.png").exists());

		row.performClick();
		Intent view = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost:8765/FlipperShell/weather", view.getDataString());
	}

	@Test
	public void aLateIconDownloadLeavesARowThatShowsAnotherAppAlone() throws Exception {
		final MoreActivity more = openMore();
		final ListView lv = (ListView) more.findViewById(android.R.id.list);
		idleUntil(() -> more.mAppsList.size() == 3 && lv.getChildCount() == 3
				&& ((TextView) lv.getChildAt(0)).getCompoundDrawables()[0] != null
				&& ((TextView) lv.getChildAt(1)).getCompoundDrawables()[0] != null
				&& ((TextView) lv.getChildAt(2)).getCompoundDrawables()[0] != null);

		// Deleting the cached icon makes the next Weather Glance row download it again.
		assertTrue(new File(more.getCacheDir(), "weather.png").delete());
		TextView row = (TextView) lv.getAdapter().getView(1, null, lv);
		// The same row is then reused for Pocket Notes, whose icon is still cached and set at once
		// while the weather download runs.
		lv.getAdapter().getView(0, row, lv);
		Drawable notes = row.getCompoundDrawables()[0];
		assertNotNull(notes);
		for (int i = 0; i < 400 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(25);	// until the weather icon's download hands its result to the UI thread
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Pocket Notes", row.getText().toString());
		// The late weather icon must not replace the icon of the app the row now shows.
		assertSame(notes, row.getCompoundDrawables()[0]);
	}
}
