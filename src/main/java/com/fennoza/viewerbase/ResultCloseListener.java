/*
 * OK handler that returns requestCodeSecond to the caller and then finishes the activity held by
 * the owning task.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class ResultCloseListener implements DialogInterface.OnClickListener {
    final ErrorDialogTask owner;

    ResultCloseListener(ErrorDialogTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        owner.activity.setResult(TVIViewerActivity.requestCodeSecond);
        owner.activity.finish();
    }
}
