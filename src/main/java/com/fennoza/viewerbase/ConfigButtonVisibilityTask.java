/*
 * Passes the stored flag to the fragment's config-button visibility setter when run.
 */
package com.fennoza.viewerbase;

class ConfigButtonVisibilityTask implements Runnable
{
    final ViewerFragment m_parent;
    final boolean m_value;

    ConfigButtonVisibilityTask( ViewerFragment pFragment, boolean pValue )
    {
        m_parent = pFragment;
        m_value = pValue;
    }

    @Override
    public void run()
    {
        m_parent.setConfigButtonVisible( m_value );
    }
}
