/*
 * Shows the fragment's currentDialog again, such as an auth-failure or error alert, if one is
 * held.
 */
package com.fennoza.viewerbase;

class ShowDialogTask implements Runnable
{
    final ViewerFragment m_parent;

    ShowDialogTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        if ( m_parent.currentDialog != null )
        {
            m_parent.currentDialog.show();
        }
    }
}
