/*
 * Adapter for the filmstrip list. Each item is a Long timestamp whose view shows a thumbnail from
 * the fragment's listener and an offset label. When a view is first inflated, the image is sized
 * from the drawer height minus the progress bar height. That height and width go into the
 * fragment's savedCount and savedPosition, which later scaling reuses. The item matching
 * selectedTime gets the selected background and is recorded as selectedView.
 */
package com.fennoza.androidcommon.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoza.androidcommon.FilmstripValues;
import com.fennoza.androidcommon.LayoutIds;
import com.fennoza.androidcommon.ViewIds;

import java.util.List;

/**
 * Filmstrip adapter.
 */
class FilmstripAdapter extends ArrayAdapter {

	final FilmstripFragment fragment;
	List items;

	public FilmstripAdapter(FilmstripFragment fragment, Context context, int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		this.fragment = fragment;
		items = objects;
	}
	@SuppressLint("ResourceAsColor") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = LayoutInflater.from(fragment.getActivity());
			view = vi.inflate(LayoutIds.filmstrip_item, null);
			// Example: a 200 px drawer with a 20 px progress bar gives height 180, then width 320
			// when expanded (16:9) or 240 otherwise (4:3).
			fragment.savedCount =  fragment.drawer.getHeight() - fragment.progressBar.getHeight();
			if (fragment.expanded) {
				fragment.savedPosition = fragment.savedCount * 16 / 9;
			} else {
				fragment.savedPosition = fragment.savedCount * 4 / 3;
			}
			ImageView imageView = (ImageView) view.findViewById(ViewIds.filmstrip_item_image);
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			lp.height = fragment.savedCount;
			lp.width = fragment.savedPosition;
			imageView.setLayoutParams(lp);
		}
		// items must hold Long values; the unboxing cast fails on anything else.
		long time = (Long) items.get(position);
		if (time == fragment.selectedTime) {
			view.setBackgroundResource(FilmstripValues.filmstrip_selected);
			fragment.selectedView = view;
		} else {
			view.setBackgroundResource(FilmstripValues.filmstrip_not_selected);
		}
		// A null result blanks the image and text and clears the tag.
		byte[] thumbData = fragment.listener.getThumbnail(time);
		if (thumbData != null) {
			Bitmap rawBitmap = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
			// Scaling uses the sizes from the most recent inflate, so thumbnails match the image
			// view size; filter false means no smoothing.
			Bitmap thumb = Bitmap.createScaledBitmap(rawBitmap, fragment.savedPosition, fragment.savedCount, false);
			// createScaledBitmap can return the source when no scaling is needed, so the raw
			// bitmap is recycled only if a new one was made.
			if (thumb != rawBitmap) {
				rawBitmap.recycle();
			}
			// The tag carries the item's time only for views that show a thumbnail.
			view.setTag(new Long(time));
			ImageView iv = (ImageView) view.findViewById(ViewIds.filmstrip_item_image);
			iv.setBackgroundColor(android.R.color.black);
			iv.setImageBitmap(thumb);
			((TextView) view.findViewById(ViewIds.filmstrip_item_text)).setText(FilmstripFragment.callFormatOffset(fragment, time));
		} else {
			view.setTag(null);
			((ImageView) view.findViewById(ViewIds.filmstrip_item_image)).setImageDrawable(null);
			((TextView) view.findViewById(ViewIds.filmstrip_item_text)).setText("");
		}
		return view;
	}
}
