package com.fennoza.viewerbase;

import android.view.GestureDetector;

/**
 * Adds place selection and the long presses on an encoder or a sensor balloon to the standard
 * gesture callbacks.
 */
public interface ViewerGestureListener extends GestureDetector.OnGestureListener{
	
	void onPlaceSelected(String s);
	
	void onBalloonLongPress();
	
	void onSensorBalloonLongPress();
}
