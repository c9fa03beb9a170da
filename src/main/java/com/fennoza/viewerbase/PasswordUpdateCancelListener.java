/*
 * Handles the cancel button by passing each click to the password update dialog, which reports the
 * cancellation.
 */
package com.fennoza.viewerbase;

import android.view.View;

class PasswordUpdateCancelListener implements View.OnClickListener {
  final PasswordUpdateDialog dialog;

  PasswordUpdateCancelListener(PasswordUpdateDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View view) {
    dialog.cancelUpdate();
  }
}
