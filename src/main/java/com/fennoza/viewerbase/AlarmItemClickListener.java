package com.fennoza.viewerbase;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class AlarmItemClickListener implements AdapterView.OnItemClickListener {
  final AlarmFragment fragment;

  AlarmItemClickListener(final AlarmFragment fragment) {
    this.fragment = fragment;
  }

  @SuppressWarnings({ "unchecked", "synthetic-access" })
  @Override
  public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    // Clicking an unacknowledged alarm only passes it to acknowledgeAlarm. Clicking an acknowledged one
    // closes the drawer and reports the selection.
    if (!fragment.alarms.get(position).isAcknowledged()) {
      // Clicking an unacknowledged alarm switches it off.
      fragment.acknowledgeAlarm(fragment.alarms.get(position));
    }
    else {
      fragment.hideDrawer();
      Log.d("alarm fragment", "item " + position + " clicked");
      if (null != fragment.listener) {
        fragment.listener.onAlarmSelected(fragment.alarms.get(position));
      }
    }
  }
}
