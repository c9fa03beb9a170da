package com.fennoza.androidcommon.fragment;

/**
 * Receives playback button presses. closePlaybackControls follows five seconds without a press, or five
 * seconds after the fragment is hidden.
 */
public interface ArchivePlaybackListener {
    /**
     * Pause archive playback.
     */
    void pausePlayback();

    /**
     * Resume archive playback.
     */
    void resumePlayback();

    /**
     * Rewind archive playback.
     */
    void rewindPlayback();

    /**
     * Fast forward archive playback.
     */
    void fastForwardPlayback();

    /**
     * Skip back in archive playback.
     */
    void skipBack();

    /**
     * Skip forward in archive playback.
     */
    void skipForward();

    /**
     * Called when no playback control has been pressed for a while.
     */
    void closePlaybackControls();
}
