/*
 * Enables or disables the hi-res button from the stored flag. The lookup needs the fragment's view
 * and the button to exist.
 */
package com.fennoza.viewerbase;

class HiResButtonEnableTask implements Runnable
{
    final ViewerFragment m_parent;
    final boolean m_enable;

    HiResButtonEnableTask( ViewerFragment pFragment, boolean pEnable )
    {
        m_parent = pFragment;
        m_enable = pEnable;
    }

    @Override
    public void run()
    {
        m_parent.getView().findViewById( ViewerViewIds.hi_res_button ).setEnabled( m_enable );
    }
}
