/*
 * Tints the archive button's background green when built in active mode and white otherwise, using
 * the fragment's static tint helper. The button is looked up in the fragment's view at run time,
 * so the fragment must still have a view then.
 */
package com.fennoza.viewerbase;

import android.graphics.Color;

/**
 * Task used to change colour of archives button
 */
class ArchiveButtonColorTask implements Runnable
{
    final ViewerFragment m_parent;
    final boolean m_active_mode;

    ArchiveButtonColorTask( ViewerFragment pFragment, boolean pActiveMode )
    {
        m_parent = pFragment;
        m_active_mode = pActiveMode;
    }

    @Override
    public void run()
    {
        if ( m_active_mode )
        {
            ViewerFragment.tintBackground( m_parent.getView().findViewById( ViewerViewIds.archive_button ), Color.GREEN );
        }
        else
        {
            ViewerFragment.tintBackground( m_parent.getView().findViewById( ViewerViewIds.archive_button ), Color.WHITE );
        }
    }
}
