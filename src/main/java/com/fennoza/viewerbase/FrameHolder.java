/*
 * A package-private holder that shares one int array through a single field, which starts null.
 */
package com.fennoza.viewerbase;

/**
 * Holds the frame buffer that ViewerFragment allocates in onActivityCreated and drops in onDestroy.
 */
class FrameHolder {
    int[] buff;
}
