package com.veltadex.flippershell;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

// A signed-in Facebook session: the access token and the user, saved in SharedPreferences so that
// later shares need no new sign-in.
public class FacebookSession {
	private static final String PREFERENCES = "facebook-session";

	// The Facebook instance whose sign-in is under way
	static Facebook sAuthFacebook;

	private Facebook mFb;
	private String mUid;
	private String mName;

	public FacebookSession(Facebook fb, String uid, String name) {
		mFb = fb;
		mUid = uid;
		mName = name;
	}

	public Facebook getFb() {
		return mFb;
	}

	/**
	 * Only one sign-in is tracked; a second call replaces the first instance.
	 */
	public static void waitForAuthCallback(Facebook fb) {
		sAuthFacebook = fb;
	}

	/**
	 * commit writes synchronously. A null access token removes the key, so restore then finds no
	 * session.
	 */
	public void save(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString("access_token", mFb.getAccessToken());
		editor.putString("uid", mUid);
		editor.putString("name", mName);
		editor.commit();
	}

	// Returns the saved session, or null when none is saved.
	public static FacebookSession restore(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// Only the token decides whether a session exists; a missing uid or name comes back as "".
		String token = settings.getString("access_token", null);
		if (token == null)
			return null;

		// getIdentifier gives 0 when facebook_app_id is missing, and getString then throws.
		Facebook fb = new Facebook(context.getString(context.getResources().getIdentifier("facebook_app_id",
				"string", context.getPackageName())));
		fb.setAccessToken(token);
		return new FacebookSession(fb, settings.getString("uid", ""), settings.getString("name", ""));
	}
}
