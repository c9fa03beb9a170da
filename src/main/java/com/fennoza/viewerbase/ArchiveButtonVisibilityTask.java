/*
 * Passes the stored flag to the fragment's archive-button visibility setter when run, so the
 * change is applied whenever the runnable executes.
 */
package com.fennoza.viewerbase;

class ArchiveButtonVisibilityTask implements Runnable
{
    final ViewerFragment m_parent;
    final boolean m_value;

    ArchiveButtonVisibilityTask( ViewerFragment pFragment, boolean pValue )
    {
        m_parent = pFragment;
        m_value = pValue;
    }

    @Override
    public void run()
    {
        m_parent.setArchiveButtonVisible( m_value );
    }
}
