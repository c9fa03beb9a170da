/*
 * Makes the fragment's map button visible each time it runs, whatever the current state.
 */
package com.fennoza.viewerbase;

class FragmentActionTask implements Runnable
{
    final ViewerFragment m_parent;

    FragmentActionTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        m_parent.setMapButtonVisible( true );
    }
}
