package com.fennoza.viewerbase;

/**
 * Adds the alarm at the top of the list, dropping the oldest at the limit. While the drawer is
 * hidden, animates the icon instead of refreshing the list.
 */
class AlarmUpdateTask implements Runnable {
  final AlarmFragment fragment;
  final AlarmEvent event;

  AlarmUpdateTask(final AlarmFragment fragment, final AlarmEvent event) {
    this.fragment = fragment;
    this.event = event;
  }

  @Override
  public void run() {
    synchronized (fragment) {
      if (fragment.alarms.size() == AlarmFragment.maxAlarmCount) {
        fragment.alarms.remove(AlarmFragment.maxAlarmCount - 1);
      }
      fragment.alarms.add(0, event);
    }
    if (fragment.drawerHidden) {
      fragment.startIconAnimation();
    }
    else {
      fragment.adapter.notifyDataSetChanged();
    }
  }
}
