package com.veltadex.flippershell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class MainActivity extends Activity {

	LRParser mFlipperItemParser;
	ItemPage mItemPage;
	DisplayMetrics mDisplayMetrics;
	StartPageItemListAdapter mListAdapter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);    

        // Determine Language to be used
        String language = Locale.getDefault().getLanguage();
        String filename;

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayoutMain);

        // Same locale probe as for items, e.g. "startpage_fr.xml", falling back to "startpage.xml"
        // on any IOException.
        filename = "startpage_"+language+".xml";
		try{
			InputStream fd = getAssets().open( filename );
	        fd.close();
		}
		catch (IOException e){
			e.printStackTrace();
			filename = "startpage.xml";
		}

        // Parse document containing the list of files available
		mFlipperItemParser = LRParser.GetStartPageParser(this);
		mItemPage = mFlipperItemParser.Parse(filename);

		// set up the start page list, positioned by the margins of the parsed page
		ListView lv = (ListView) findViewById(R.id.listViewStartPage);

        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Page margins are given in dp and are converted to pixels; e.g. 16 dp at density 2.0
        // gives 32 px.
        lp0.setMargins((int)(mItemPage.mMarginLeft * mDisplayMetrics.density), (int)(mItemPage.mMarginTop * mDisplayMetrics.density), 0, 0);
		lv.setLayoutParams(lp0);
		
		Drawable bgimg = null;
		try (InputStream in = getAssets().open("StartPage Icons/"+mItemPage.mBackgroundImage)) {
			// A missing or unreadable background image only leaves the default background in
			// place.
			bgimg = Drawable.createFromStream( in, mItemPage.mBackgroundImage );
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(bgimg!=null)
			rl.setBackgroundDrawable(bgimg);

		mListAdapter = new StartPageItemListAdapter();

        // Assign adapter to item list
		lv.setAdapter(mListAdapter);
    }
    
	public class StartPageItemListAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			// Positions index directly into mItems; getItem and getItemId are not meaningful, so
			// clicks rely on the view tag instead.
			return mItemPage.mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		//
		//	Builds the view for a start page item: its name with its icon to the left.
		//
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            
	    	        	
			// Styling and the click listener are applied only when a view is first created;
			// recycled views keep them and only get new text, tag and icon.
			if(convertView == null) {
				TextView tv = new TextView(MainActivity.this);
                tv.setTextColor( Color.parseColor(mItemPage.mTextColor) );
                tv.setTextSize(mItemPage.mFontsize);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setCompoundDrawablePadding(20);
                
				// Add white border to textview to ensure that the item meets the required height of mHeightofItems (specified in dp)
                int paddingY = ((int)(mItemPage.mHeightofItems * mDisplayMetrics.density) - mItemPage.mFontsize)/2;
				tv.setPadding(10, paddingY, 10, paddingY);
				
                convertView = tv;
                tv.setOnClickListener(mOnItemClickListener);
			}
			
			FlipperItem entry = mItemPage.mItems.get(position);

			TextView tv = (TextView) convertView;
			tv.setText(entry.mName);
						
			// The position is stored on the view so the shared listener can find the entry; it
			// must be reset on every bind because views are recycled.
			tv.setTag(position);
			
            Drawable icon = null;
			try (InputStream in = getAssets().open("StartPage Icons/"+entry.mIconImage)) {
				// Icons are reloaded from assets on every bind; a missing icon clears the previous
				// compound drawable of a recycled view.
				icon = Drawable.createFromStream( in, entry.mIconImage );
			} catch (IOException e) {
				e.printStackTrace();
			}

			if(icon!=null){
				icon.setBounds(0, 0, (int)(mItemPage.mHeightofItems * mDisplayMetrics.density), (int)(mItemPage.mHeightofItems * mDisplayMetrics.density));
			}
			tv.setCompoundDrawables(icon, null, null, null);
			
	    	return convertView;
		}
		
		//
		// Receives elements clicked on in the list, and determines which element of the menu should be shown next
		//

		private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The tag is always an Integer set in getView, so this cast and lookup depend on
				// that.
				int position = (Integer) v.getTag();
				FlipperItem selectedEntry = mItemPage.mItems.get(position);

				Log.d("****", "onClick Called " + selectedEntry.mAction + " " + position);
				
				// Action names are matched exactly; any other action makes the click do nothing.
				if( selectedEntry.mAction.equals("OpenListPage")) {
					// Construct intent that is responsible for opening the item list view
					Intent myIntent = new Intent(MainActivity.this, ItemListActivity.class);
					myIntent.putExtra("name", selectedEntry.mName);
					myIntent.putExtra("file", selectedEntry.mFile);
					MainActivity.this.startActivity(myIntent);
				}
				
				if( selectedEntry.mAction.equals("OpenFlipperPage")) {
					// Construct intent that is responsible for opening the flipper page screen
					Intent myIntent = new Intent(MainActivity.this, FlipperPageActivity.class);
					myIntent.putExtra("name", selectedEntry.mName);
					myIntent.putExtra("file", selectedEntry.mFile);
					MainActivity.this.startActivity(myIntent);
				}
			}
		};
		
	}
	

    
}
