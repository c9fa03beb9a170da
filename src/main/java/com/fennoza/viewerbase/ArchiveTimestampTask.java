/*
 * Writes a millisecond time into the archive timestamp label as a formatted date followed by a UTC
 * offset. It does nothing if the label is absent. The date is formatted in m_tz, while the offset
 * comes from TimeZones using the fragment's timeZoneId.
 */
package com.fennoza.viewerbase;

import android.widget.TextView;

import com.fennoza.androidcommon.TimeZones;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class ArchiveTimestampTask implements Runnable
{
    final long m_time_ms;
    final TimeZone m_tz;
    final ViewerFragment m_parent;

    ArchiveTimestampTask( ViewerFragment pFragment, TimeZone pTZ, long pTimeMs )
    {
        m_parent = pFragment;
        m_tz = pTZ;
        m_time_ms = pTimeMs;
    }

    @Override
    public void run()
    {
        final TextView tv = (TextView)m_parent.getActivity().findViewById( ViewerViewIds.archive_timestamp_tv );
        if ( tv != null )
        {
            SimpleDateFormat sf = new SimpleDateFormat( "EEE d MMM yyyy HH:mm:ss" );
            sf.setTimeZone( m_tz );
            String date = sf.format( new Date( m_time_ms ) );

            long offsetMs = TimeZones.getZoneOffset(
                m_parent.getActivity(),
                m_parent.timeZoneId,
                m_time_ms );
            // Division truncates toward zero before abs, so leftover seconds are dropped. Example:
            // -19800000 ms gives 330 minutes, offsetH 5 and remainder 30, producing " UTC-05:30".
            int offsetMin = (int)Math.abs( offsetMs / 60000 );
            int offsetH = offsetMin / 60;

            date += " UTC" + ( offsetMs >= 0 ? "+" : "-" ) + String.format( "%02d", offsetH );
            date += ":" + String.format( "%02d", offsetMin - ( offsetH * 60 ) );

            tv.setText( date );
        }
    }
}
