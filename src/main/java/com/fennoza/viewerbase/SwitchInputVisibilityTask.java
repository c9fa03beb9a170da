/*
 * Passes the stored flag to the fragment's switch-input visibility setter when run.
 */
package com.fennoza.viewerbase;

class SwitchInputVisibilityTask implements Runnable
{
    final ViewerFragment m_parent;
    final boolean m_value;

    SwitchInputVisibilityTask( ViewerFragment pFragment, boolean pValue )
    {
        m_parent = pFragment;
        m_value = pValue;
    }

    @Override
    public void run()
    {
        m_parent.setSwitchInputVisible( m_value );
    }
}
