package com.veltadex.flippershell;

import java.util.ArrayList;

// The settings of a page file and its list of items. Margins and heights are in dp.
public class ItemPage {
	/**
	 * Each String is null and each int 0 when its attribute is absent or the file can't be read.
	 */
	public String mAction;
	public String mBackgroundImage;
	public String mBackSideBackgroundImage;
	public String mListBackgroundImage;
	public String mTextColor;
	/**
	 * Used unchanged as a TextView text size.
	 */
	public int mFontsize;
	public int mHeightofItems;
	public int mMarginLeft;
	public int mMarginTop;
	public int mMarginRight;
	public int mMarginBottom;
	public int mText1LeftMargin;
	public int mText1TopMargin;
	public int mText2LeftMargin;
	public int mText2TopMargin;

	public ArrayList<FlipperItem> mItems = new ArrayList<FlipperItem>();
	public ArrayList<String> mListItems = new ArrayList<String>();	// names of mItems, in the same order
}
