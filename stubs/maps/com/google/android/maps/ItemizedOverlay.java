// Stand-in for the Google Maps v1 add-on (com.google.android.maps.ItemizedOverlay): an overlay of items drawn with one marker.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	/** The items as the last populate() read them; draw, getItem and taps use this list. */
	private volatile ArrayList<Item> items = new ArrayList<Item>();
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the drawable's bounds so that it is centred on the item's point. */
	protected static Drawable boundCenter(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads size() items through createItem. */
	protected final void populate() {
		ArrayList<Item> read = new ArrayList<Item>();
		int n = size();
		for (int i = 0; i < n; i++) {
			read.add(createItem(i));
		}
		items = read;
	}

	public Item getItem(int position) {
		return items.get(position);
	}

	protected int getLastFocusedIndex() {
		return lastFocusedIndex;
	}

	protected void setLastFocusedIndex(int index) {
		lastFocusedIndex = index;
	}

	public void setFocus(Item item) {
		lastFocusedIndex = (item == null) ? -1 : items.indexOf(item);
	}

	/** A tap on item index; false: not handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Draws the marker at every item's point; the shadow pass draws nothing. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || defaultMarker == null) {
			return;
		}
		Point p = new Point();
		// Every item gets the default marker; the add-on draws an item's own marker
		// (OverlayItem.getMarker) when one is set.
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/** Hit test against the marker's bounds, topmost (last drawn) item first. */
	@Override
	boolean tapAt(int x, int y, MapView mapView) {
		if (defaultMarker == null) {
			return false;
		}
		ArrayList<Item> list = items;
		Rect bounds = defaultMarker.getBounds();
		Point p = new Point();
		for (int i = list.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(list.get(i).getPoint(), p);
			// This always tests against the default marker's bounds, where the add-on calls its
			// overridable hitTest with each item's marker.
			if (bounds.contains(x - p.x, y - p.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
