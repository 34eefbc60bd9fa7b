// Stand-in for the Facebook SDK, whose sign-in and graph service can't be had here. It signs in
// through an installed app that answers SIGN_IN_ACTION, whose result comes back through
// authorizeCallback, else at once as one stand-in user; it answers "/me" and keeps each posted feed
// dialog; no network.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	static final String USER_ID = "100001";
	static final String USER_NAME = "Stand-in User";

	// The parameters of each feed dialog posted, in order
	public static final List<Bundle> sPostedFeeds = new ArrayList<Bundle>();

	// The sign-in that an installed Facebook app answers, with "access_token" in its result
	public static final String SIGN_IN_ACTION = "com.facebook.android.SIGN_IN";
	static final int SIGN_IN_REQUEST = 1;

	private final String mAppId;
	private DialogListener mAuthListener;
	private String mAccessToken;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * Without that app this signs in at once with the token appId|"100001", where the SDK shows a
	 * login dialog.
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Intent signIn = new Intent(SIGN_IN_ACTION);
		if (activity.getPackageManager().resolveActivity(signIn, 0) != null) {
			mAuthListener = listener;
			activity.startActivityForResult(signIn, SIGN_IN_REQUEST);
			return;
		}
		mAccessToken = mAppId + "|" + USER_ID;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		listener.onComplete(values);
	}

	// Ends a sign-in through the installed app with the result that it gave the activity
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != SIGN_IN_REQUEST || mAuthListener == null)
			return;
		if (resultCode != Activity.RESULT_OK) {
			mAuthListener.onCancel();
			return;
		}
		mAccessToken = data.getStringExtra("access_token");
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		mAuthListener.onComplete(values);
	}

	/**
	 * Records the feed and answers a post id ("100001_1" for the first) without showing anything,
	 * where the SDK shows a web dialog.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (mAccessToken == null) {
			listener.onFacebookError(new FacebookError("An active access token must be used"));
		} else if (!action.equals("feed")) {
			listener.onError(new DialogError("Unknown dialog " + action));
		} else {
			sPostedFeeds.add(parameters);
			Bundle values = new Bundle();
			values.putString("post_id", USER_ID + "_" + sPostedFeeds.size());
			listener.onComplete(values);
		}
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	// The graph service's JSON answer to a request
	String request(String graphPath) {
		try {
			if (mAccessToken == null)
				return Error("OAuthException", "An active access token must be used");
			if (graphPath.equals("/me") || graphPath.equals("me"))
				return new JSONObject().put("id", USER_ID).put("name", USER_NAME).toString();
			return Error("GraphMethodException", "Unsupported get request: " + graphPath);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String Error(String type, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("type", type).put("message", message)).toString();
	}
}
