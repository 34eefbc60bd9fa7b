package com.veltadex.flippershell;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Reads a list of recommended applications: one <app name="" url="" image=""/> element each.
public class AppListParser {
	Context mContext;

	private AppListParser(Context context) {
		mContext = context;
	}

	/**
	 * Returns a new parser on each call; nothing is shared between them.
	 */
	public static AppListParser GetAppListParser(Context c) {
		return new AppListParser(c);
	}

	// Reads the bundled asset of that name when fromAssets is true, else the file at that path.
	// A missing or broken file gives an empty list.
	public ArrayList<AppInfo> Parse(String name, boolean fromAssets) {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		try {
			InputStream is = fromAssets ? mContext.getAssets().open(name) : new FileInputStream(name);
			// Searching from the root finds app elements at any depth, in document order.
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
					.getDocumentElement().getElementsByTagName("app");
			is.close();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				AppInfo app = new AppInfo();
				app.mAppName = e.getAttribute("name");
				// A missing url gives null, but a missing name or image gives what getAttribute
				// returns for an absent attribute.
				app.mAppURL = e.hasAttribute("url") ? e.getAttribute("url") : null;
				app.mAppImageURL = e.getAttribute("image");
				apps.add(app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apps;
	}
}
