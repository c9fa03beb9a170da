/*
 * Re-lays out the video fragment on every orientation reading at the constructor's sensor rate,
 * not only on full 90-degree turns.
 */
package com.fennoza.viewerbase;

import android.content.Context;
import android.view.OrientationEventListener;

@SuppressWarnings("javadoc")
class VideoOrientationListener extends OrientationEventListener {
  final ViewerVideoFragment fragment;

  VideoOrientationListener(final ViewerVideoFragment fragment, Context context, final int rate) {
    super(context, rate);
    this.fragment = fragment;
  }

  @Override
  public void onOrientationChanged(final int orientation) {
    fragment.updateLayout();
  }

}
