/*
 * Handles the alarm panel's close button: stops the icon animation, then tells the fragment's
 * listener to close and to move to the half weight.
 */
package com.fennoza.viewerbase;

import android.view.View;

class AlarmButtonClickListener implements View.OnClickListener {
  final AlarmFragment fragment;

  AlarmButtonClickListener(final AlarmFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(final View v) {
    fragment.stopIconAnimation();

    if (null != fragment.listener) {
      fragment.listener.onClose();
    }

    if (null != fragment.listener) {
      fragment.listener.onPositionChanged(AlarmFragment.halfWeight);
    }
  }

}
