/*
 * Robolectric tests of the two name lists behind the start page: the list of all items, and the
 * favorites list, whose long press asks before removing an item.
 */
package com.veltadex.flippershell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ItemListTest extends AppTestCase {
	@Test
	public void allItemsListShowsEveryNameAndOpensTheTappedItem() {
		ItemListActivity list = startAt(0, ItemListActivity.class);
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		assertEquals("All animals", ((TextView) list.findViewById(R.id.textViewTitle)).getText().toString());
		// All three items of the assets are listed.
		assertEquals(3, lv.getAdapter().getCount());

		FlipperPageActivity page = tap(list, lv.getAdapter().getView(1, null, lv), FlipperPageActivity.class);
		assertEquals("Barn Owl", page.getIntent().getStringExtra("itemName"));
	}

	@Test
	public void favoritesListOpensAFavoriteAndRemovesItOnlyAfterYes() {
		// Favorites are added before the list opens and show in the order added, so Sea Otter is
		// row 0.
		ItemManager.GetItemManager(RuntimeEnvironment.getApplication()).AddToFavorites("Sea Otter");
		ItemManager.GetItemManager(RuntimeEnvironment.getApplication()).AddToFavorites("Red Fox");
		ItemListActivity list = startAt(1, ItemListActivity.class);
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		assertEquals(2, lv.getAdapter().getCount());
		TextView row = (TextView) lv.getAdapter().getView(0, null, lv);
		assertEquals("Sea Otter", row.getText().toString());

		row.performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(string("no"), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Answering no must leave both favorites in place.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs any work the dialog queued before the count is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, lv.getAdapter().getCount());

		row.performLongClick();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// After yes the row goes from the list and, as checked below, from the saved favorites.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Red Fox", ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());
		assertFalse(list.getSharedPreferences("favorites", 0).contains("Sea Otter"));

		// Row 0 now shows Red Fox, and the tap opens that name because the row's position is read
		// from its tag.
		FlipperPageActivity page = tap(list, lv.getAdapter().getView(0, null, lv), FlipperPageActivity.class);
		assertEquals("Red Fox", page.getIntent().getStringExtra("itemName"));
	}
}
