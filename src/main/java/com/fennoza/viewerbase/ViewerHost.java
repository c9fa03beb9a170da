package com.fennoza.viewerbase;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Services the host gives to viewer code: brightness, status and messages, audio and fullscreen,
 * stream control, and access to the shared settings, server link and decoder.
 */
public interface ViewerHost {
  void attachFragment(Fragment fragment);

  void setBrightness(float value);

  void setStatus(String msg);

  void showMessage(String msg);

  void setMuted(boolean newState);

  void setFullscreen(boolean newState);

  void setAudioEnabled(boolean audioEnabled);

  boolean isRecording();

  String startPlayback(Long timestamp, String part);

  void pauseStream();

  void resumeStream();

  void stopStream();

  void showControls();

  void hideControls();

  boolean isFinishing2();

  void handleActivityResult(int requestCode, int resultCode, Intent data);

  ConnectionManager getSettings();

  ServerLink getServerInfo();

  String getStreamUrl();

  SCTDecoder getDecoder();

  void refreshView();
}
