/*
 * Shares one item three ways: a Facebook feed post, an email sent through a chooser, and a Sina
 * Weibo post, with the item found in ItemManager by the "itemName" extra. A Facebook click reuses
 * a stored FacebookSession when restore finds one. Otherwise it signs in, fetches "/me", saves a
 * new session and then posts, so every post goes through a session restored from storage. onCreate
 * sets the item, the button listeners and the process-wide weibo4j consumer properties. Facebook
 * SDK callbacks can arrive off the UI thread, so toasts and the post are sent through
 * runOnUiThread.
 */
package com.veltadex.flippershell;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.veltadex.freakishanimals.R;
import com.sinaweibo.android.SinaWeiboHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

import weibo4andriod.Configuration;

public class ShareActivity extends Activity
{
	/**
	 * Facebook client created for a fresh sign-in; the same instance is handed to the login
	 * listener and registered for the sign-in callback.
	 */
	Facebook	mFacebook;
	
	/**
	 * Permissions asked for each time a new sign-in starts.
	 */
	private static final String[] FB_PERMISSIONS = new String[]
									{"publish_stream", "user_photos"};

	/**
	 * Item being shared, set in onCreate from the "itemName" extra; all three share paths read its
	 * name, description or image.
	 */
	FlipperItem	mItem;
	
	Button		mButtonFacebook;
	Button		mButtonEmail;
	Button		mButtonSina;

