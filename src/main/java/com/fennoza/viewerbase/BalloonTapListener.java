/*
 * Callbacks for a tap or long tap on a map item's balloon.
 */
package com.fennoza.viewerbase;

import com.google.android.maps.OverlayItem;

public interface BalloonTapListener {
    void onItemTap(int index, OverlayItem item);
    void onItemLongTap(int index, OverlayItem item);
}
