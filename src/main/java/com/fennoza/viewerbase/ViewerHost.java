package com.fennoza.viewerbase;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Services the host gives to viewer code: the alarm panel, map, stream config, audio, PTZ, archive,
 * snapshots and enhanced view, and access to the shared settings, server link and decoder.
 */
public interface ViewerHost {
  void attachFragment(Fragment fragment);

  void showAlarms(float weight);

  void showEncoderOnMap(String label);

  void onStreamConfigRequested(String stream);

  void setAudioPlaying(boolean playing);

  void openAdvancedPtz(boolean useVptz);

  void setVptzEnabled(boolean enabled);

  boolean isUsingEncryption();

  String saveSnapshot(Long encoderPos, String encoderStartTime);

  void pauseStream();

  void toggleArchive();

  void addBookmarkAtCurrentPosition();

  void closeAdvancedPtz();

  void hideControls();

  boolean isFinishing();

  void handleActivityResult(int requestCode, int resultCode, Intent data);

  ConnectionManager getConnectionManager();

  ServerLink getServerLink();

  String getStreamUrl();

  SCTDecoder getDecoder();

  void toggleEnhancedView();
}
