/*
 * Handles a dialog button by cancelling the dialog that delivered the click, whichever button was
 * pressed.
 */
package com.fennoza.viewerbase;

import android.content.DialogInterface;

class PasswordPromptCancelListener implements DialogInterface.OnClickListener {
  final PasswordPromptActivity activity;

  PasswordPromptCancelListener(PasswordPromptActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
