package com.fennoza.viewerbase;

/**
 * Applies VPTZ position values to the overlay view and brings it above the other views. It is
 * posted from onVPTZData.
 */
class VptzOverlayRunnable implements Runnable {
    final ViewerCallbackAdapter owner;
    final int pan;
    final int tilt;
    final int zoom;
    final int focus;
    /**
     * Filled with the fov value from onVPTZData.
     */
    final int iris;
    /**
     * Filled with the zoomIndex value from onVPTZData.
     */
    final int shutter;

    VptzOverlayRunnable(ViewerCallbackAdapter owner, int pan, int tilt,
            int zoom, int focus, int iris, int shutter) {
        this.owner = owner;
        this.pan = pan;
        this.tilt = tilt;
        this.zoom = zoom;
        this.focus = focus;
        this.iris = iris;
        this.shutter = shutter;
    }

    @Override
    public void run() {
        // While the stream list or the map is showing, the update is skipped, and the overlay
        // keeps its old viewport.
        if (!owner.activity.streamListVisible
                && !owner.activity.mapVisible) {
            VptzOverlay vptzOverlayView = (VptzOverlay) owner.activity
                    .findViewById(ViewerViewIds.vptz_overlay_view);
            if (vptzOverlayView != null) {
                vptzOverlayView.setViewport(pan, tilt, zoom, focus, iris,
                        shutter);
                // The overlay is raised first, then requestLayout and invalidate make it lay out
                // and redraw with the new viewport.
                vptzOverlayView.bringToFront();
                vptzOverlayView.requestLayout();
                vptzOverlayView.invalidate();
            }
        }
    }
}
