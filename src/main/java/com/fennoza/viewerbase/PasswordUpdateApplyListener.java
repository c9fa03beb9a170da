/*
 * Handles the apply button by passing each click to the password update dialog, which validates
 * the new password.
 */
package com.fennoza.viewerbase;

import android.view.View;

class PasswordUpdateApplyListener implements View.OnClickListener {
    final PasswordUpdateDialog dialog;

    PasswordUpdateApplyListener(PasswordUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.submitPassword();
    }
}
