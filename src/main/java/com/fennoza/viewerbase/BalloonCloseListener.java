/*
 * Click handler for the balloon's close button; it hides the balloon of the overlay that created
 * it.
 */
package com.fennoza.viewerbase;

import android.view.View;

@SuppressWarnings("javadoc")
class BalloonCloseListener implements View.OnClickListener {
  final BalloonItemizedOverlay overlay;

  BalloonCloseListener(final BalloonItemizedOverlay overlay) {
    this.overlay = overlay;
  }

  @Override
  public void onClick(View v) {
    overlay.hideBalloon();
  }
}
