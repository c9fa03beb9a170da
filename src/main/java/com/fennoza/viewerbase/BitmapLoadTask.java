/*
 * Decodes an image file on a background thread into a static cache shared by all tasks, then, back
 * on the UI thread, sets the cached bitmap on an ImageView if that view still exists.
 * doInBackground runs loadBitmap, and onPostExecute passes its result to showBitmap. Entries stay
 * cached until clearCache recycles and removes them.
 */
package com.fennoza.viewerbase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapLoadTask extends AsyncTask<Void, Boolean, Boolean> {

	private String filePath;
	private String cacheKey;
	/**
	 * Held weakly so a pending task does not keep the view, and through it the activity, alive.
	 */
	private final WeakReference<ImageView> imageRef;
	private static Object lock = new Object();
	private static ConcurrentHashMap<String, Bitmap> bitmapCache = new ConcurrentHashMap<String, Bitmap>();
	/**
	 * Static, so the value from the most recently constructed task applies to every task that
	 * checks it afterwards.
	 */
	private static boolean forceReload = false;

	public BitmapLoadTask(ImageView imageView, String imagePath, String cacheKey, boolean forceReloadOverride) {
		imageRef = new WeakReference<ImageView>(imageView);
		this.filePath = imagePath;
		this.cacheKey = cacheKey;
		forceReload = forceReloadOverride;
	}
	
	public static void clearCache() {
		if (bitmapCache != null) {			
			// Removing entries while iterating is allowed because ConcurrentHashMap's key view is
			// weakly consistent.
			for (String k : bitmapCache.keySet()) {
				recycleBitmap(k);
			}
		}
	}
	
	private static synchronized void recycleBitmap(String cacheKey) {
		if (bitmapCache.get(cacheKey) != null) {
			((Bitmap)bitmapCache.get(cacheKey)).recycle();
			bitmapCache.remove(cacheKey);
		}
	}
	
	private static boolean isCached(String cacheKey) {
		return bitmapCache.containsKey(cacheKey);
	}
	
	protected Boolean loadBitmap(Void... params) {
		if (isCached(cacheKey) && !forceReload) {
			return true; // already cached, no need to load
		}
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inSampleSize = 1;
	    try {
	    	// Decodes run one at a time across all tasks, and inSampleSize 1 keeps the image at
	    	// full resolution.
	    	synchronized (lock) { 
				Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
				if (bitmap != null)
					bitmapCache.put(cacheKey, bitmap);
		    }
		    // A null decode still returns true, so showBitmap then sets whatever the cache holds
		    // for the key, which may be null.
		    return true;
	    }
	    catch (OutOfMemoryError err) {
	    	Log.d(getClass().getSimpleName(), err.toString());
	    	return false;
	    }
	}

	protected void showBitmap(Boolean result) {
		if (imageRef != null && result) {
		    final ImageView imageView = imageRef.get();
		    if (imageView != null) {
		    	imageView.setScaleType(ImageView.ScaleType.FIT_START);
		    	imageView.setImageBitmap(bitmapCache.get(cacheKey));
		    }
	    }
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return this.loadBitmap(params);		
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showBitmap(result);		
	}

	
}
