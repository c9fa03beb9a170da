/*
 * Tints the advanced PTZ control's background green (0xFF00FF00) when highlighted and white
 * (0xFFFFFFFF) otherwise; the fragment's view must exist when this runs.
 */
package com.fennoza.viewerbase;

class PtzHighlightTask implements Runnable {
  final ViewerFragment fragment;
  final boolean highlighted;

  PtzHighlightTask(final ViewerFragment fragment, final boolean enabled) {
    this.fragment = fragment;
    this.highlighted = enabled;
  }

  @Override
  public void run() {
    if (this.highlighted) {
      ViewerFragment.tintBackground(fragment.getView().findViewById(ViewerViewIds.adv_ptz), 0xFF00FF00);
    } else {
      ViewerFragment.tintBackground(fragment.getView().findViewById(ViewerViewIds.adv_ptz), 0xFFFFFFFF);
    }
  }

}
