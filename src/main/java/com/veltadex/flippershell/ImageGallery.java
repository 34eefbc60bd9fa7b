package com.veltadex.flippershell;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

// The gallery of item pages on the flipper page.
public class ImageGallery extends Gallery {
	/**
	 * Only the constructor used by layout inflation exists.
	 */
	public ImageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
