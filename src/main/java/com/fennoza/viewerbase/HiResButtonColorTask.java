/*
 * Tints the hi-res button green when built in active mode and white otherwise, through the
 * fragment's static tint helper. The button is looked up in the fragment's view at run time, so
 * the fragment must still have a view when this runs.
 */
package com.fennoza.viewerbase;

import android.graphics.Color;

/**
 * Change background colour of hi res button, used to display if currently active
 */
class HiResButtonColorTask implements Runnable
{
    final ViewerFragment m_parent;
    final boolean m_active_mode;

    HiResButtonColorTask( ViewerFragment pFragment, boolean pActiveMode )
    {
        m_parent = pFragment;
        m_active_mode = pActiveMode;
    }

    @Override
    public void run()
    {
        if ( m_active_mode )
        {
            ViewerFragment.tintBackground( m_parent.getView().findViewById( ViewerViewIds.hi_res_button ), Color.GREEN );
        }
        else
        {
            ViewerFragment.tintBackground( m_parent.getView().findViewById( ViewerViewIds.hi_res_button ), Color.WHITE );
        }
    }
}
