/*
 * Shows a titled list of item names on top of background images whose layout settings come from
 * parsing "itemslistpage.xml". The "file" extra chooses which names fill the list, all items or
 * favorites, and the "name" extra becomes the title, so both extras are expected. Margins and
 * images are applied to the list view, then ItemListAdapter renders the names.
 */
package com.veltadex.flippershell;

import com.veltadex.aesopfables.R;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class ItemListActivity extends Activity {
	ItemPage mItemPage;
	LRParser mListParser;

	ItemListAdapter mItemListAdapter;
	/**
	 * Set only for the favorites list and passed on to the adapter.
	 */
	boolean mFavoriteActivity = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itemslist);
        
        RelativeLayout relativeLayoutItemList = (RelativeLayout) findViewById(R.id.relativeLayoutItemList);
        String fileName = getIntent().getExtras().getString("file");
        String name = getIntent().getExtras().getString("name");
		
		mListParser = new LRParser(this);
		mItemPage = mListParser.Parse("itemslistpage.xml");
		
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		
		// A "file" value other than these two leaves mListItems as the parser produced it.
		if (fileName.compareTo("itemslistpage.xml") == 0) {
			ItemManager itemManager = ItemManager.GetItemManager(this);
			mItemPage.mListItems = itemManager.mItemNames;
		}
		else if (fileName.compareTo("favorites.xml") == 0) {
			ItemManager itemManager = ItemManager.GetItemManager(this);
			mItemPage.mListItems = itemManager.mFavoriteItemNames;
			mFavoriteActivity = true;
		}
		TextView title = (TextView) findViewById(R.id.textViewTitle);
		title.setText(name);
		
		ListView lv = (ListView) this.findViewById(android.R.id.list);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Page margins are dp values scaled by density, for example 20 at density 2 gives 40 px on
		// each side.
		params.setMargins((int)(mItemPage.mMarginLeft * metrics.density),
						  (int)(mItemPage.mMarginTop * metrics.density),
						  (int)(mItemPage.mMarginRight * metrics.density),
						  (int)(mItemPage.mMarginBottom * metrics.density));
		lv.setLayoutParams(params);
		
		//Setting background image
        Drawable backgroundImage = null;
    	// The background name is an asset path from the assets root; a read failure is only logged
    	// and the layout keeps its default background.
    	try (InputStream in = getAssets().open("" + mItemPage.mBackgroundImage)) {
	    	backgroundImage = Drawable.createFromStream(in, mItemPage.mBackgroundImage);
    	} catch (IOException e) {
			e.printStackTrace();
    	}
        if (backgroundImage != null)
        	relativeLayoutItemList.setBackgroundDrawable(backgroundImage);
        
        //Setting list background image
        if (mItemPage.mListBackgroundImage != null) {
        	backgroundImage = null;
	    	try (InputStream in = getAssets().open(mItemPage.mListBackgroundImage)) {
	    		backgroundImage = Drawable.createFromStream(in, mItemPage.mListBackgroundImage);
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
	        if (backgroundImage != null)
	        	lv.setBackgroundDrawable(backgroundImage);
        }
		
		mItemListAdapter = new ItemListAdapter(this, mItemPage, metrics, mFavoriteActivity);
		lv.setAdapter(mItemListAdapter);
	}
}
