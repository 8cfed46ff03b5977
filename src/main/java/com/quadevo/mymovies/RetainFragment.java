package com.quadevo.mymovies;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.LruCache;

public class RetainFragment extends Fragment {

	private static final String TAG = "RetainFragment"; //$NON-NLS-1$
	private LruCache<String, Bitmap> RetainedCache;

	public RetainFragment() {
		super();
	}

	/**
	 * Find the retained fragment, or create and add it if not found
	 * 
	 * @param fm
	 *            the fragment manager to search in
	 * @return fragment the found or newly created retained fragment
	 */
	public static RetainFragment findOrCreateRetainFragment(FragmentManager fm) {
		// Looked up by tag first so an existing retained fragment and its cache are reused; it is
		// added with only a tag and no view.
		RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RetainFragment();
			fm.beginTransaction().add(fragment, TAG).commit();
		}

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeping the instance across configuration changes such as rotation lets the cached
		// bitmaps outlive the activity that gets recreated.
		setRetainInstance(true);
	}

	/**
	 * Get the retained cache
	 * 
	 * @return RetainedCache the retained cache
	 */
	public LruCache<String, Bitmap> getRetainedCache() {
		// Null until setRetainedCache is called.
		return RetainedCache;
	}

	/**
	 * 
	 * @param retainedCache
	 *            the retained cache to set
	 */
	public void setRetainedCache(LruCache<String, Bitmap> retainedCache) {
		RetainedCache = retainedCache;
	}

}
