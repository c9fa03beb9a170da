/*
 * Forwards a PTZ button release to the owning fragment's listener, reporting the stored command
 * and position. It never consumes the touch event.
 */
package com.fennoza.viewerbase;

import android.view.MotionEvent;
import android.view.View;

class ButtonTouchListener implements View.OnTouchListener {
  final AdvancedPtzFragment owner;
  final PtzCommand item;
  final int position;
  
  ButtonTouchListener(AdvancedPtzFragment owner, PtzCommand item, int position) {
    this.owner = owner;
    this.item = item;
    this.position = position;
  }

  @Override
  public boolean onTouch(View button, MotionEvent event) {
    // Cancel is treated like a release, so an interrupted gesture still reports the command.
    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      if (owner.listener != null)
        owner.listener.onCommand(item, position);
    }
    return false;
  }
}
