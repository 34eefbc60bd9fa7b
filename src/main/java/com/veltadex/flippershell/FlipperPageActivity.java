/*
 * Shows the items as a swipeable gallery of pages, each built from an asset image plus name and
 * description text, and remembers the selected item across launches in the activity's preferences.
 * onCreate wires the gallery adapter and the three buttons, then picks the start item from the
 * "itemName" extra, else the saved "lastItemName", else the first item. The center button either
 * flips to a backside web page through an animation or jumps to a random item, depending on the
 * page's action. The flip listeners hand off to each other: each animation's completion callback
 * swaps in the center button's listener for the opposite flip.
 */
package com.veltadex.flippershell;

import com.veltadex.aesopfables.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class FlipperPageActivity extends Activity {
	//Static Members
	private static int ANIMATION_TIME = 1000;
	private static int ANIMATION_DEPTH = 200;
	
	//Data Members
	private ItemPage mItemPage;
	
	private LRParser mListParser;
	private DisplayMetrics mDisplayMetrics;
	/**
	 * Item currently shown; set in onCreate and on every gallery selection, and read by the Share
	 * and More buttons and by the backside loader.
	 */
	private FlipperItem mItem;
	/**
	 * True only when the page action is "Flip"; with any other action the center button selects a
	 * random item instead.
	 */
	boolean mFlipAction = false;
	
	//GUI members
	private SurfaceAnimator mSurfaceViewAnimation;
	private RelativeLayout mRelativeLayoutCoverScreen;
	private RelativeLayout mRelativeLayoutInstructionScreen;
	private ImageView mImageViewBacksideBackground;
	private WebView mWebViewInstructions;
	private Button mButtonCenter;
	private Button mButtonLeft;
	private Button mButtonRight;
	private ImageGallery mGalleryItemImages;
	private SharedPreferences mPrefs;
	
	//Activity Methods
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flipperpage);
        mItemPage = FlipperPageParser.GetFlipperPageParser(this).mItemPage;
        // "Random" and any unrecognised action both leave the default false.
        if (mItemPage.mAction.equals("Flip"))
        	mFlipAction = true;
        else if (mItemPage.mAction.equals("Random"))
        	mFlipAction = false;
        mDisplayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        ItemManager itemManager = ItemManager.GetItemManager(this);
        // The page's item list is replaced by the shared manager's list, so the gallery, the
        // random pick and the saved name all index that one list.
        mItemPage.mItems = itemManager.mItemList;
		
        // Preferences private to this activity; they hold only the name of the last selected item.
        mPrefs = getPreferences(Context.MODE_PRIVATE);
        
        mSurfaceViewAnimation = (SurfaceAnimator) this.findViewById(R.id.surfaceViewAnimation);
        mRelativeLayoutCoverScreen = (RelativeLayout) this.findViewById(R.id.relativeLayoutCoverScreen);
        mRelativeLayoutInstructionScreen = (RelativeLayout) this.findViewById(R.id.relativeLayoutInstructionScreen);
        mImageViewBacksideBackground = (ImageView) this.findViewById(R.id.imageViewBacksideBackgroundImage);
        mWebViewInstructions = (WebView) this.findViewById(R.id.webViewInstructions);
        mButtonCenter = (Button) this.findViewById(R.id.buttonCenter);
        // String resources are looked up by name at run time and the resulting id is passed to
        // setText.
        mButtonCenter.setText(this.getResources().getIdentifier("centerButton", "string", this.getPackageName()));
        mButtonLeft = (Button) this.findViewById(R.id.buttonLeft);
        mButtonLeft.setText(getResources().getIdentifier("send", "string", this.getPackageName()));
        mButtonRight = (Button) this.findViewById(R.id.buttonRight);
        mButtonRight.setText(getResources().getIdentifier("more", "string", this.getPackageName()));
        
        mGalleryItemImages = (ImageGallery) this.findViewById(R.id.galleryItemImages);
        mGalleryItemImages.setAdapter(new ItemAdapter());
        mGalleryItemImages.setOnItemSelectedListener(mOnItemSelectedListener);
        // With fling callbacks off, the selection listener fires once the gallery settles, so
        // preferences are not written for every page passed during a fling.
        mGalleryItemImages.setCallbackDuringFling(false);
        
        mButtonCenter.setOnClickListener(mCenterButtonListener);
        mButtonRight.setOnClickListener(mOnRightButtonListener);
        mButtonLeft.setOnClickListener(mOnLeftButtonListener);
        
        int totalItems = mItemPage.mItems.size();
        
        // An explicit "itemName" extra takes priority over the saved name; when no item's name
        // matches, the loop ends without setting mItem or a selection.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("itemName")) {
        	String itemName = getIntent().getExtras().getString("itemName");
        	
        	for (int i = 0; i < totalItems; i++) {
        		if (itemName.compareTo(mItemPage.mItems.get(i).mName) == 0) {
        			mItem = mItemPage.mItems.get(i);
        			mGalleryItemImages.setSelection(i);
        			return;
        		}
        	}
        } else {
        	// A saved name that matches no current item also leaves mItem and the selection
        	// untouched here.
        	String lastItemName = mPrefs.getString("lastItemName", null);
	        
	        if (lastItemName != null) {
	        	for (int i = 0; i < totalItems; i++) {
	        		if (lastItemName.compareTo(mItemPage.mItems.get(i).mName) == 0) {
	        			mItem = mItemPage.mItems.get(i);
	        			mGalleryItemImages.setSelection(i);
	        			return;
	        		}
	        	}
	        } else {
	        	// The first item is chosen only when no name has ever been saved.
	        	mItem = mItemPage.mItems.get(0);
	        	mGalleryItemImages.setSelection(0);
	        }
        }
    }
    
    //Private Methods
    private void LoadBacksideDescription() {
    	// A transparent web view lets the backside image set below show through behind the HTML.
    	mWebViewInstructions.setBackgroundColor(Color.TRANSPARENT);

    	Drawable backgroundImage = null;
    	// The image comes from the "FlipperPage Images/" asset folder; a read failure is only
    	// logged and the view keeps its existing background.
    	try (InputStream in = getAssets().open("FlipperPage Images/" + mItemPage.mBackSideBackgroundImage)) {
	    	backgroundImage = Drawable.createFromStream(in, mItemPage.mBackSideBackgroundImage);
    	} catch (IOException e) {
			e.printStackTrace();
    	}
        if (backgroundImage != null)
        	mImageViewBacksideBackground.setBackgroundDrawable(backgroundImage);

        // Without a backside description no page is loaded, so the web view keeps whatever it
        // showed before.
        if (mItem.mBacksideDescription != null)
    		mWebViewInstructions.loadUrl(FlipperPageActivity.GetAbsoluteUrl(mItem.mBacksideDescription));
    }
    
    //Public Methods
    public static String GetAbsoluteUrl(String file) {
    	return "file:///android_asset/Item Html/" + file;
    }
    
    //Item gallery adapter class
     class ItemAdapter extends BaseAdapter {
    	 /**
    	  * Loaded on the first inflated page and then shared by every later page, so the asset is
    	  * decoded once per adapter.
    	  */
    	 Drawable mBackgroundImageDrawable = null;
    	 
		public int getCount() {
			return mItemPage.mItems.size();
		}

		public Object getItem(int position) {
			// Returns no object; getView reads items straight from the list by position.
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Bitmap b = null;
			int width = mDisplayMetrics.widthPixels;

			// Styling here depends only on page settings, so it is applied once per inflated view
			// and kept when the view is recycled; per-item content is set below on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(FlipperPageActivity.this).inflate(R.layout.itempage, null);
				ImageView backgroundImage = (ImageView) convertView.findViewById(R.id.imageViewBackground);
				if (mBackgroundImageDrawable == null) {
			        try {
						mBackgroundImageDrawable = Drawable.createFromStream(
								getAssets().open("FlipperPage Images/" + mItemPage.mBackgroundImage),
								mItemPage.mBackgroundImage);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		        if (mBackgroundImageDrawable != null)
		        	backgroundImage.setBackgroundDrawable(mBackgroundImageDrawable);
		        
		        TextView text = (TextView) convertView.findViewById(R.id.textViewItemName);
		        text.setTextSize(mItemPage.mFontsize);
		        // Margins are in dp scaled by screen density, for example a left margin of 10 at
		        // density 1.5 gives 15 px; the text spans the full screen width.
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins((int)(mItemPage.mText1LeftMargin * mDisplayMetrics.density),
								  (int)(mItemPage.mText1TopMargin * mDisplayMetrics.density),
								  0,
								  0);
				text.setLayoutParams(params);
				// mTextColor must be a string Color.parseColor accepts, such as "#RRGGBB", or it
				// throws IllegalArgumentException.
				text.setTextColor(Color.parseColor(mItemPage.mTextColor));
				text.setVisibility(View.VISIBLE);
				
				TextView text1 = (TextView) convertView.findViewById(R.id.textViewItemDescription);
				text1.setTextSize(mItemPage.mFontsize);
				RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params1.setMargins((int)(mItemPage.mText2LeftMargin * mDisplayMetrics.density),
								   (int)(mItemPage.mText2TopMargin * mDisplayMetrics.density),
								   0,
								   0);
				text1.setLayoutParams(params1);
				text1.setTextColor(Color.parseColor(mItemPage.mTextColor));
				text1.setVisibility(View.VISIBLE);
				// The page's bottom margin is applied as bottom padding on the description rather
				// than as a margin.
				text1.setPadding(0, 0, 0, (int)(mItemPage.mMarginBottom * mDisplayMetrics.density));
			}
			FlipperItem item = mItemPage.mItems.get(position);
			try (InputStream in = getAssets().open("Item Images/" + item.mImage)) {
				// A missing or unreadable image is only logged and leaves b null.
				b = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			ImageView image = (ImageView) convertView.findViewById(R.id.imageViewItemImage);
			// Scales the image to screen width while keeping its aspect ratio, for example 400x300
			// on a 480 px screen gives a height of 360. Without an image the view has no height.
			int height = b == null ? 0 : (b.getHeight() * width) / b.getWidth();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			// Left, top and right margins are dp scaled by density like the text margins; the
			// bottom margin is zero.
			params.setMargins((int)(mItemPage.mMarginLeft * mDisplayMetrics.density),
							  (int)(mItemPage.mMarginTop * mDisplayMetrics.density),
							  (int)(mItemPage.mMarginRight * mDisplayMetrics.density),
							  0);
			image.setLayoutParams(params);
			image.setImageBitmap(b);
			
			TextView text = (TextView) convertView.findViewById(R.id.textViewItemName);
			// A missing name uses GONE so it takes no space, while a missing description below
			// uses INVISIBLE and keeps its space in the layout.
			if (item.mName != null) {
				text.setText(item.mName);
				text.setVisibility(View.VISIBLE);
			} else
				text.setVisibility(View.GONE);
			
			TextView text1 = (TextView) convertView.findViewById(R.id.textViewItemDescription);
			if (item.mDescription != null) {
				text1.setText(item.mDescription);
				text1.setVisibility(View.VISIBLE);
			} else
				text1.setVisibility(View.INVISIBLE);

			return convertView;
		}
	}
    
    //View Listeners
    View.OnClickListener mOnRightButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The current item's name travels as "itemName", the same key onCreate reads to
			// restore a selection.
			Intent i = new Intent(FlipperPageActivity.this, MoreActivity.class);
			i.putExtra("itemName", mItem.mName);
			FlipperPageActivity.this.startActivity(i);
		}
	};

	View.OnClickListener mOnLeftButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(FlipperPageActivity.this, ShareActivity.class);
			i.putExtra("itemName", mItem.mName);
			FlipperPageActivity.this.startActivity(i);
		}
	};

	View.OnClickListener mCenterButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Flip path: the backside is loaded first so it is ready when revealed, and the button
			// is disabled so a second press cannot start an overlapping animation.
			if (mFlipAction) {
				FlipperPageActivity.this.LoadBacksideDescription();
				mButtonCenter.setEnabled(false);
				mButtonCenter.setText(FlipperPageActivity.this.getString(
						            FlipperPageActivity.this.getResources().getIdentifier("flip_backside", "string",
						            		   FlipperPageActivity.this.getPackageName())));
				mRelativeLayoutCoverScreen.setVisibility(View.INVISIBLE);
				mSurfaceViewAnimation.setVisibility(View.VISIBLE);
				// The animator is reset to the surface's current size before each run, from cover
				// screen to instruction screen, left to right.
				mSurfaceViewAnimation.Reset(mSurfaceViewAnimation.getWidth(), mSurfaceViewAnimation.getHeight());
				mSurfaceViewAnimation.Animate(mRelativeLayoutCoverScreen, mRelativeLayoutInstructionScreen,
						   FlipperPageActivity.ANIMATION_TIME, FlipperPageActivity.ANIMATION_DEPTH,
						   mSurfaceViewAnimation.DIRECTION_LEFT_TO_RIGHT, mAnimationCoverToInstructionListener);
			
			} else {
				int noOfItems = mItemPage.mItems.size();
				Random r = new Random();
				// Picks uniformly among all items, so the current item can be picked again; the
				// selection listener then updates mItem and the saved name.
				int nextItem = r.nextInt(noOfItems);
				mGalleryItemImages.setSelection(nextItem);
			}
		}
	};
	
	private SurfaceAnimator.AnimationCompletedListener mAnimationCoverToInstructionListener =
		new SurfaceAnimator.AnimationCompletedListener() {
			
			// Shows the instruction screen and swaps the center button to mOnShowCoverListener so
			// the next press flips back, then re-enables it.
			public void OnAnimationCompleted() {
				mSurfaceViewAnimation.setVisibility(View.INVISIBLE);
				mRelativeLayoutCoverScreen.setVisibility(View.INVISIBLE);
				mRelativeLayoutInstructionScreen.setVisibility(View.VISIBLE);
				mButtonCenter.setOnClickListener(mOnShowCoverListener);
				mButtonCenter.setEnabled(true);
			}
	};
	
	private View.OnClickListener mOnShowCoverListener = new View.OnClickListener() {
		
		// Reverse flip, instruction screen to cover screen right to left, restoring the center
		// button's original label and disabling it until the animation ends.
		public void onClick(View v) {
			mButtonCenter.setEnabled(false);
			mButtonCenter.setText(FlipperPageActivity.this.getString(FlipperPageActivity.this.getResources().getIdentifier("centerButton", "string",
       		   FlipperPageActivity.this.getPackageName())));
			mRelativeLayoutInstructionScreen.setVisibility(View.INVISIBLE);
			mSurfaceViewAnimation.setVisibility(View.VISIBLE);
			mSurfaceViewAnimation.Reset(mSurfaceViewAnimation.getWidth(), mSurfaceViewAnimation.getHeight());
			mSurfaceViewAnimation.Animate(mRelativeLayoutInstructionScreen, mRelativeLayoutCoverScreen,
					   FlipperPageActivity.ANIMATION_TIME, FlipperPageActivity.ANIMATION_DEPTH,
					   mSurfaceViewAnimation.DIRECTION_RIGHT_TO_LEFT, mAnimationInstructionToCoverListener);
		}
	};
	
	private SurfaceAnimator.AnimationCompletedListener mAnimationInstructionToCoverListener =
		new SurfaceAnimator.AnimationCompletedListener() {
			
			// Restores mCenterButtonListener, so the next press checks mFlipAction again.
			public void OnAnimationCompleted() {
				mSurfaceViewAnimation.setVisibility(View.INVISIBLE);
				mRelativeLayoutInstructionScreen.setVisibility(View.INVISIBLE);
				mRelativeLayoutCoverScreen.setVisibility(View.VISIBLE);
				mButtonCenter.setOnClickListener(mCenterButtonListener);
				mButtonCenter.setEnabled(true);
			}
	};
	
	private AdapterView.OnItemSelectedListener mOnItemSelectedListener =
		new AdapterView.OnItemSelectedListener() {

		// Each selection updates mItem and saves the item's name; commit writes synchronously so
		// the name is stored before the method returns.
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			mItem = mItemPage.mItems.get(position);
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("lastItemName", mItemPage.mItems.get(position).mName);
			
			editor.commit();
		}

		public void onNothingSelected(AdapterView<?> parent) {}
	};
}
