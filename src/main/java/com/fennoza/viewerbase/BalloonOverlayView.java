package com.fennoza.viewerbase;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

/**
 * A BalloonOverlayView displays information about an item within a map.
 */
public class BalloonOverlayView extends FrameLayout {

  private LinearLayout container;
  private TextView titleView;
  private TextView snippetView;

  /**
   * Setup the View's LayoutParams.
   * 
   * @param context - The Context for the View.
   * @param balloonBottomOffset - The vertical distance to space the View from the Map Marker.
   */
  public BalloonOverlayView(final Context context, final int balloonBottomOffset) {
    super(context);
    // Side padding is 10 px. Because the view is anchored by its bottom centre, the bottom padding
    // lifts it above the marker by the offset, given in pixels.
    setPadding(10, 0, 10, balloonBottomOffset);

    // The container caps its own width at 280dp.
    container = new BalloonContainerLayout(this, context);
    container.setVisibility(View.VISIBLE);

    inflateLayout(context, container);
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.NO_GRAVITY;
    addView(container, params);
  }

  /**
   * Inflate the layout for the view.
   */
  protected void inflateLayout(final Context context, final ViewGroup parent) {
    final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With a parent given, the layout is attached to container and container is returned, so the
    // lookups below search inside it.
    final View v = inflater.inflate(ViewerLayoutIds.balloon_overlay, parent);

    titleView = (TextView)v.findViewById(ViewerViewIds.balloon_item_title);
    titleView.setTypeface(Typeface.DEFAULT_BOLD);

    snippetView = (TextView)v.findViewById(ViewerViewIds.balloon_item_snippet);
  }

  /**
   * Update a View for each MapFeature.
   */
  protected void bindItem(final OverlayItem item, final ViewGroup parent) {
    // A null title or snippet clears the text and hides its view, so a reused balloon shows
    // nothing left from the previous item. An empty string still counts as present.
    if (item.getTitle() != null) {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(item.getTitle());
    }
    else {
      titleView.setText("");
      titleView.setVisibility(View.GONE);
    }

    if (item.getSnippet() != null) {
      snippetView.setVisibility(View.VISIBLE);
      snippetView.setText(item.getSnippet());
    }
    else {
      snippetView.setText("");
      snippetView.setVisibility(View.GONE);
    }

  }

  /**
   * Show the given item in the balloon.
   */
  @SuppressWarnings("unchecked")
  public void setData(final OverlayItem item) {
    container.setVisibility(View.VISIBLE);
    bindItem(item, container);
  }

}
