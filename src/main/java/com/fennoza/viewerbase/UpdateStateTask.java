package com.fennoza.viewerbase;

/**
 * PTZ button shows when PTZ is allowed or available, and hides only when neither holds.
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
