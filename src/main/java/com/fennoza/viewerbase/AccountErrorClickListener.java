/*
 * Closes an account error dialog and ends the activity whose connection was refused, so the user
 * cannot stay on a rejected account.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class AccountErrorClickListener implements DialogInterface.OnClickListener {
    final AccountErrorRunnable owner;
    
    AccountErrorClickListener(AccountErrorRunnable owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int button) {
        // The dialog is dismissed before the activity finishes.
        dialog.dismiss();
        owner.activity.finish();
    }
}
