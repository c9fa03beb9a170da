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
        m_parent.m_dimmer_view.setVisibility( View.GONE );

        // Make the bandwidth text visible
        m_parent.m_bandwidth_tv.setVisibility( View.VISIBLE );

        // The encryption icon shows only with an active server, an encrypted connection and a
        // non-empty name; nothing here hides it.
        if ( m_parent.m_connections.getActiveServer() != null )
        {
            String encryption = m_parent.m_connections.getActiveServer().getEncryption();

            // An unrecognised name still makes the icon visible, with whatever image it already
            // had.
            if ( m_parent.m_connections.isEncrypted() && ( encryption.length() != 0 ) )
            {
                if ( encryption.equals( "EV AES 128" ) )
                {
                    m_parent.mEncryptedView.setImageResource( ViewerDrawableIds.ic_encrypted_128 );
                }
                else if ( encryption.equals( "EV AES 256" ) )
                {
                    m_parent.mEncryptedView.setImageResource( ViewerDrawableIds.ic_encrypted_256 );
                }
                else
                {
                    Log.w( "DEC", "encryption string not recognised " );
                }
                m_parent.mEncryptedView.setVisibility( View.VISIBLE );
            }
        }

        // Placeholder; BitrateDisplayTask overwrites it while the view is visible.
        m_parent.m_bandwidth_tv.setText( "-- kbit/s" );

        // Clears the busy flag that StalledTask sets.
        m_parent.m_busy = false;

        // Make the enhance button visible (if available)
        if ( m_parent.m_connections.getConnection().isEnhanceAvailable() )
        {
            // The photo button is only ever shown here, never hidden; hi-res is set both ways.
            // getConnection() must be non-null.
            m_parent.setPhotoButtonVisible( true );
        }

        // Make the hi res button visible (if available)
        if ( m_parent.m_connections.getConnection().isHiResAvailable() )
        {
            m_parent.setHiResVisible( true );
        }
        else
        {
            m_parent.setHiResVisible( false );
        }

        // Make the config button visible (if available)
        ServerLink link = m_parent.m_connections.getActiveServer();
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
