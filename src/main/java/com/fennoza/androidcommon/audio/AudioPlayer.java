package com.fennoza.androidcommon.audio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Audio Player
 * 
 * Implements an Audio player 
 **/
public class AudioPlayer {
    /**
     * Settings are held until start creates the track. Stream type and channel mode change only
     * while not playing, and take effect when the next track is created after stop.
     */
    private AudioTrack         track         = null;
    private int                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private int                audioFormat   = AudioFormat.ENCODING_PCM_16BIT;
    private int                sampleRate    = 44100;
    private Activity           activity      = null;
    private AudioManager       audioManager  = null;
    private int                streamType    = AudioManager.STREAM_MUSIC;
    private boolean            paused        = false;
    

    /*
     * Create an Audio player
     * 
     * @param activity Owner activity, used to get the audio service
     */
    public AudioPlayer(Activity activity) {        
        this.activity = activity;
        // A null activity is allowed, and audioManager then stays null.
        if (this.activity != null) {
            audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
        }
        
        track = null;
        channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        audioFormat   = AudioFormat.ENCODING_PCM_16BIT;
        sampleRate = 44100;
        streamType = AudioManager.STREAM_MUSIC;
    }
 
    /*
     * Get current output sample rate
     * 
     * @return Current sample rate in Hz
     */
    public int getSampleRate() {
        return sampleRate;
    }
    
    /*
     * Write PCM audio samples
     * 
     * @param Buffer Array of PCM data to be written
     */
    public void write(byte Buffer[]) {
        // Pausing only gates writes. The track keeps playing, isPlaying stays true, and samples
        // written while paused are dropped rather than buffered.
        if (!isPaused()) {
            if (track != null) {
                // A negative return is an error code. Short writes are not retried.
                if (track.write(Buffer, 0, Buffer.length) < 0) {
                    Log.e("DEC", "Failed to write audio!");
                }
            }
        }
    }
    
    /*
     * Set the stream type (see Android AudioManager.STREAM details)
     * 
     * @param type Stream type (0, 1, 2, 3, 4, 5, 8)
     * @return True on success, false otherwise
     */
    public boolean setStreamType(int type) {
        boolean r = false;
        if (!isPlaying()) {
            // Accepts 0 to STREAM_NOTIFICATION and STREAM_DTMF; anything else returns false.
            if (type >= 0 && (type <= AudioManager.STREAM_NOTIFICATION || type == AudioManager.STREAM_DTMF)) {
                streamType = type;
                r = true;
            }
        }
        return r;
    }  

    /*
     * Get current channel count
     * 
     * @return Current channel count (1 mono or 2 stereo, 0 otherwise)
     */
    public int getChannelCount() {
        int channels = 0;
        // 0xC keeps the front-left and front-right bits: MONO is 0x4 and STEREO is 0xC, so stereo
        // masks to 0xC and yields 2.
        if ((channelConfig & 0xC) == AudioFormat.CHANNEL_OUT_MONO) {
            channels = 1;
        }
        else if ((channelConfig & 0xC)  == AudioFormat.CHANNEL_OUT_STEREO) {
            channels = 2;
        }
        return channels;
    }
    
    
    /*
     * Set the sample rate.
     * 
     * @param sampleRate The sample rate in Hz, between 4000 and twice the native output rate
     * @return True iff successful, false otherwise
     */
    public boolean setSampleRate(int sampleRate) {
        boolean r = true;
        // The limit follows the current stream type; a native rate of 48000 allows 4000 to 96000.
        final int nativeSampleRate = AudioTrack.getNativeOutputSampleRate(streamType);
        final int sampleRateLowerLimit = 4000;
        final int sampleRateUpperLimit = 2 * nativeSampleRate;
        if (sampleRate >= sampleRateLowerLimit && sampleRate <= sampleRateUpperLimit) {            
            // The rate is kept even if the track rejects it, and is used when the next track is
            // created.
            this.sampleRate = sampleRate;
            if (track != null) {
                r = (track.setPlaybackRate(this.sampleRate) == AudioTrack.SUCCESS);
            }            
        } else {
            r = false;
        }
        return r;
    }
    
    
    /*
     *  Check if currently playing
     * 
     *  @return True if currently playing, false otherwise
     */
    public boolean isPlaying() {
        boolean r = false;
        if (track != null) {
            r = (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
        }
        return r;
    }
    
    /**
      * Set Channel mode.
      * Can only be done when not playing.
      * @param channelConfig 1 for mono, 2 for stereo
      * @return True iff successful, false otherwise
      */
    public boolean setChannelMode(int channelConfig) {
        boolean result = false;
        if (!isPlaying()) {
            if (channelConfig == 1) {
                // Clears both front bits before setting, so 1 leaves 0x4 and 2 leaves 0xC.
                this.channelConfig = (this.channelConfig & ~AudioFormat.CHANNEL_OUT_STEREO)|AudioFormat.CHANNEL_OUT_MONO;
                result = true;
            }
            else if (channelConfig == 2) {
                this.channelConfig = (this.channelConfig & ~AudioFormat.CHANNEL_OUT_STEREO)|AudioFormat.CHANNEL_OUT_STEREO;
                result = true;
            }
        }

        return result;
    }
    
    /*
     * Start the audio track
     */
    public void start() {
        if (!isPlaying()) {
            if (track == null) {
                // Twice the minimum buffer. The rate, channel and format must be supported, or
                // getMinBufferSize returns a negative error code.
                int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat) * 2;
                track = new AudioTrack(streamType, sampleRate, channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
            }
            track.play();
        }
    }
    
    /*
     * Stop the audio track
     */
    public void stop() {
        if (track != null) {
            // A flush only takes effect on a paused or stopped track, so pause must come first.
            track.pause();
            track.flush();
            track.release();
            // The next start builds a fresh track from the current settings.
            track = null;
        }
    }
    
    /*
     * Pause the audio track
     */
    public void pause() {
        if (!isPaused()) {
            paused = true;
        }
    }
    
    /*
     * Resume the audio track
     */
    public void resume() {
        if (isPaused()) {
            paused = false;
        }
    }
    
    /*
     * Check if the audio track is currently paused
     * 
     * @return True iff currently paused, false otherwise
     */
    public boolean isPaused() {
        return paused;
    }
}
