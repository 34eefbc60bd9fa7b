/*
 * Builds a screen with two action rows and a list of recommended apps. The rows add the current
 * item to favorites and copy the item's bundled image to external storage. onCreate finds the item
 * named by the "itemName" extra and fills mAppsList from a cached or bundled AppList.xml. It then
 * starts a worker thread that downloads a fresh list and, on the UI thread, swaps it in and
 * refreshes the adapter. The adapter shows each app's name and icon, loads missing icons on worker
 * threads that post back through a Handler, and opens the app's URL on tap.
 */
package com.veltadex.flippershell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MoreActivity extends Activity {

    /**
     * Backs AppListAdapter: getCount and getView read whatever list this field holds at that
     * moment. It must be set before setAdapter, and it is only ever replaced whole on the UI
     * thread, never edited in place.
     */
    public ArrayList<AppInfo> mAppsList;
    AppListAdapter mAppListAdapter;
    /**
     * Multiplied by density to give the pixel size of the row icons and the base of the row
     * padding; it is also passed unscaled as compound drawable padding. Example: at density 1.5 an
     * icon is (int)(30 * 1.5) = 45 px square.
     */
    static int HEIGHT_OF_CELLS = 30;
    /**
     * Used both as the text size given to setTextSize and as a value subtracted from the scaled
     * cell height when the vertical padding is worked out.
     */
    static int TEXT_SIZE = 15;

    DisplayMetrics mDisplayMetrics;
    /**
     * Set only when the intent carries an "itemName" extra; both action-row listeners read its
     * fields.
     */
    private FlipperItem mItem;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morepage);
        ItemManager itemManager = ItemManager.GetItemManager(this);

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("itemName")) {
            String itemName = getIntent().getExtras().getString("itemName");
            mItem = itemManager.GetItem(itemName);
        }

        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        TextView tv1 = (TextView) findViewById(R.id.textViewRecommendedApplications);
        // getIdentifier looks the string resource up by name at run time, and setText(int) then
        // shows that resource.
        tv1.setText(getResources().getIdentifier("recommendedApplications", "string",
                getPackageName()));

        TableLayout tb = (TableLayout) findViewById(R.id.tableLayoutMorePage);

        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        TextView tv = new TextView(this);
        tv.setText(getResources().getIdentifier("addToFavorites", "string", getPackageName()));
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TEXT_SIZE);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setCompoundDrawablePadding(HEIGHT_OF_CELLS);

        // Centers the text in a cell of scaled height. At density 2: ((int)(30 * 2) - 15) / 2 = 22
        // px top and bottom; at density 1: (30 - 15) / 2 = 7 px, since the integer division drops
        // the half pixel.
        int padding = ((int) (HEIGHT_OF_CELLS * mDisplayMetrics.density) - TEXT_SIZE) / 2;
        tv.setPadding(10, padding, 10, padding);

        tr.addView(tv);
        tr.setOnClickListener(mOnAddToFavoritesListener);

        tb.addView(tr, new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        // Divider row between the two action rows. tb.addView below passes its own params,
        // widthPixels wide by 1 pixel tall, and those are the ones the row keeps.
        TableRow tr1 = new TableRow(this);
        tr1.setLayoutParams(new LayoutParams(
                320,
                HEIGHT_OF_CELLS));
        ImageView iv = new ImageView(this);
        iv.setBackgroundColor(Color.BLACK);

        // A one-pixel-high, screen-wide all-black bitmap; FIT_XY stretches it to whatever bounds
        // the ImageView ends up with.
        int colors[] = new int[1 * mDisplayMetrics.widthPixels];
        for (int i = 0; i < 1 * mDisplayMetrics.widthPixels; i++) {
            colors[i] = Color.BLACK;
        }
        Bitmap b = Bitmap.createBitmap(colors, mDisplayMetrics.widthPixels, 1, Config.ARGB_8888);
        iv.setImageBitmap(b);
        iv.setScaleType(ScaleType.FIT_XY);
        tr1.addView(iv);

        tb.addView(tr1, new TableLayout.LayoutParams(
                mDisplayMetrics.widthPixels,
                1));

        TableRow tr2 = new TableRow(this);
        tr2.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        TextView tv2 = new TextView(this);
        tv2.setText(getResources().getIdentifier("saveToPhotoLibrary", "string", getPackageName()));
        tv2.setTextColor(Color.BLACK);
        tv2.setTextSize(TEXT_SIZE);
        tv2.setGravity(Gravity.CENTER_VERTICAL);

        // Same padding formula as the first row, so both action rows have the same height.
        padding = ((int) (HEIGHT_OF_CELLS * mDisplayMetrics.density) - TEXT_SIZE) / 2;
        tv2.setPadding(10, padding, 10, padding);

        tr2.addView(tv2);
        tr2.setOnClickListener(mOnSaveToLibraryListener);
        tb.addView(tr2, new TableLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        ListView lv = (ListView) findViewById(android.R.id.list);

        // Cached copy of the app list; GetRecommendedAppsListFromServer writes to this path once a
        // download completes.
        String fileName = getCacheDir().getAbsolutePath() + "/"
                + "AppList.xml";

        File f = new File(fileName);

        mAppListAdapter = new AppListAdapter();

        // Both branches set mAppsList before setAdapter, so getCount has a list to size, and both
        // start the same download. They differ only in the Parse call: the cache path with false,
        // or the bare name "AppList.xml" with true when no cached file exists yet.
        if (f.exists()) {
            AppListParser applistParser = AppListParser.GetAppListParser(this);
            mAppsList = applistParser.Parse(fileName, false);
            lv.setAdapter(mAppListAdapter);

            // The download runs on this thread; it hands the new list and the refresh to the UI
            // thread itself.
            Thread thread = new Thread() {
                public void run() {
                    GetRecommendedAppsListFromServer();
                }
            };
            thread.start();
        } else {
            AppListParser applistParser = AppListParser.GetAppListParser(this);
            mAppsList = applistParser.Parse("AppList.xml", true);
            lv.setAdapter(mAppListAdapter);

            Thread thread = new Thread() {
                public void run() {
                    GetRecommendedAppsListFromServer();
                }
            };
            thread.start();
        }

    }

    /**
     * This runs on a worker thread. It downloads AppList.xml from ServerAddress/ServerDirectoryName,
     * overwrites the cache file once the download is whole, and reparses it; the UI thread then
     * puts the list in mAppsList and refreshes the adapter. It returns early, leaving the list and
     * the cache unchanged, if the stream cannot be opened or read.
     */
    public void GetRecommendedAppsListFromServer() {
        URL url = null;
        InputStream is;
        try {
            String serverAddress = getResources().getString(
                    getResources().getIdentifier("ServerAddress", "string", getPackageName()));
            String appName = getResources().getString(
                    getResources().getIdentifier("ServerDirectoryName", "string", getPackageName()));
            // Only spaces are escaped. Example: a server address S and a directory "My App" give S
            // + "/My%20App/AppList.xml".
            String urlAddress = serverAddress + "/" + appName + "/" + "AppList.xml";
            urlAddress = urlAddress.replace(" ", "%20");
            url = new URL(urlAddress);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Any failure to open the stream returns here, before any file is created, so the cache
        // and the list stay as they were.
        try {
            is = (InputStream) url.getContent();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        String fileName = getCacheDir().getAbsolutePath() + "/"
                + "AppList.xml";

        // Download the app list and cache it.
        File f = new File(fileName + ".part");

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        byte[] buf = new byte[1024];
        int len;
        // Becomes true only when the read loop ends without an exception; a failing close of the
        // output clears it again.
        boolean complete = false;
        try {
            // The loop ends when read returns -1 at end of stream, or 0.
            while ((len = is.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
            complete = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            complete = false;
        }
        // Either an incomplete download or a failed rename returns here, leaving the previous
        // cache file and mAppsList in place.
        if (!complete || !f.renameTo(new File(fileName)))
            return;

        AppListParser applistParser = AppListParser.GetAppListParser(this);
        // mAppsList is replaced as a whole rather than edited in place, and the adapter reads it
        // through getCount and getView, so both happen together on the UI thread.
        final ArrayList<AppInfo> appsList = applistParser.Parse(fileName, false);
        runOnUiThread(new Runnable() {
            public void run() {
                mAppsList = appsList;
                mAppListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adapter over mAppsList. getItem and getItemId carry no data, so each row's position travels
     * in its view tag as a string, which the click listener and the icon fetch both read.
     */
    public class AppListAdapter extends BaseAdapter {

        /**
         * Turns the tag string set in getView back into the position and opens that app's link
         * with ACTION_VIEW. An entry with a null mAppURL does nothing on tap.
         */
        private android.view.View.OnClickListener mOnAppClickListener = new android.view.View.OnClickListener() {
            public void onClick(View v) {
                int position = Integer.valueOf((String) v.getTag());
                // Do the Intent Call

                String appLink = mAppsList.get(position).mAppURL;
                if (appLink != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
                    startActivity(i);
                }
            }
        };

        @Override
        public int getCount() {
            // Reads the field on each call, so a list swapped in by the download is seen after
            // notifyDataSetChanged.
            return mAppsList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Styling and the click listener are set only when a new row is made. Recycled rows
            // keep them, and only text, tag and icon are updated below for the new position.
            if (convertView == null) {
                TextView tv = new TextView(MoreActivity.this);

                tv.setTextSize(TEXT_SIZE);
                tv.setTextColor(Color.BLACK);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setCompoundDrawablePadding(HEIGHT_OF_CELLS);

                int padding = ((int) (HEIGHT_OF_CELLS * mDisplayMetrics.density) - TEXT_SIZE) / 2;
                tv.setPadding(10, padding, 10, padding);

                convertView = tv;
                convertView.setOnClickListener(mOnAppClickListener);
            }

            AppInfo appInfo = mAppsList.get(position);

            TextView tv = (TextView) convertView;
            tv.setText(appInfo.mAppName);
            // Must be set before fetchDrawableOnThread, which captures this tag to tell later
            // whether the row still shows the same position.
            tv.setTag(position + "");

            String imageName = appInfo.mAppImageURL;

            // Icons are cached under the cache directory by mAppImageURL. When the file is
            // missing, the icon is cleared first so a recycled row does not show the previous
            // app's icon while the fetch runs.
            String imageLocation = getCacheDir().getPath() + "/" + imageName;
            File f = new File(imageLocation);
            if (!f.exists()) {
                String serverAddress = getResources().getString(
                        getResources().getIdentifier("ServerAddress", "string", getPackageName()));
                String urlAddress = serverAddress + "/" + imageName;
                urlAddress = urlAddress.replace(" ", "%20");
                tv.setCompoundDrawables(null, null, null, null);
                fetchDrawableOnThread(urlAddress, tv);
            }
            else {
                Drawable drawable = Drawable.createFromPath(imageLocation);
                if (drawable != null) {
                    // setCompoundDrawables draws a drawable only within bounds set on it, so the
                    // icon is given a square of HEIGHT_OF_CELLS * density pixels. A null drawable
                    // leaves the left slot empty.
                    drawable.setBounds(0, 0, (int) (HEIGHT_OF_CELLS * mDisplayMetrics.density),
                            (int) (HEIGHT_OF_CELLS * mDisplayMetrics.density));
                }
                tv.setCompoundDrawables(drawable, null, null, null);
            }
            return convertView;
        }

        /**
         * Runs on a worker thread. It downloads urlString through fetch and saves it in the cache
         * directory under the URL's last path segment, e.g. S + "/apps/foo.png" is saved as
         * "foo.png". It then decodes the saved file and returns the sized drawable, or null when
         * any step fails.
         */
        public Drawable fetchDrawable(String urlString) {
            Drawable drawable = null;

            try {
                InputStream is = fetch(urlString);

                String[] splitArray = urlString.split("/");
                String imageName = splitArray[splitArray.length - 1];

                String fileName = getCacheDir() + "/" + imageName;

                // Download the image and cache it.
                File f = new File(fileName);

                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(f);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                byte[] buf = new byte[1024];
                int len;
                try {
                    // Copies until read reports end of stream with -1.
                    while ((len = is.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    // A failed read shows the shared error toast, which ShowSaveToLibraryError
                    // posts to the UI thread, and deletes the partial file so the decode below has
                    // nothing to read.
                    ShowSaveToLibraryError();
                    f.delete();
                }

                try {
                    outputStream.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Decodes from the saved file rather than the network stream, so the same file
                // also serves later getView calls through the exists check.
                drawable = Drawable.createFromPath(fileName);
                if (drawable != null) {
                    drawable.setBounds(0, 0, (int) (HEIGHT_OF_CELLS * mDisplayMetrics.density),
                            (int) (HEIGHT_OF_CELLS * mDisplayMetrics.density));
                }

            } catch (MalformedURLException e) {
            } catch (IOException e) {
            }
            return drawable;
        }

        // This is used on the UI Thread
        public void fetchDrawableOnThread(final String urlString, final TextView textView) {
            // The Handler binds to the calling thread's looper. That way, setCompoundDrawables
            // runs on the UI thread even though the fetch runs on a worker.
            // The row's tag holds the position that it shows when the fetch starts.
            final Object tag = textView.getTag();
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    // A failed fetch sends null, which clears the row's left icon. A row that
                    // shows another position by now keeps its own icon.
                    if (tag.equals(textView.getTag()))
                        textView.setCompoundDrawables((Drawable) message.obj, null, null, null);
                }
            };

            Thread thread = new Thread() {
                @Override
                public void run() {
                    Drawable drawable = fetchDrawable(urlString);
                    // The drawable, null included, rides in obj; the handler treats null as "clear
                    // the icon".
                    Message message = handler.obtainMessage(1, drawable);
                    handler.sendMessage(message);
                }
            };
            thread.start();
        }

        // helper function to fetch the data from the specified URI.
        private InputStream fetch(String urlString) throws MalformedURLException, IOException {
            // A new client is made per call. The returned entity stream belongs to the caller,
            // which closes it after copying.
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(urlString);
            HttpResponse response = httpClient.execute(request);
            return response.getEntity().getContent();
        }
    }

    /**
     * Adds the current item by name. AddToFavorites reports whether it was newly added, and the
     * two branches differ only in the string shown in the toast.
     */
    android.view.View.OnClickListener mOnAddToFavoritesListener = new android.view.View.OnClickListener() {
        public void onClick(View v) {

            // Add the item to favorites; false means it already was one
            boolean returnValue = ItemManager.GetItemManager(MoreActivity.this).AddToFavorites(
                    mItem.mName);
            if (returnValue) {
                TextView tv = new TextView(MoreActivity.this);
                tv.setBackgroundResource(getResources().getIdentifier("background_button_normal",
                        "drawable", getPackageName()));
                tv.setText(getResources().getIdentifier("toast_add_to_favorites", "string",
                        getPackageName()));
                tv.setTextColor(Color.BLACK);

                Toast toast = new Toast(MoreActivity.this);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(tv);
                // The toast sits bottom-centered, 50 px above the bottom edge.
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                toast.show();
            }
            else {
                TextView tv = new TextView(MoreActivity.this);
                tv.setBackgroundResource(getResources().getIdentifier("background_button_normal",
                        "drawable", getPackageName()));
                tv.setText(getResources().getIdentifier("toast_alreay_a_favoite", "string",
                        getPackageName()));
                tv.setTextColor(Color.BLACK);

                Toast toast = new Toast(MoreActivity.this);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(tv);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                toast.show();
            }
        }
    };

    /**
     * Copies "Item Images/" + mItem.mImage from the assets to a folder named after
     * ServerDirectoryName on external storage. The copy runs on the UI thread inside the click.
     */
    android.view.View.OnClickListener mOnSaveToLibraryListener = new android.view.View.OnClickListener() {
        public void onClick(View v) {

            // Copy the item image from the assets to external storage
            String appName = getResources().getString(
                    getResources().getIdentifier("ServerDirectoryName", "string", getPackageName()));

            // The folder name comes from the same ServerDirectoryName resource that names the
            // server directory for the app list.
            File dir = new File(Environment.getExternalStorageDirectory(), "/" + appName + "/");

            // Makedirs here
            dir.mkdirs();
            File file = new File(dir, mItem.mImage);

            InputStream in = null;
            OutputStream out = null;
            // Cleared by any failure after the output stream is open. Those failures do not return
            // at once, so both streams still get closed before the check below.
            boolean saved = true;
            try {
                // A failing step shows the error toast and ends the save, so neither the media
                // scan nor the success toast follows.
                file.createNewFile();
            } catch (IOException e1) {
                ShowSaveToLibraryError();
                return;
            }
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e1) {

                ShowSaveToLibraryError();
                return;
            }

            try {
                in = getAssets().open("Item Images/" + mItem.mImage);
            } catch (IOException e1) {
                ShowSaveToLibraryError();
                saved = false;
            }

            byte[] buf = new byte[1024];
            int len;
            try {
                // When the asset could not be opened, in stays null, the loop is skipped and the
                // empty output file is still closed.
                while (in != null && (len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e1) {
                ShowSaveToLibraryError();
                saved = false;
            }

            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                ShowSaveToLibraryError();
                saved = false;
            }
            try {
                out.close();
            } catch (IOException e) {
                ShowSaveToLibraryError();
                saved = false;
            }
            // Any failure during the copy or the closes stops here, before the scan and the
            // success toast.
            if (!saved)
                return;

            // Let the media scanner pick up the file, then confirm with a toast
            new MediaScannerNotifier(MoreActivity.this,
                    file.getAbsolutePath(),
                    "image/jpg");

            TextView tv = new TextView(MoreActivity.this);
            tv.setBackgroundResource(getResources().getIdentifier("background_button_normal",
                    "drawable", getPackageName()));
            tv.setText(getResources().getIdentifier("saved_to_library", "string",
                    getPackageName()));
            tv.setTextColor(Color.BLACK);

            Toast toast = new Toast(MoreActivity.this);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(tv);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
            toast.show();

        }
    };

    /**
     * Posts the error toast through runOnUiThread, so both the UI-thread save listener and the
     * worker thread in fetchDrawable can call it.
     */
    private void ShowSaveToLibraryError() {
        runOnUiThread(new Runnable() {
            public void run() {
                TextView tv = new TextView(MoreActivity.this);
                tv.setBackgroundResource(getResources().getIdentifier("background_button_normal",
                        "drawable", getPackageName()));
                tv.setText(getResources().getIdentifier("save_to_library_failed", "string",
                        getPackageName()));
                tv.setTextColor(Color.BLACK);

                Toast toast = new Toast(MoreActivity.this);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(tv);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
                toast.show();
            }
        });
    }

    /**
     * Connects to the media scanner as soon as it is built. When the connection is up it asks for
     * mPath to be scanned with mMimeType, and it disconnects once the scan reports completion, so
     * each instance handles exactly one file.
     */
    class MediaScannerNotifier implements MediaScannerConnectionClient {
        MediaScannerConnection mConnection;
        String mPath;
        String mMimeType; /* Example: "video/mpeg" or "audio/mp3" */

        private MediaScannerNotifier(Context context, String path, String mimeType) {
            mPath = path;
            mMimeType = mimeType;
            mConnection = new MediaScannerConnection(context, this);
            mConnection.connect();
        }

        public void onMediaScannerConnected() {
            // Called only after connect succeeds; scanning before then would have no connection to
            // use.
            mConnection.scanFile(mPath, mMimeType);
        }

        public void onScanCompleted(String path, Uri uri) {
            // Ends the connection opened in the constructor once this file's scan is done.
            mConnection.disconnect();
        }
    }

}
