/*
 * Shows or hides the archive footage label and the archive timestamp label together, first giving
 * each a translucent dark background. Each view is looked up in the activity and skipped if
 * absent, so one missing view does not stop the other. Hiding uses INVISIBLE, which keeps the
 * labels' layout space.
 */
package com.fennoza.viewerbase;

import android.view.View;
import android.widget.TextView;

class ArchiveFootageVisibilityTask implements Runnable
{
    final boolean m_is_visible;
    final ViewerFragment m_parent;

    ArchiveFootageVisibilityTask( ViewerFragment pFragment, boolean pVisible )
    {
        m_parent = pFragment;
        m_is_visible = pVisible;
    }

    @Override
    public void run()
    {
        final TextView footage = (TextView)m_parent.getActivity().findViewById( ViewerViewIds.archive_footage_tv );
        if ( footage != null )
        {
            // 0x60000000 is ARGB black with alpha 0x60 (96 of 255), so whatever is behind the
            // label stays partly visible.
            footage.setBackgroundColor(0x60000000);
            footage.setVisibility( m_is_visible ? View.VISIBLE : View.INVISIBLE );
            footage.invalidate();
        }

        final TextView timestamp = (TextView)m_parent.getActivity().findViewById( ViewerViewIds.archive_timestamp_tv );
        if ( timestamp != null )
        {
            timestamp.setBackgroundColor(0x60000000);
            timestamp.setVisibility( m_is_visible ? View.VISIBLE : View.INVISIBLE );
            timestamp.invalidate();
        }
    }
}
