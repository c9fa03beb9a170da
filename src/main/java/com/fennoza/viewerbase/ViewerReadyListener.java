/*
 * Single callback signalling that the viewer is ready.
 */
package com.fennoza.viewerbase;

public interface ViewerReadyListener {
  void onReady();
}
