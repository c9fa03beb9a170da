/*
 * Shows or hides the left and right button groups together, following the fragment's
 * optionsVisible flag as read at run time. A null group is skipped, and hidden groups use
 * INVISIBLE.
 */
package com.fennoza.viewerbase;

import android.view.View;

class ControlsVisibilityTask implements Runnable
{
    final ViewerFragment m_parent;

    ControlsVisibilityTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        if ( m_parent.leftButtons != null )
        {
            m_parent.leftButtons.setVisibility( m_parent.optionsVisible ? View.VISIBLE : View.INVISIBLE );
        }

        if ( m_parent.rightButtons != null )
        {
            m_parent.rightButtons.setVisibility( m_parent.optionsVisible ? View.VISIBLE : View.INVISIBLE );
        }
    }
}
