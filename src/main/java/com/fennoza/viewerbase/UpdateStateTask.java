package com.fennoza.viewerbase;

/**
 * PTZ button shows when PTZ is locked or available, and hides only when neither holds.
 */
class UpdateStateTask implements Runnable
{
    final ViewerFragment m_parent;

    UpdateStateTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        // Make the PTZ button visible if applicable
        if ( m_parent.m_ptz_locked || m_parent.m_ptz_avail )
        {
            m_parent.setPtzButtonVisible( true );
        }
        else
        {
            m_parent.setPtzButtonVisible( false );
        }
    }
}
