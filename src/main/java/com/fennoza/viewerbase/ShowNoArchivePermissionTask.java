package com.fennoza.viewerbase;

/**
 * Shows the no-archive-permission message through the pan-state display.
 */
class ShowNoArchivePermissionTask implements Runnable
{
    final ViewerFragment m_parent;

    ShowNoArchivePermissionTask( ViewerFragment pFragment )
    {
        m_parent = pFragment;
    }

    @Override
    public void run()
    {
        m_parent.showStatusText( StringIds.no_arch_permission );
    }
}
