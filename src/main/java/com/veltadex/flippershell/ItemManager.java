package com.veltadex.flippershell;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

// The ItemManager maintains all available items and available information on all items and 
// serves as a broker to all content from other elements of the application to the startup page.
// When started, it loads the suitable content file, as well as the list of favorites.
//
public class ItemManager {
	Context   		mContext;
	String			mFileName;
	LRParser    	mListParser;

	public ArrayList<FlipperItem> mItemList;
	public ArrayList<String> 	  mItemNames;		// Quick access to names of items, in same order (for use in adapter)
	public ArrayList<String> 	  mFavoriteItemNames;

	public static ItemManager sItemManager;
	
	// initialize manager, and search for suitable content files
	private ItemManager (Context context) {
		mContext = context.getApplicationContext(); // Used to load assets and preferences

		// init parser
        mListParser = LRParser.GetStartPageParser( mContext );
        
        String language = Locale.getDefault().getLanguage();
        String filename;
        // Tries the language-specific asset first, e.g. "items_de.xml" for a German locale;
        // opening and closing the stream only probes that the file exists.
        filename = "items_"+language+".xml";
		try{
			InputStream fd = mContext.getAssets().open( filename );
	        fd.close();
		}
		catch (IOException e){
			e.printStackTrace();
			// Any IOException, not just a missing file, falls back to the generic list, which must
			// always be present.
			filename = "items.xml";
		}
        
		// Read Content 
        mItemList = mListParser.Parse( filename ).mItems;
        
        // Set up quick access item list
        int totalItems = mItemList.size();
        // Built once here, so mItemNames stays in step with mItemList only as long as mItemList is
        // never changed afterwards.
        mItemNames = new ArrayList<String>();
        for(int i=0;i<totalItems;i++) {
        	mItemNames.add( mItemList.get(i).mName );
        }
        
        // Load favorite setting
        LoadFavoriteItems();
	}

	// return a singleton instance
	public static ItemManager GetItemManager(Context c) {
		// Not synchronized; the first caller's application context is kept for the life of the
		// process and later contexts are ignored.
		if( sItemManager== null) 
			sItemManager = new ItemManager(c);
		return sItemManager;
	}
	
	// load the favorite item from shared preferences 
	private void LoadFavoriteItems() {
		mFavoriteItemNames = new ArrayList<String>();
		
		// Only the keys of this store are used; the stored boolean value is never read, so
		// presence alone marks a favorite.
		SharedPreferences settings = mContext.getSharedPreferences("favorites", Context.MODE_PRIVATE);
		Map<String,?> allEntries = settings.getAll();
		
		Set<String> keys = allEntries.keySet();
		for( String s: keys ) {
			mFavoriteItemNames.add(s);
		}
	}

	// Add to favorite. Returns true if action actually resulted in something new
	public boolean AddToFavorites(String name) {
		// Checks the in-memory list rather than the store, so both must stay in step; duplicates
		// are never added.
		if( mFavoriteItemNames.contains(name) ) 
			return false;
		
		SharedPreferences settings = mContext.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(name,true);
		// commit() writes synchronously and its result is ignored, so the in-memory list is
		// updated even if the write fails.
		editor.commit();
		
		mFavoriteItemNames.add(name);
		return true;
	}

	//	Remove from favorite. Returns true if action actually resulted in something new
	public boolean RemoveFromFavorites(String name) {
		// The in-memory list is updated before the store; an unknown name leaves both untouched.
		if( !mFavoriteItemNames.remove(name) ) { // nothing removed, so the item was not in the fav list
			return false;
		}

		SharedPreferences settings = mContext.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
		editor.remove(name);
		editor.commit();
		
		return true;
	}

	// Returns a flipper item by looking up a name. If no such item exists (should no happen!), returns null.
	public FlipperItem GetItem(String name) {
		int totalItems = mItemList.size();
		for(int i=0;i<totalItems;i++) {
			// Exact, case-sensitive match on the name; the first match wins if names repeat.
			if( name.compareTo( mItemList.get(i).mName ) == 0)
				return mItemList.get(i);
		}
		return null;
	}
	
}
