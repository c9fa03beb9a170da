/*
 * Labels for the viewer activity, the alarm fragment and the stream fragment.
 */
package com.fennoza.viewerbase;

enum ScreenType
{
   VIEWER_ACTIVITY,
   ALARM_FRAG,
   STREAM_FRAG
}
