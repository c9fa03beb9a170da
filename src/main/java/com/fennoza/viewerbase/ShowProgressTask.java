/*
 * A Runnable that shows a cancelable, indeterminate progress dialog with a string resource on a
 * ViewerFragment, replacing any dialog already open. It reads and writes the fragment's
 * progressDialog and statusMessage fields, so it has to run on the fragment's UI thread. The
 * fragment itself is passed as the dialog's cancel listener.
 */
package com.fennoza.viewerbase;

import android.app.ProgressDialog;

class ShowProgressTask implements Runnable
{
    final ViewerFragment m_parent;
    final int m_message_id;

    ShowProgressTask( ViewerFragment pFragment, int message_id )
    {
        m_parent = pFragment;
        m_message_id = message_id;
    }

    @Override
    public void run()
    {
        // Posted while attached, it may run after the viewer has closed: then there is nothing to show.
        if ( !m_parent.isAdded() )
        {
            return;
        }
        // The same message already showing keeps its dialog; DismissProgressTask clears both fields.
        CharSequence msg = m_parent.getResources().getText( m_message_id );
        if ( m_parent.progressDialog != null )
        {
            if ( m_parent.progressDialog.isShowing() && msg.equals( m_parent.statusMessage ) )
            {
                return;
            }
            // A different message, or a dialog that is no longer showing, is dismissed first, so
            // only one dialog stays open.
            m_parent.progressDialog.dismiss();
        }
        m_parent.statusMessage = msg;
        m_parent.progressDialog = ProgressDialog.show( m_parent.getActivity(), "", msg, true, true, m_parent );
    }
}
