package com.veltadex.flippershell;

// A recommended application: its name, its link and the name of its icon on the server.
public class AppInfo {
	/**
	 * Filled by AppListParser; mAppURL is null when the element has no url.
	 */
	public String mAppName;
	public String mAppURL;
	public String mAppImageURL;
}
