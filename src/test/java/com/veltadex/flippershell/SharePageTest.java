/*
 * Drives an item's share page under Robolectric and checks what each share button sends: an email
 * chooser with the item's picture attached, a Facebook feed post after sign-in, and a Sina Weibo
 * status. The Facebook and Weibo client classes record every post in the static lists sPostedFeeds
 * and sStatuses, and the tests read those lists to see what went out. Sina posting finishes after
 * the click returns, so tests call idleUntil with a condition on a list size or the latest toast
 * before asserting.
 */
package com.veltadex.flippershell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.android.Facebook;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import weibo4andriod.Configuration;
import weibo4andriod.Weibo;

public class SharePageTest extends AppTestCase {
	/**
	 * Opens the gallery page at position item and taps its left button, returning the
	 * ShareActivity that the tap starts.
	 */
	static ShareActivity openShare(int item) {
		FlipperPageActivity page = FlipperPageTest.openItem(item);
		return tap(page, page.findViewById(R.id.buttonLeft), ShareActivity.class);
	}

	@Before
	public void clearPosts() {
		Facebook.sPostedFeeds.clear();
		Weibo.sStatuses.clear();
	}

	@Test
	public void emailSendsTheTemplateWithTheItemImageAttached() throws Exception {
		ShareActivity share = openShare(0);
		share.findViewById(R.id.buttonEmail).performClick();

		// The email button starts a chooser that wraps the ACTION_SEND intent, so the send intent
		// is read back from the chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Have a look at Red Fox", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("thought you would like it"));

		// The attachment is a content URI of the app's image provider named after the asset file,
		// and reading it through the content resolver must give the same bytes as that asset under
		// Item Images.
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.veltadex.flippershell.imagecontentprovider/redfox.png", image.toString());
		assertArrayEquals(share.getAssets().open("Item Images/redfox.png").readAllBytes(),
				share.getContentResolver().openInputStream(image).readAllBytes());
	}

	@Test
	public void facebookSignsInOnceThenPostsTheFeed() throws Exception {
		final ShareActivity share = openShare(0);
		share.findViewById(R.id.buttonFacebook).performClick();
		// With no app answering SIGN_IN_ACTION, authorize completes at once, so one click both
		// signs in and posts; a non-null restore shows the sign-in was stored.
		idleUntil(() -> Facebook.sPostedFeeds.size() == 1);
		assertNotNull(share.mFacebook);
		assertNotNull(FacebookSession.restore(share));

		Bundle feed = Facebook.sPostedFeeds.get(0);
		assertEquals(string("facebook_post_name"), feed.getString("name"));
		assertEquals(string("facebook_post_link"), feed.getString("link"));
		// For item 0 the picture URL is facebook_post_picture, then ServerDirectoryName, then
		// /redfox.png.
		assertEquals(string("facebook_post_picture") + string("ServerDirectoryName") + "/redfox.png", feed.getString("picture"));
		assertEquals("Red Fox:" + share.mItem.mDescription, feed.getString("caption"));

		// With mFacebook cleared, the second click must still post while leaving the field null,
		// so that post relies on the session stored by the first sign-in.
		share.mFacebook = null;
		share.findViewById(R.id.buttonFacebook).performClick();
		idleUntil(() -> Facebook.sPostedFeeds.size() == 2);
		assertNull(share.mFacebook);
	}

	@Test
	public void facebookSignInThroughTheInstalledAppReturnsToThePageAndPosts() throws Exception {
		// Registering an activity whose filter matches SIGN_IN_ACTION lets resolveActivity find
		// it, so authorize starts that activity for a result instead of signing in at once.
		ComponentName app = new ComponentName("stand.in.facebook", "stand.in.facebook.SignIn");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(app);
		pm.addIntentFilterForActivity(app, new IntentFilter(Facebook.SIGN_IN_ACTION));

		ShareActivity share = openShare(0);
		share.findViewById(R.id.buttonFacebook).performClick();
		ShadowActivity.IntentForResult signIn = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(Facebook.SIGN_IN_ACTION, signIn.intent.getAction());
		assertTrue(Facebook.sPostedFeeds.isEmpty());

		// Once RESULT_OK with an access_token comes back, sign-in completes through
		// authorizeCallback and the feed is posted.
		shadowOf(share).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "signed-in"));
		idleUntil(() -> Facebook.sPostedFeeds.size() == 1);
		assertNotNull(FacebookSession.restore(share));
	}

	@Test
	public void sinaPostsNameDescriptionAndSiteUrl() throws Exception {
		ShareActivity share = openShare(0);
		share.findViewById(R.id.buttonSina).performClick();
		// The posting toast shows as soon as the button is clicked; the status is name, colon,
		// description, a space and sina_url.
		assertEquals(string("posting_to_sina"), ShadowToast.getTextOfLatestToast());
		idleUntil(() -> string("sina_post_success").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Red Fox:" + share.mItem.mDescription + " " + string("sina_url"), Weibo.sStatuses.get(0));
	}

	@Test
	public void sinaCutsALongDescriptionTo140Characters() throws Exception {
		// Item 2's full status would exceed the 140 characters uploadStatus accepts, so the
		// description is cut and followed by "..." to make the status exactly 140 characters with
		// the URL kept whole.
		ShareActivity share = openShare(2);
		share.findViewById(R.id.buttonSina).performClick();
		idleUntil(() -> Weibo.sStatuses.size() == 1);
		String status = Weibo.sStatuses.get(0);
		assertEquals(140, status.length());
		assertTrue(status.startsWith("Sea Otter:A marine mammal"));
		assertTrue(status.endsWith("... " + string("sina_url")));
	}

	@Test
	public void sinaToastsTheFailureWhenTheServiceRefusesThePost() throws Exception {
		ShareActivity share = openShare(0);
		// Without the consumer key, uploadStatus throws WeiboException with status 401, so the
		// failure toast appears and nothing is added to sStatuses.
		Configuration.defaultProperty.remove("weibo4j.consumerkey");
		share.findViewById(R.id.buttonSina).performClick();
		idleUntil(() -> string("sina_post_failure").equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Weibo.sStatuses.isEmpty());
	}
}
