package com.fennoza.viewerbase;

import android.widget.Toast;
import android.widget.ToggleButton;

class PtzKickedTask implements Runnable
{
    final ViewerFragment m_parent;

    PtzKickedTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        // Resets the UI before the toast and before unchecking the button; getView() must be
        // non-null when this runs.
        m_parent.resetUi();
        // Use longer toast time to make sure the user sees it
        // resetUi has already stopped PTZ (it runs at once on the UI thread), so postToast's
        // PTZ-active check would drop this message: show it directly.
        Toast.makeText( m_parent.getActivity(), StringIds.ptz_kicked, Toast.LENGTH_LONG ).show();
        ( (ToggleButton)m_parent.getView().findViewById( ViewerViewIds.ptz_button ) ).setChecked( false );
    }
}
