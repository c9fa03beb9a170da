package com.fennoza.viewerbase;

import android.util.Log;
import android.view.View;

class StreamStartedTask implements Runnable
{
    final ViewerFragment m_parent;

    StreamStartedTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        m_parent.onConnectionRestored();

        // Make the overlay invisible
        m_parent.connStatusText.setVisibility( View.GONE );

        // Make the bandwidth text visible
        m_parent.bwText.setVisibility( View.VISIBLE );

        // The encryption icon shows only with an active server, an encrypted connection and a
        // non-empty name; nothing here hides it.
        if ( m_parent.viewerHost.getServerLink() != null )
        {
            String encryption = m_parent.viewerHost.getServerLink().getEncryption();

            // An unrecognised name still makes the icon visible, with whatever image it already
            // had.
            if ( m_parent.viewerHost.isUsingEncryption() && ( encryption.length() != 0 ) )
            {
                if ( encryption.equals( "EV AES 128" ) )
                {
                    m_parent.encryptedView.setImageResource( ViewerDrawableIds.ic_encrypted_128 );
                }
                else if ( encryption.equals( "EV AES 256" ) )
                {
                    m_parent.encryptedView.setImageResource( ViewerDrawableIds.ic_encrypted_256 );
                }
                else
                {
                    Log.w( "DEC", "encryption string not recognised " );
                }
                m_parent.encryptedView.setVisibility( View.VISIBLE );
            }
        }

        // Placeholder; BitrateDisplayTask overwrites it while the view is visible.
        m_parent.bwText.setText( "-- kbit/s" );

        // Clears the busy flag that StalledTask sets.
        m_parent.busy = false;

        // Make the enhance button visible (if available)
        if ( m_parent.viewerHost.getConnectionManager().isEnhanceAvailable() )
        {
            // The photo button is only ever shown here, never hidden; hi-res is set both ways.
            // getConnectionManager() must be non-null.
            m_parent.setPhotoButtonVisible( true );
        }

        // Make the hi res button visible (if available)
        if ( m_parent.viewerHost.getConnectionManager().isHiResAvailable() )
        {
            m_parent.setHiResVisible( true );
        }
        else
        {
            m_parent.setHiResVisible( false );
        }

        // Make the config button visible (if available)
        ServerLink link = m_parent.viewerHost.getServerLink();
        // Same 3.0.0 check as UpdateVersionFeatureTask, but here the config button is only shown,
        // never hidden.
        if ( ( link != null ) && link.isVersionAtLeast( "3.0.0" ) )
        {
            m_parent.setConfigButtonVisible( true );
        }

        // Make the button groups visible (regardless of PTZ)
        m_parent.setButtonGroupsVisible( true );
    }
}
