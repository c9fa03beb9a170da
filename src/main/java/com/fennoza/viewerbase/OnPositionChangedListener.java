package com.fennoza.viewerbase;

/**
 * Listener for position changes.
 *
 */
public interface OnPositionChangedListener {
	
	/**
	 * Called when the position changes.
	 * @param posX - position along the x-axis.
	 * @param posY - position along the y-axis.
	 */
	void onPositionChanged(int posX, int posY);
}
