// Stand-in for the Google Maps v1 add-on (com.google.android.maps.MapView): a plain ViewGroup that draws its overlays over a plain background; no tiles, no network.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	@SuppressWarnings("rawtypes")
	private final List overlays = new ArrayList();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private volatile GeoPoint centre = new GeoPoint(0, 0);
	private volatile int zoomLevel = MIN_ZOOM;
	private boolean satellite = false;
	private final Runnable relayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
			invalidate();
		}
	};

	/** The API key is not used. */
	public MapView(Context context, String apiKey) {
		// Any Context is accepted here; the add-on's MapView throws unless it is created in a
		// MapActivity.
		super(context);
		setWillNotDraw(false);
	}

	/** The same list every time; MapView draws what it holds, in order. */
	@SuppressWarnings("rawtypes")
	public List getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public boolean isSatellite() {
		return satellite;
	}

	/** Only changes the background colour. */
	public void setSatellite(boolean on) {
		satellite = on;
		postInvalidate();
	}

	/**
	 * Package-private here; the add-on's getMapCenter is public.
	 */
	GeoPoint getMapCenter() {
		return centre;
	}

	/** Moves the map; callable from any thread, the children are laid out again on the UI thread. */
	void setView(GeoPoint point, int zoom) {
		centre = point;
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		post(relayout);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(60, 75, 60) : Color.rgb(232, 228, 216));
		for (Object overlay : overlays.toArray()) {
			if (overlay instanceof Overlay) {
				((Overlay) overlay).draw(canvas, this, true);
				((Overlay) overlay).draw(canvas, this, false);
			}
		}
	}

	/** A touch that ends is a tap: the overlays are asked in turn, topmost first, until one takes it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP is acted on: unlike the add-on, no drag pans and no pinch zooms, and
		// every event is consumed.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			Object[] list = overlays.toArray();
			for (int i = list.length - 1; i >= 0; i--) {
				if (list[i] instanceof Overlay && ((Overlay) list[i]).tapAt((int) event.getX(), (int) event.getY(), this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** A child with MapView.LayoutParams sits at its point; any other child at the top left. */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (child.getLayoutParams() instanceof LayoutParams && ((LayoutParams) child.getLayoutParams()).point != null) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				projection.toPixels(params.point, p);
				x = p.x - w / 2;
				y = (params.alignment == LayoutParams.BOTTOM_CENTER) ? p.y - h : p.y - h / 2;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/** Places a child at a point of the map. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MODE_MAP = 0;
		/**
		 * These values are not the add-on's, whose alignments are Gravity flags, and the add-on
		 * has more alignments and a MODE_VIEW; onLayout centres any child whose alignment is not
		 * BOTTOM_CENTER.
		 */
		public static final int CENTER = 1;
		public static final int BOTTOM_CENTER = 2;

		/** MODE_MAP: the child moves with the map (the only mode there is). */
		public int mode = MODE_MAP;
		public GeoPoint point;
		/** CENTER: the child is centred on the point; BOTTOM_CENTER: its bottom middle is on it. */
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
