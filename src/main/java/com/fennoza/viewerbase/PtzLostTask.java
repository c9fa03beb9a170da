package com.fennoza.viewerbase;

import android.widget.Toast;
import android.widget.ToggleButton;

class PtzLostTask implements Runnable
{
    final ViewerFragment m_parent;

    PtzLostTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        // Same steps as PtzKickedTask with the lost message; unlike PtzInUseTask it does not call
        // stopPtz.
        m_parent.resetUi();

        // Use longer toast time to make sure the user sees it
        // resetUi has already stopped PTZ (it runs at once on the UI thread), so postToast's
        // PTZ-active check would drop this message: show it directly.
        Toast.makeText( m_parent.getActivity(), StringIds.ptz_lost, Toast.LENGTH_LONG ).show();

        // Toggle the ptz button to stop checked state
        ( (ToggleButton)m_parent.getView().findViewById( ViewerViewIds.ptz_button ) ).setChecked( false );
    }
}
