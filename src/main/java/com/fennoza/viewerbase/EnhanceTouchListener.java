/*
 * Forwards every touch on the GL surface to the owner's gesture detector and returns true, so the
 * view consumes the event.
 */
package com.fennoza.viewerbase;

import android.view.MotionEvent;
import android.view.View;

class EnhanceTouchListener implements View.OnTouchListener
{
	final EnhancedFragment owner;

	EnhanceTouchListener(EnhancedFragment owner){this.owner=owner;}
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		owner.gestureHelper.onTouchEvent(event);
		return true;
	}
}
