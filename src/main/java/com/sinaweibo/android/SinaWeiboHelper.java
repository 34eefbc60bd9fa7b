package com.sinaweibo.android;

import android.app.Activity;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import weibo4andriod.Weibo;
import weibo4andriod.WeiboException;

// Posts a status with a picture from the assets to Sina Weibo, off the UI thread, and toasts the
// outcome.
public class SinaWeiboHelper {

	/**
	 * Returns at once; the upload runs on its own thread so the UI thread never waits on the
	 * network. Toast texts are looked up by string resource name at run time.
	 */
	public void PostSinaWeibo(final Activity activity, final String text, final String imageAssetPath) {
		ShowToast(activity, "posting_to_sina");

		new Thread() {
			public void run() {
				String outcome;
				try {
					InputStream in = activity.getAssets().open(imageAssetPath);
					ByteArrayOutputStream image = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int len;
					// read gives -1 only at the end of the asset, and each pass copies just the
					// len bytes it read.
					while ((len = in.read(buf)) != -1) {
						image.write(buf, 0, len);
					}
					in.close();

					new Weibo().uploadStatus(text, image.toByteArray());
					outcome = "sina_post_success";
				} catch (WeiboException e) {
					// A status code means the service answered and refused the post
					outcome = e.getStatusCode() > 0 ? "sina_post_failure" : "sina_unable_to_connect";
				} catch (IOException e) {
					outcome = "sina_post_failure";
				}

				// The anonymous class can only capture final locals, so outcome is copied into
				// one.
				final String message = outcome;
				// Toasts are shown from the UI thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						ShowToast(activity, message);
					}
				});
			}
		}.start();
	}

	private static void ShowToast(Activity activity, String name) {
		Toast.makeText(activity, activity.getResources().getIdentifier(name, "string", activity.getPackageName()),
				Toast.LENGTH_SHORT).show();
	}
}
