/*
 * Passes the stored flag to the fragment's map-button visibility setter when run.
 */
package com.fennoza.viewerbase;

class MapButtonVisibilityTask implements Runnable
{
    final ViewerFragment m_parent;
    final boolean m_value;

    MapButtonVisibilityTask( ViewerFragment pFragment, boolean pValue )
    {
        m_parent = pFragment;
        m_value = pValue;
    }

    @Override
    public void run()
    {
        m_parent.setMapButtonVisible( m_value );
    }
}
