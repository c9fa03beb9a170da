/*
 * Makes the alarm fragment's list redraw by telling its adapter the data changed.
 */
package com.fennoza.viewerbase;

class AlarmRefreshTask implements Runnable {
  final AlarmFragment fragment;

  AlarmRefreshTask(final AlarmFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.adapter.notifyDataSetChanged();
  }
}
