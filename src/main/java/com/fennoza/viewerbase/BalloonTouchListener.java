/*
 * Touch handler for the balloon's inner view. Events the overlay's gesture detector consumes stop
 * there. Otherwise a down press highlights the main layout's background, and an up clears it and
 * reports a balloon tap when the finger moved less than 40 pixels on both axes.
 */
package com.fennoza.viewerbase;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

@SuppressWarnings("javadoc")
class BalloonTouchListener implements View.OnTouchListener {
  final BalloonItemizedOverlay overlay;
  float downX, downY;

  BalloonTouchListener(final BalloonItemizedOverlay overlay) {
    this.overlay = overlay;
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent e) {
    boolean result = false;
    if (overlay.gestureDetector.onTouchEvent(e)) {
      result = true;
    }
    else {
      // Set details for de-highlight on up-event.
      final View layout = (View)v.getParent();
      final int focId = ViewerViewIds.balloon_main_layout;
      final Drawable d = layout.findViewById(focId).getBackground();
      
      if (e.getAction() == MotionEvent.ACTION_DOWN) {
        if (d.setState(new int[] {
          android.R.attr.state_pressed
        })) {
          d.invalidateSelf();
        }
        downX = e.getX();
        downY = e.getY();
        result = true;
      }
      else {
        if (e.getAction() == MotionEvent.ACTION_UP) {
          // An empty state array returns the drawable to its unpressed look.
          if (d.setState(new int[] {})) {
            d.invalidateSelf();
          }
          final float upX = e.getX();
          final float upY = e.getY();
          // Down at (100,100) and up at (130,95) moves 30 and 5, both under 40, so it counts as a
          // tap; up at (150,100) does not.
          if (Math.abs(downX - upX) < 40.0f && Math.abs(downY - upY) < 40.0f) {
            overlay.onBalloonTap(overlay.focusIndex, overlay.focusItem);
          }
          result = true;
        }
      }
    }
    return result;
  }
}
