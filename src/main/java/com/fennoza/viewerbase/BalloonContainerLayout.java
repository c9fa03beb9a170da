/*
 * Container for the balloon contents that caps its measured width at 280dp while keeping the
 * parent's measure mode.
 */
package com.fennoza.viewerbase;

import android.content.Context;
import android.widget.LinearLayout;

@SuppressWarnings("synthetic-access")
class BalloonContainerLayout extends LinearLayout {
  final BalloonOverlayView owner;
  final float density = getContext().getResources().getDisplayMetrics().density;

  public BalloonContainerLayout(final BalloonOverlayView owner, final Context context) {
    super(context);
    this.owner = owner;
  }

  @Override
  protected void onMeasure(final int wSpec, final int hSpec) {
    final int mode = MeasureSpec.getMode(wSpec);
    final int size = MeasureSpec.getSize(wSpec);
    // Limit the width to 280dp.
    super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(size, (int)(280.0f * density + 0.5f)), mode), hSpec);
  }
}
