package com.fennoza.viewerbase;

/**
 * While the drawer is hidden, animates the icon instead of refreshing the list.
 */
class AlarmUpdateTask implements Runnable {
  final AlarmFragment fragment;

  AlarmUpdateTask(final AlarmFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    if (fragment.drawerHidden) {
      fragment.startIconAnimation();
    }
    else {
      fragment.adapter.notifyDataSetChanged();
    }
  }
}
