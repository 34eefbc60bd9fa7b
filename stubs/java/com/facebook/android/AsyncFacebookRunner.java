// Stand-in for the Facebook SDK: runs a graph request of the stand-in Facebook off the calling thread.
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	public interface RequestListener {
		void onComplete(String response);
		void onIOException(IOException e);
		void onFileNotFoundException(FileNotFoundException e);
		void onMalformedURLException(MalformedURLException e);
		void onFacebookError(FacebookError e);
	}

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook fb) {
		mFacebook = fb;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			public void run() {
				listener.onComplete(mFacebook.request(graphPath));
			}
		}.start();
	}
}
