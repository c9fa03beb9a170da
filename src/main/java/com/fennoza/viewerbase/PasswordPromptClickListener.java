/*
 * Handles a view click by asking the password prompt activity to submit the entered password.
 */
package com.fennoza.viewerbase;

import android.view.View;

class PasswordPromptClickListener implements View.OnClickListener {
  final PasswordPromptActivity activity;

  PasswordPromptClickListener(PasswordPromptActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.submitPassword();
  }
}
