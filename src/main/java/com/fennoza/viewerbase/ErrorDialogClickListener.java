package com.fennoza.viewerbase;

import android.content.DialogInterface;
import android.support.v4.app.FragmentTransaction;

/**
 * Runs when OK is pressed on an archive error dialog. It hides the archive timeline and resets the
 * archive state so the live view returns.
 */
class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    final ErrorDialogRunnable owner;

    ErrorDialogClickListener(ErrorDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        FragmentTransaction transaction = owner.activity.getSupportFragmentManager().beginTransaction();
        // archiveTimelineFragment must be non-null here; no check is made.
        transaction.hide(owner.activity.archiveTimelineFragment);
        transaction.commit();

        // Views are cleared and both the visibility flag and the archive button are reset, keeping
        // them in step with the hidden fragment.
        owner.activity.archiveTimelineFragment.clearViews();
        owner.activity.archiveVisible = false;
        owner.activity.viewerFragment.setArchiveActive(false);
    }
}
