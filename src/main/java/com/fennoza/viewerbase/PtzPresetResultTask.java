/*
 * Shows a short toast saying whether setting a PTZ preset succeeded, picking the set or failed
 * string from the stored flag. It calls Toast directly rather than going through ShowToastTask, so
 * no telemetry check applies.
 */
package com.fennoza.viewerbase;

import android.widget.Toast;

class PtzPresetResultTask implements Runnable
{
    final ViewerFragment m_parent;
    final boolean m_success;

    PtzPresetResultTask( ViewerFragment pFragment, boolean pSuccess )
    {
        m_parent = pFragment;
        m_success = pSuccess;
    }

    @Override
    public void run()
    {
        String text;
        if ( m_success )
        {
            text = m_parent.getString( StringIds.ptz_preset_set );
        }
        else
        {
            text = m_parent.getString( StringIds.ptz_preset_failed );
        }
        Toast.makeText( m_parent.getActivity(), text, Toast.LENGTH_SHORT ).show();
    }
}
