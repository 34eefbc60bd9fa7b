/*
 * Robolectric tests of the flipper page, reached as a user would reach it: through the start page
 * and the all-items list, whose items in order are Red Fox, Barn Owl and Sea Otter. They check
 * which gallery page opens, what an item page shows, the animated flip to the backside, the Random
 * action and the side buttons.
 */
package com.veltadex.flippershell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FlipperPageTest extends AppTestCase {
	// Opens the flipper page from the all-items list at the item in that position.
	static FlipperPageActivity openItem(int position) {
		// Start page entry 0 leads to the list of all items.
		ItemListActivity list = startAt(0, ItemListActivity.class);
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		return tap(list, lv.getAdapter().getView(position, null, lv), FlipperPageActivity.class);
	}

	static Gallery gallery(FlipperPageActivity page) {
		return (Gallery) page.findViewById(R.id.galleryItemImages);
	}

	@Test
	public void opensAtTheItemNameExtraWithItsImageNameAndDescription() {
		FlipperPageActivity page = openItem(1);
		Gallery gallery = gallery(page);
		// The gallery starts at the position of the tapped item.
		assertEquals(1, gallery.getSelectedItemPosition());

		View item = gallery.getAdapter().getView(1, null, gallery);
		assertEquals("Barn Owl", ((TextView) item.findViewById(R.id.textViewItemName)).getText().toString());
		assertTrue(((TextView) item.findViewById(R.id.textViewItemDescription)).getText().toString().startsWith("A pale owl"));
		ImageView image = (ImageView) item.findViewById(R.id.imageViewItemImage);
		assertNotNull(image.getDrawable());
		// 120x160 scaled to the screen's width
		assertEquals(page.getResources().getDisplayMetrics().widthPixels * 160 / 120, image.getLayoutParams().height);
	}

	@Test
	public void anItemWhoseImageIsMissingShowsNoImageOnARecycledPage() {
		// The change is made to the shared ItemManager before the page opens; AppTestCase drops
		// that singleton before the next test, so it doesn't carry over.
		ItemManager.GetItemManager(RuntimeEnvironment.getApplication()).mItemList.get(1).mImage = "missing.png";
		FlipperPageActivity page = openItem(1);
		Gallery gallery = gallery(page);
		// Passing Red Fox's page as the view to reuse checks that a missing image clears the
		// bitmap left from the earlier item rather than keeping it.
		View item = gallery.getAdapter().getView(1, gallery.getAdapter().getView(0, null, gallery), gallery);
		assertEquals("Barn Owl", ((TextView) item.findViewById(R.id.textViewItemName)).getText().toString());
		ImageView image = (ImageView) item.findViewById(R.id.imageViewItemImage);
		assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void opensAtTheLastItemSeenElseAtTheFirst() {
		// Start page entry 2 opens the flipper page directly, with no itemName extra.
		FlipperPageActivity page = startAt(2, FlipperPageActivity.class);
		assertEquals(0, gallery(page).getSelectedItemPosition());

		gallery(page).setSelection(2);
		// Running the queued callbacks lets the new selection reach the page before it is opened
		// again.
		shadowOf(Looper.getMainLooper()).idle();
		page = startAt(2, FlipperPageActivity.class);
		assertEquals(2, gallery(page).getSelectedItemPosition());
	}

	@Test
	public void centerButtonFlipsToTheBacksideAndBack() throws Exception {
		FlipperPageActivity page = openItem(0);
		final Button center = (Button) page.findViewById(R.id.buttonCenter);
		View cover = page.findViewById(R.id.relativeLayoutCoverScreen);
		View backside = page.findViewById(R.id.relativeLayoutInstructionScreen);

		center.performClick();
		// The button stays disabled for as long as the flip runs.
		assertFalse(center.isEnabled());
		assertEquals(string("flip_backside"), center.getText().toString());
		assertEquals("file:///android_asset/Item Html/redfox.html",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.webViewInstructions)).getLastLoadedUrl());
		// The flip ends on a background thread that posts its completion to the main looper, which
		// idleUntil keeps running until the button is enabled again.
		idleUntil(center::isEnabled);
		assertEquals(View.VISIBLE, backside.getVisibility());
		assertEquals(View.INVISIBLE, cover.getVisibility());

		center.performClick();
		assertFalse(center.isEnabled());
		idleUntil(center::isEnabled);
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertEquals(View.INVISIBLE, backside.getVisibility());
		assertEquals(string("centerButton"), center.getText().toString());
	}

	@Test
	public void withActionRandomTheCenterButtonJumpsToARandomItem() {
		// Set on the cached flipper page settings, which the page opened next reads from this same
		// singleton.
		FlipperPageParser.GetFlipperPageParser(RuntimeEnvironment.getApplication()).mItemPage.mAction = "Random";
		FlipperPageActivity page = openItem(0);
		Button center = (Button) page.findViewById(R.id.buttonCenter);

		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 40; i++) {
			center.performClick();
			seen.add(gallery(page).getSelectedItemPosition());
		}
		// Forty taps leave room for each of the three items to come up at least once.
		assertEquals(3, seen.size());
		// A random jump doesn't turn the item to its backside.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.relativeLayoutInstructionScreen).getVisibility());
	}

	@Test
	public void sideButtonsOpenShareAndMoreForTheItemShown() {
		FlipperPageActivity page = openItem(2);
		ShareActivity share = tap(page, page.findViewById(R.id.buttonLeft), ShareActivity.class);
		assertEquals("Sea Otter", share.mItem.mName);
		MoreActivity more = tap(page, page.findViewById(R.id.buttonRight), MoreActivity.class);
		assertEquals("Sea Otter", more.getIntent().getStringExtra("itemName"));
	}
}
