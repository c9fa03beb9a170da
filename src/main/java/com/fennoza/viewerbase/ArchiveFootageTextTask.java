/*
 * Writes the stored text into the activity's archive footage text view when run. If that view is
 * not found in the activity, nothing happens.
 */
package com.fennoza.viewerbase;

import android.widget.TextView;

class ArchiveFootageTextTask implements Runnable
{
    final ViewerFragment m_parent;
    final String m_text;

    ArchiveFootageTextTask( ViewerFragment pFragment, String pText )
    {
        m_parent = pFragment;
        m_text = pText;
    }

    @Override
    public void run()
    {
        final TextView tv = (TextView)m_parent.getActivity().findViewById( ViewerViewIds.archive_footage_tv );
        if ( tv != null )
        {
            tv.setText( m_text );
        }
    }
}
