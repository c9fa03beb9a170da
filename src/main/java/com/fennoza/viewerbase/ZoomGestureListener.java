package com.fennoza.viewerbase;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * These are no-op defaults for subclasses. The pinch hooks receive the finger spacing, not a
 * delta.
 */
class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener{

	/**
	 * Called from onTouchEvent for single-touch events other than MotionEvent.ACTION_UP
	 */
	public boolean onMultiTouchDown(MotionEvent ev){
		return false;
	}
	
	/**
	 * Called from onTouchEvent on MotionEvent.ACTION_UP
	 */
	public void onMultiTouchUp(MotionEvent ev){
		
	}
	
	public boolean onPinchIn(MotionEvent ev, Float pinchDelta){
		return false;
	}
	
	public boolean onPinchOut(MotionEvent ev, Float pinchDelta){
		return false;
	}
}
