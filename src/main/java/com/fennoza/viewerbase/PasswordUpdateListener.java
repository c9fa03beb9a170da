/*
 * Receives either the validated new password or a cancellation from the update dialog.
 */
package com.fennoza.viewerbase;

public interface PasswordUpdateListener {
  public void onPasswordSubmitted(String password);
  public void onPasswordCancelled();
}
