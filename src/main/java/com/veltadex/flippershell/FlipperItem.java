package com.veltadex.flippershell;

// One entry of a page file: a start page entry (name, action, file, icon) or an item
// (name, description, image, backside page).
public class FlipperItem {
	/**
	 * Any field is null when its attribute is absent from the element.
	 */
	public String mName;
	public String mAction;
	public String mFile;
	public String mIconImage;
	public String mImage;
	public String mDescription;
	public String mBacksideDescription;
}
