/*
 * Runnable whose run method does nothing when executed.
 */
package com.fennoza.viewerbase;

class NoOpTask implements Runnable
{
    final ViewerFragment m_fragment;

    NoOpTask( ViewerFragment pFragment )
    {
        super();
        m_fragment = pFragment;
    }

    @Override
    public void run() {}
}
