package com.fennoza.viewerbase;

/**
 * Used by the host to receive notifications from the fragment.
 */
public interface AlarmFragmentListener {
  /**
   * The float is the new drawer position. The close button reports AlarmFragment.halfWeight.
   */
  void onPositionChanged(float f);
  void onAlarmSelected(AlarmEvent al);
  void onAlarmDeleted(AlarmEvent al);
  void onAlarmAction(AlarmEvent al);
  void onClose();
}
