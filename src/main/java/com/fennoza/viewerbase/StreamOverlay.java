/*
 * Map overlay that keeps its own list of OverlayItems and feeds it to the balloon overlay base
 * class through size and createItem. Each change to the list is followed by populate() so the base
 * class re-reads it. Balloon taps and long taps go to an optional BalloonTapListener, and the
 * balloon is hidden after each one.
 */
package com.fennoza.viewerbase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Iterator;

public class StreamOverlay extends BalloonItemizedOverlay {
	protected ArrayList items = new ArrayList();
	private Context context4 = null;
	private MapView mapView4 = null;
	private BalloonTapListener listener = null;

	public StreamOverlay(Drawable marker, MapView mapView) {
		// Calling populate() here lets the base class start from the empty list.
		super(boundCenter(marker), mapView);
		this.mapView4 = mapView;
		populate();
	}

	public void setListener(BalloonTapListener listener) {
		this.listener = listener;
	}

	public synchronized void addItem(OverlayItem overlay) {
		this.items.add(overlay);
		populate();

		// A focus index of -1 clears any focused item, since indexes may have shifted.
		this.setLastFocusedIndex(-1);
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		if (listener != null) {
			listener.onItemTap(index, item);
		}
		hideBalloon();
		// Returning true marks the tap as handled.
		return true;
	}

	@Override
	protected boolean onBalloonLongTap(int index, OverlayItem item) {
		if (listener != null) {
			listener.onItemLongTap(index, item);
		}
		hideBalloon();
		return true;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return (OverlayItem) this.items.get(i);
	}

	@Override
	public void draw(Canvas canvas, MapView mapview, boolean shadow) {
		// Only the non-shadow pass is drawn, so markers appear without shadows.
		if (!shadow) {
			super.draw(canvas, mapview, false);
		}
	}

	/**
	 * Removes every item and calls populate() so the base overlay sees the empty list.
	 */
	public void clearItems() {
		this.items.removeAll(this.items);
		populate();
		this.setLastFocusedIndex(-1);
	}

	/**
	 * Returns an iterator over the live item list, not a copy.
	 */
	public Iterator showBalloon() {
		return this.items.iterator();
	}

	@Override
	public int size() {
		return this.items.size();
	}
}
