package com.fennoza.viewerbase;

import android.view.GestureDetector;

/**
 * Adds place selection and the extra zoom steps onZoomIn2 and onZoomOut2 to the standard gesture
 * callbacks.
 */
public interface ViewerGestureListener extends GestureDetector.OnGestureListener{
	
	void onPlaceSelected(String s);
	
	void onZoomIn2();
	
	void onZoomOut2();
}
