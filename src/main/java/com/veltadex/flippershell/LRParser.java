/*
 * Turns a page file from the assets into an ItemPage: root attributes fill the page settings, and
 * every <item> element below the root, at any depth, becomes a FlipperItem whose name also goes to
 * mListItems in the same order. An absent text attribute gives null and an absent number 0.
 */
package com.veltadex.flippershell;

import android.content.Context;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Reads a page file of the assets (startpage.xml, itemslistpage.xml, flipperpage.xml, items.xml):
// the attributes of its root element are the page's settings, each <item> element one entry.
public class LRParser {
	Context mContext;

	public LRParser(Context context) {
		mContext = context;
	}

	public static LRParser GetStartPageParser(Context c) {
		// Builds a new parser on every call; nothing is cached here.
		return new LRParser(c);
	}

	// Returns the page read from the asset; a missing or broken file gives an empty page.
	public ItemPage Parse(String assetName) {
		ItemPage page = new ItemPage();
		try {
			InputStream is = mContext.getAssets().open(assetName);
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
			// The document is fully built in memory by now, so the stream can be closed before it
			// is read.
			is.close();

			page.mAction = Text(root, "action");
			page.mBackgroundImage = Text(root, "backgroundImage");
			page.mBackSideBackgroundImage = Text(root, "backsideBackgroundImage");
			page.mListBackgroundImage = Text(root, "listBackgroundImage");
			page.mTextColor = Text(root, "textColor");
			// A numeric attribute that isn't an integer throws into the catch below, leaving the
			// page with the settings read so far and no items.
			page.mFontsize = Number(root, "fontSize");
			page.mHeightofItems = Number(root, "heightOfItems");
			page.mMarginLeft = Number(root, "marginLeft");
			page.mMarginTop = Number(root, "marginTop");
			page.mMarginRight = Number(root, "marginRight");
			page.mMarginBottom = Number(root, "marginBottom");
			page.mText1LeftMargin = Number(root, "text1LeftMargin");
			page.mText1TopMargin = Number(root, "text1TopMargin");
			page.mText2LeftMargin = Number(root, "text2LeftMargin");
			page.mText2TopMargin = Number(root, "text2TopMargin");

			NodeList items = root.getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				Element e = (Element) items.item(i);
				FlipperItem item = new FlipperItem();
				item.mName = Text(e, "name");
				item.mAction = Text(e, "action");
				item.mFile = Text(e, "file");
				item.mIconImage = Text(e, "icon");
				item.mImage = Text(e, "image");
				item.mDescription = Text(e, "description");
				item.mBacksideDescription = Text(e, "backside");
				page.mItems.add(item);
				page.mListItems.add(item.mName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return page;
	}

	private static String Text(Element e, String name) {
		// Checks hasAttribute because getAttribute returns an empty string for a missing
		// attribute, which would hide the difference.
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static int Number(Element e, String name) {
		// Surrounding spaces are trimmed, so " 24 " gives 24.
		return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name).trim()) : 0;
	}
}
