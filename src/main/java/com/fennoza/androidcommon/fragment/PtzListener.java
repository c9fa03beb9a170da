package com.fennoza.androidcommon.fragment;

/**
 * Receives playback button presses. onTimeout follows five seconds without a press, or five
 * seconds after the fragment is hidden.
 */
public interface PtzListener {
    /**
     * Pause archive playback.
     */
    void onPause();

    /**
     * Resume archive playback.
     */
    void onPlay();

    /**
     * Rewind archive playback.
     */
    void onRewind();

    /**
     * Fast forward archive playback.
     */
    void onFastForward();

    /**
     * Skip back in archive playback.
     */
    void onSkipBack();

    /**
     * Skip forward in archive playback.
     */
    void onSkipForward();

    /**
     * Called when no playback control has been pressed for a while.
     */
    void onTimeout();
}
