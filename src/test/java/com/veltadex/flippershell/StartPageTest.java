/*
 * Builds the main activity and checks its start list: three rows, each showing its label with a
 * left icon, and a click on each starting that entry's activity with the entry's name and XML file
 * passed as extras.
 */
package com.veltadex.flippershell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartPageTest extends AppTestCase {
	@Test
	public void showsEachEntryWithItsIconAndOpensItsPage() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listViewStartPage);
		assertEquals(3, list.getAdapter().getCount());

		// Each row lists the label, the activity class it opens and the file extra; both lists
		// open ItemListActivity with different files.
		String[][] expected = {
				{"All animals", ItemListActivity.class.getName(), "itemslistpage.xml"},
				{"Favorites", ItemListActivity.class.getName(), "favorites.xml"},
				{"Gallery", FlipperPageActivity.class.getName(), "flipperpage.xml"}};
		for (int i = 0; i < expected.length; i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			assertEquals(expected[i][0], row.getText().toString());
			// Index 0 of getCompoundDrawables is the left drawable, where each row's icon must be.
			assertNotNull(row.getCompoundDrawables()[0]);

			row.performClick();
			// The started intent is read right after each click, so it belongs to the row just
			// clicked.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(expected[i][1], next.getComponent().getClassName());
			assertEquals(expected[i][0], next.getStringExtra("name"));
			assertEquals(expected[i][2], next.getStringExtra("file"));
		}
	}
}
