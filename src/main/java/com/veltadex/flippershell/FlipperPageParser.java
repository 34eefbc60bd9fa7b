package com.veltadex.flippershell;

import android.content.Context;

// Holds the settings of the flipper page, read once from flipperpage.xml.
public class FlipperPageParser {
	public ItemPage mItemPage;

	/**
	 * AppTestCase sets this to null before each test to force a fresh read.
	 */
	public static FlipperPageParser sFlipperPageParser;

	private FlipperPageParser(Context context) {
		mItemPage = LRParser.GetStartPageParser(context).Parse("flipperpage.xml");
	}

	// return a singleton instance
	public static FlipperPageParser GetFlipperPageParser(Context c) {
		// Once the instance exists, the context passed on later calls is ignored.
		if (sFlipperPageParser == null)
			sFlipperPageParser = new FlipperPageParser(c);
		return sFlipperPageParser;
	}
}
