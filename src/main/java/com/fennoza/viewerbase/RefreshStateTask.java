package com.fennoza.viewerbase;

/**
 * Same rule as UpdateStateTask: PTZ button shows when PTZ is allowed or available.
 */
class RefreshStateTask implements Runnable
{
    final ViewerFragment m_parent;

    RefreshStateTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        // Make the PTZ button visible if applicable
        if ( m_parent.ptzAllowed || m_parent.ptzEnabled )
        {
            m_parent.setPtzButtonVisible( true );
        }
        else
        {
            m_parent.setPtzButtonVisible( false );
        }
    }
}
