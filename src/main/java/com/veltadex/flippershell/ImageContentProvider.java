/*
 * Hands out item images as read-only files: openFile copies the named asset from "Item Images/"
 * into the cache directory and opens that copy, and getType guesses the MIME type from the same
 * name. Nothing is stored as rows, so the table methods do nothing.
 */
package com.veltadex.flippershell;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

// Serves the "Item Images/" asset named by the URI's last segment, e.g.
// content://com.veltadex.flippershell.imagecontentprovider/fox.png, for email attachments.
public class ImageContentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// Returning true reports the provider ready; each request reads the assets afresh, so
		// there is nothing to set up.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		String image = uri.getLastPathSegment();
		// Assets have no file descriptor of their own, so the image is handed out as a copy.
		File file = new File(getContext().getCacheDir(), image);
		try {
			InputStream in = getContext().getAssets().open("Item Images/" + image);
			// Each call overwrites the cached copy of that name.
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			// openFile may only throw FileNotFoundException, so a missing asset or a failed copy
			// is reported as that, naming the image.
			throw new FileNotFoundException(image);
		}
		// The mode asked for is not consulted.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// For example fox.png gives image/png; an unknown extension gives null.
		return URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