	SinaWeiboHelper		mSinaWeiboHelper = new SinaWeiboHelper();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.shareoptions);
		
		ItemManager itemManager = ItemManager.GetItemManager(this);
		
        // The item is looked up only when the extras carry "itemName"; otherwise mItem keeps its
        // default of null.
        if(getIntent().getExtras() != null)
        {
            if(getIntent().getExtras().containsKey("itemName"))
            {
    			String itemName = getIntent().getExtras().getString("itemName");
    			
    			mItem = itemManager.GetItem(itemName);
            }
        }
        
		mButtonFacebook = (Button)findViewById(R.id.buttonFacebook);
		mButtonEmail = (Button)findViewById(R.id.buttonEmail);
		mButtonSina = (Button)findViewById(R.id.buttonSina);
		
		// getIdentifier finds the string by name at runtime, and setText receives that resource id
		// rather than literal text.
		mButtonFacebook.setText(getResources().getIdentifier("facebook",
											"string", getPackageName()));
		
		mButtonEmail.setText(getResources().getIdentifier("email",
											"string", getPackageName()));		
		
		mButtonSina.setText(getResources().getIdentifier("sina",
													"string", getPackageName()));		

		
		// Set Button Listeners
		mButtonFacebook.setOnClickListener(mOnFacebookListener);
		mButtonEmail.setOnClickListener(mOnEmailListener);
		mButtonSina.setOnClickListener(mOnSinaListener);
		
		// The consumer key and secret are copied into the weibo4j Configuration defaults and into
		// JVM system properties; both are process-wide, so they stay set after this activity
		// finishes.
		String consumer = this.getResources().getString(getResources().getIdentifier("weibo_consumer_key",
																	"string", getPackageName()));
		String consumerSecret = this.getResources().getString(getResources().getIdentifier("weibo_consumer_secret",
																	"string", getPackageName()));
		Configuration.defaultProperty.setProperty("weibo4j.source", consumer);
		Configuration.defaultProperty.setProperty("weibo4j.consumerkey", consumer);
		Configuration.defaultProperty.setProperty("weibo4j.consumersecret", consumerSecret);
		System.setProperty("weibo4j.oauth.consumerKey", consumer);
		System.setProperty("weibo4j.oauth.consumerSecret", consumerSecret);
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A sign-in through the installed Facebook app returns here; its result goes to the
		// Facebook instance that waits for it.
		if (FacebookSession.sAuthFacebook != null)
		{
			FacebookSession.sAuthFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}

	View.OnClickListener mOnFacebookListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// See if we already signed on
			FacebookSession fbs = FacebookSession.restore(ShareActivity.this);
			
			// restore gives null when no session is stored, so a sign-in comes first and the post
			// follows from FacebookLoginListener once "/me" succeeds.
			if (fbs == null)
			{
				// Launch the Facebook signon dialog, and we will post the message after they are logged on
				mFacebook = new Facebook(getString(getResources().getIdentifier("facebook_app_id",
														"string", getPackageName())));
				
				// Registered before authorize starts, because a sign-in through the installed app
				// reports back through onActivityResult.
				FacebookSession.waitForAuthCallback(mFacebook);
				
				mFacebook.authorize(ShareActivity.this,
									FB_PERMISSIONS,
									new FacebookLoginListener(mFacebook));
			}
			else
			{
				PostLinkToFacebook(fbs.getFb());
			}
		}
	};
	
	/**
	 * Builds the feed parameters from string resources and mItem, then opens the "feed" dialog on
	 * a session freshly restored from storage; if none restores, no dialog appears. It runs on the
	 * UI thread from both the click path and the login path.
	 */
	private	void PostLinkToFacebook(Facebook fb)
	{
		Bundle parameters = new Bundle();
	
		String theName = getString(getResources().getIdentifier("facebook_post_name",
														"string", getPackageName()));
		// Name and link are optional: an empty string resource leaves its key out of the bundle.
		if (theName.length() > 0)
		{
			parameters.putString("name", theName);
		}
	
		String theLink = getString(getResources().getIdentifier("facebook_post_link",
														"string", getPackageName()));
		if (theLink.length() > 0)
		{
			parameters.putString("link", theLink);
		}
		
		String thePicture = getString(getResources().getIdentifier("facebook_post_picture",
									"string", getPackageName()));
		
		// The directory name is appended straight after the prefix, then "/" and the image; prefix
		// "P", directory "D" and image "owl.png" give "PD/owl.png".
		thePicture += getString(getResources().getIdentifier("ServerDirectoryName","string",
											getPackageName()));
	
		if (thePicture.length() > 0)
		{
			parameters.putString("picture", thePicture + "/" + mItem.mImage);
		}

		// Caption joins name and description with a colon, e.g. "Owl:Big eyes".
		String theCaption = mItem.mName + ":" + mItem.mDescription;
		
		if (theCaption.length() > 0)
		{
			parameters.putString("caption", theCaption);
		}
		
		// The dialog uses the stored session's client, not the fb argument.
		FacebookSession fbs = FacebookSession.restore(this);
		
		if (fbs != null)
		{
			fbs.getFb().dialog(ShareActivity.this, "feed", parameters, mFacebookLinkListener);
		}
	}
	
	/**
	 * Feed dialog results: either kind of error shows the connect-error toast, while completion
	 * and cancel do nothing.
	 */
	Facebook.DialogListener mFacebookLinkListener = new Facebook.DialogListener()
	{
		public void onComplete(Bundle values)
		{
		}
		
	
		public void onFacebookError(FacebookError e)
		{
			ShowFacebookError();
		}
	
		public void onError(DialogError e)
		{
			ShowFacebookError();
		}
	
		public void onCancel()
		{
			// Nothing to do for cancel
		}
	};
	
	/**
	 * The toast goes through runOnUiThread because this is called from SDK callbacks, including
	 * AsyncFacebookRunner's background thread.
	 */
	private void ShowFacebookError()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast t = Toast.makeText(ShareActivity.this,
										getResources().getIdentifier("facebook_unable_to_connect",
												"string", getPackageName()), Toast.LENGTH_SHORT);
				
				t.show();	
			}
		});
	}
	
	/**
	 * Finishes a new sign-in for the client it was built with: it fetches the profile, saves a
	 * session, then posts.
	 */
	private class FacebookLoginListener implements Facebook.DialogListener
	{
		private Facebook	mFacebook;
		
		FacebookLoginListener(Facebook fb)
		{
			mFacebook = fb;
		}
		
		public void onComplete(Bundle values)
		{
			// Make our requests
			AsyncFacebookRunner runner = new AsyncFacebookRunner(mFacebook);
			// AsyncFacebookRunner runs "/me" in the background; the reply supplies the id and name
			// stored in the new session.
			runner.request("/me", new AsyncFacebookRunner.RequestListener()
			{
				public void onComplete(String response)
				{
					JSONObject	obj;
					// If the "/me" response fails to parse, the login ends with the error toast, no
					// saved session and no post.
					try
					{
						obj = Util.parseJson(response);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						ShowFacebookError();
						return;
					}
					catch (FacebookError e)
					{
						e.printStackTrace();
						ShowFacebookError();
						return;
					}
					
					// optString yields "" for a missing key, so a session is saved even without an
					// id or name.
					String uid = obj.optString("id");
					String name = obj.optString("name");
					
					FacebookSession fbs = new FacebookSession(mFacebook, uid, name);
					// Saved before posting, since PostLinkToFacebook restores the session from
					// storage and would show nothing otherwise.
					fbs.save(ShareActivity.this);
					
					// Back to the UI thread, because opening the feed dialog creates views.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							PostLinkToFacebook(mFacebook);
						}
					});
				}

				public void onIOException(IOException e)
				{
					ShowFacebookError();
				}

				public void onFileNotFoundException(FileNotFoundException e)
				{
					ShowFacebookError();
				}

				public void onMalformedURLException(MalformedURLException e)
				{
					ShowFacebookError();
				}

				public void onFacebookError(FacebookError e)
				{
					ShowFacebookError();
				}
			});
		}

		public void onFacebookError(FacebookError e)
		{
			ShowFacebookError();
		}

		public void onError(DialogError e)
		{
			ShowFacebookError();
		}

		public void onCancel()
		{
			// Nothing to do
		}
	}
	
	/**
	 * A completed request shows the "uploaded" toast on the UI thread; every failure shows the
	 * connect-error toast.
	 */
	AsyncFacebookRunner.RequestListener mFacebookRequestListener = new AsyncFacebookRunner.RequestListener()
	{
		public void onComplete(String response)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast t = Toast.makeText(ShareActivity.this,
											getResources().getIdentifier("uploaded_on_facebook",
													"string", getPackageName()), Toast.LENGTH_SHORT);
					
					t.show();	
				}
			});
		}
		
	
		public void onIOException(IOException e)
		{
			ShowFacebookError();
		}
	
	
		public void onFileNotFoundException(FileNotFoundException e)
		{
			ShowFacebookError();
		}
	
	
		public void onMalformedURLException(MalformedURLException e)
		{
			ShowFacebookError();
		}
	
	
		public void onFacebookError(FacebookError e)
		{
			ShowFacebookError();
		}
	
	};
	
	//	--------------------
	//	EMAIL
	//	--------------------	
	
	View.OnClickListener mOnEmailListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// ACTION_SEND with type message/rfc822 carries the subject, an HTML body and the item
			// image as an attachment.
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			
			String emailSubject = getString(getResources().getIdentifier("email_subject",
							"string", getPackageName()));
			// The "(name)" placeholder is replaced with the item name, e.g. "See (name)!" with
			// "Owl" gives "See Owl!".
			emailSubject = emailSubject.replace("(name)", mItem.mName);
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
			
			i.setType("message/rfc822");
			
			// Load the file into a string
			BufferedInputStream bisEmail = new BufferedInputStream(getResources().openRawResource(
					getResources().getIdentifier("email", "raw", getPackageName())), 512);
			
			int nBytesRead = 0;
			String emailHeader = "";
			ByteArrayOutputStream emailBytes = new ByteArrayOutputStream();
			
			try
			{
				// The raw email template is read in 512-byte chunks until read returns -1, and
				// decoded as a string once it is whole.
				while (nBytesRead != -1)
				{
					byte email[] = new byte[512];
					nBytesRead = bisEmail.read(email);
					
					if (nBytesRead != -1)
					{
						emailBytes.write(email, 0, nBytesRead);
					}
				}
				
				bisEmail.close();
				// toString decodes the gathered bytes with the platform default charset.
				emailHeader = emailBytes.toString();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// A read failure abandons the share: no chooser is shown.
				return;
			}
			
			// Html.fromHtml turns the template's HTML into styled text for the body.
			i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(emailHeader));
			
			// Now the image
			Uri imageURI = Uri.parse("content://" +
					getApplicationContext().getPackageName()
					+ ".imagecontentprovider/" +
					mItem.mImage);
			i.putExtra(android.content.Intent.EXTRA_STREAM, imageURI);

			// The chooser lets the user pick a mail app and is titled with the "email" string.
			startActivity(Intent.createChooser(i, getString(getResources().getIdentifier("email",
										"string", getPackageName()))));
		}
	};
	
	//	--------------------
	//	SINA WEIBO
	//	--------------------	
	View.OnClickListener mOnSinaListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String siteUrl = getString(getResources().getIdentifier("sina_url",
										"string", getPackageName()));
			
			// The text is "name:description"; the site URL follows it, and the whole post is held
			// to 140 characters.
			String result = mItem.mName + ":" + mItem.mDescription;
			
			// Now check to see if the total number of characters is > 140,
			// then we may have to cut our text short
			if (result.length() + siteUrl.length() + 1 > 140)
			{
				// 4 extra characters are for the '.', the '.', the '.' and the ' '.
				result = result.substring(0, 140 - siteUrl.length() - 4);
				
				result += "... " + siteUrl;
			}
			else
			{
				// Else, just keep it the same
				result += " " + siteUrl;
			}
							
			// The helper gets the final text and the image path under "Item Images/".
			mSinaWeiboHelper.PostSinaWeibo(ShareActivity.this,
										result,
										"Item Images/" + mItem.mImage);
		}
	};

}
