/*
 * Clears the balloon overlay's shared tap-suppression flag when run.
 */
package com.fennoza.viewerbase;

final class TapResetTask implements Runnable {
  @Override
  public void run() {
    BalloonItemizedOverlay.tapSuppressed = false;
  }
}
