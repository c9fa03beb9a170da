package com.fennoza.viewerbase;

/**
 * Update button visibility or functionality based on server version
 * E.g. configuration is only applicable for server 3.0.0 onwards
 */
class UpdateVersionFeatureTask implements Runnable
{
    final ViewerFragment m_parent;

    UpdateVersionFeatureTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        // With no active server the config button is hidden, the same as for a server older than
        // 3.0.0.
        ServerLink link = m_parent.viewerHost.getServerLink();

        // Make the config button visible (if available)
        if ( ( link != null ) && link.isVersionAtLeast( "3.0.0" ) )
        {
            m_parent.setConfigButtonVisible( true );
        }
        else
        {
            m_parent.setConfigButtonVisible( false );
        }
    }
}
