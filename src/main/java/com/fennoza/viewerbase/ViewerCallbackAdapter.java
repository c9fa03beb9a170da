package com.fennoza.viewerbase;

/**
 * Receives decoder and connection events and routes them to the activity. Light updates go
 * straight to fragments on the calling thread. View changes that need the UI thread are posted as
 * runnables through runOnUiThread. jpgSaved and thumbnailSaved wake threads waiting on the
 * activity's eventLock and stopLock by setting a flag under the lock and then calling notifyAll.
 * Archive timestamps update archivePosition and archiveSeekPending, which UpdateFragmentRunnable
 * then reads.
 */
class ViewerCallbackAdapter extends ViewerEventAdapter {
    final ViewerActivity activity;

    ViewerCallbackAdapter(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void audioDecoded() {
        // Audio is played only while neither the stream list nor the map is showing.
        if (!activity.streamListVisible
                && !activity.mapVisible
                && activity.audioController != null) {
            ConnectionManager manager = activity.getConnectionManager();
            if (manager != null && manager.getDecoder() != null) {
                // Drains every pending sample buffer in one call.
                while (manager.getDecoder().hasAudio()) {
                    byte[] buf = manager.getDecoder().readAudioSamples();
                    int channelCount = manager.getDecoder().getAudioChannelCount();
                    int rate = manager.getDecoder().getAudioRate();
                    // A change in channel count or rate pauses the controller, applies the new
                    // value and resumes, so the output matches each buffer's format.
                    if (activity.audioController.getChannelCount() != channelCount) {
                        activity.audioController.pause();
                        activity.audioController
                                .setChannelMode(channelCount);
                        activity.audioController.resume();
                    }
                    if (activity.audioController.getSampleRate() != rate) {
                        activity.audioController.pause();
                        activity.audioController.setSampleRate(rate);
                        activity.audioController.resume();
                    }
                    // Buffers that arrive while paused are read and dropped, so the decoder queue
                    // still empties.
                    if (activity.audioController.isPlaying()) {
                        activity.audioController.write(buf);
                    }
                }
            }
        }
    }

    @Override
    public void hiResChunkReceived(long offset, int size, int total) {
        if (activity.enhancedFragment != null) {
            activity.enhancedFragment.onTileDone(offset, size, total);
        }
    }

    @Override
    public void hiResUpdateReady() {
        if (activity.enhancedFragment != null) {
            activity.enhancedFragment.requestRedraw();
        }
    }

    @Override
    public void hiResYuvCreated() {
        if (activity.enhancedFragment != null) {
            activity.enhancedFragment.showFrame();
        }
    }

    @Override
    public void jpgSaved(String imagePath) {
        // Under the lock the result is set before the ready flag, and notifyAll wakes the waiter
        // only after both are visible.
        synchronized (activity.eventLock) {
            activity.enhanceResult = imagePath;
            activity.eventReady = true;
            activity.eventLock.notifyAll();
        }
    }

    @Override
    public void onArchivePlayback() {
        if (activity.viewerFragment != null) {
            activity.viewerFragment.onArchivePlay();
        }
    }

    @Override
    public void onArchiveStop() {
        if (activity.viewerFragment != null) {
            activity.viewerFragment.onArchiveStop();
        }

        // The UI is updated only if the activity still thinks archive playback is on.
        if (activity.archivePlaying) {
            activity.updateStatusOnUi();
            activity.runOnUiThread(new ArchiveStopRunnable(this));
        }
    }

    @Override
    public void onArchiveTimestamp(long timeStamp) {
        activity.archivePosition = timeStamp;

        if (activity.viewerFragment != null) {
            activity.viewerFragment.onTimeUpdate(timeStamp);
        }
        if (activity.archiveTimelineFragment != null) {
            activity.archiveTimelineFragment.onTimeTick(timeStamp);
        }
        // A timestamp that arrives while not playing means a seek position is pending.
        if (activity.archivePlaying) {
            activity.archiveSeekPending = false;
        } else {
            activity.archiveSeekPending = true;
        }

        activity.runOnUiThread(new UpdateFragmentRunnable(this));
    }

    @Override
    public void onAspectRatioChanged(int aspectRatio) {
        activity.runOnUiThread(new AspectRatioRunnable(this, aspectRatio));
    }

    @Override
    public void onGPSData(double lat, double lon, long archiveTimeStamp) {
        if (activity.viewerFragment != null) {
            activity.viewerFragment.updatePosition(lat, lon, archiveTimeStamp);
        }
        // ConfigHolder.mapView is used here without the null check that ApplyEncoderDataRunnable
        // makes.
        ConfigHolder.mapView.updatePosition(activity
                .findEncoder(activity.streamName), lat, lon,
                archiveTimeStamp);
    }

    @Override
    public void onVPTZData(int pan, int tilt, int zoom, int focus, int fov,
            int zoomIndex, long archiveTimeStamp, boolean active) {
        // The metadata reaches the decoder directly on this thread; only the overlay update is
        // posted to the UI.
        if (activity.connectionManager != null) {
            SCTDecoder d = activity.connectionManager.getDecoder();
            if (d != null) {
                d.setVptzMetaData(pan, tilt, zoom, focus, fov, zoomIndex,
                        archiveTimeStamp, active);
            }
        }
        // fov and zoomIndex go into the runnable's iris and shutter slots.
        activity.runOnUiThread(new VptzOverlayRunnable(this, pan, tilt, zoom,
                focus, fov, zoomIndex));
    }

    @Override
    public void thumbnailSaved(String imagePath) {
        // Wakes the thread waiting on stopLock; imagePath is not used.
        synchronized (activity.stopLock) {
            activity.threadReady = true;
            activity.stopLock.notifyAll();
        }
    }

    @Override
    public void videoFrameReady() {
        if (activity.viewerFragment != null) {
            activity.viewerFragment.onVideoReady();
        }
    }
}
