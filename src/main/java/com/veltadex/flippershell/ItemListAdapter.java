/*
 * Builds one TextView row per name in mItemPage.mListItems and finds the name again from the row's
 * tag when it is tapped, so every row shares one click listener and, in the favorites list, one
 * long-press listener. Text color, size and row height come from the page settings.
 */
package com.veltadex.flippershell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

// Lists the names in ItemPage.mListItems, styled like the start page's rows. A tap opens the item
// in the flipper page; in the favorites list a long press offers to remove it.
public class ItemListAdapter extends BaseAdapter {
	Context mContext;
	ItemPage mItemPage;
	DisplayMetrics mDisplayMetrics;
	boolean mFavorites;

	public ItemListAdapter(Context context, ItemPage itemPage, DisplayMetrics metrics, boolean favorites) {
		mContext = context;
		mItemPage = itemPage;
		mDisplayMetrics = metrics;
		mFavorites = favorites;
	}

	@Override
	public int getCount() {
		return mItemPage.mListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemPage.mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			TextView tv = new TextView(mContext);
			tv.setTextColor(Color.parseColor(mItemPage.mTextColor));
			tv.setTextSize(mItemPage.mFontsize);
			tv.setGravity(Gravity.CENTER_VERTICAL);

			// Row height is in dp and is scaled to pixels before the text size is taken off and
			// the rest halved: 40 dp at density 1.5 is 60 px, and with font size 20 the padding is
			// (60 - 20) / 2 = 20 above and below.
			int paddingY = ((int)(mItemPage.mHeightofItems * mDisplayMetrics.density) - mItemPage.mFontsize)/2;
			tv.setPadding(10, paddingY, 10, paddingY);

			// Listeners are attached only when a row is made; a recycled row keeps them.
			tv.setOnClickListener(mOnItemClickListener);
			if (mFavorites)
				tv.setOnLongClickListener(mOnItemLongClickListener);
			convertView = tv;
		}

		TextView tv = (TextView) convertView;
		tv.setText(mItemPage.mListItems.get(position));
		// The tag is reset on every call, so a recycled row reports the position it now shows
		// rather than the one it was made for.
		tv.setTag(position);
		return convertView;
	}

	private String GetString(String name) {
		return mContext.getString(mContext.getResources().getIdentifier(name, "string", mContext.getPackageName()));
	}

	private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(mContext, FlipperPageActivity.class);
			i.putExtra("itemName", mItemPage.mListItems.get((Integer) v.getTag()));
			mContext.startActivity(i);
		}
	};

	private View.OnLongClickListener mOnItemLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			final String name = mItemPage.mListItems.get((Integer) v.getTag());
			new AlertDialog.Builder(mContext)
				.setMessage(GetString("remove"))
				.setPositiveButton(GetString("yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ItemManager.GetItemManager(mContext).RemoveFromFavorites(name);
						// Makes the list ask getCount and getView again, so the rows are rebuilt
						// from mListItems at once.
						notifyDataSetChanged();
					}
				})
				.setNegativeButton(GetString("no"), null)
				.show();
			// Returning true consumes the long press, so the tap listener does not also open the
			// item.
			return true;
		}
	};
}
