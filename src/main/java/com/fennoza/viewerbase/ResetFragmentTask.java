/*
 * Hides the fragment's PTZ button and changes no other state.
 */
package com.fennoza.viewerbase;

class ResetFragmentTask implements Runnable
{
    final ViewerFragment m_parent;

    ResetFragmentTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        m_parent.setPtzButtonVisible( false );
    }
}
