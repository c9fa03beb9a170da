/*
 * Wraps GestureDetector to route each touch event one of three ways: ordinary touches go to the
 * base detector, two-finger gestures become pinch calls, and touches during a drag go to
 * onMultiTouchDown and onMultiTouchUp. The multiTouch and dragging flags carry state between
 * events. updatePointerState runs first on every event, and calling isDragging outside multi-touch
 * turns dragging on.
 */
package com.fennoza.viewerbase;

import android.content.Context;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ZoomGestureDetector extends GestureDetector
{

	private static SimpleOnGestureListener defaultListener = null;
	protected boolean multiTouch = false;	
	protected boolean dragging = false;
	private ZoomGestureListener listener = null;
	
	/**
	 * Finger spacing at the previous zoom event; starting at 0 makes the first pinch report out.
	 */
	private float lastDistance = 0;
	
	private float pinchDelta = 0;

	public ZoomGestureDetector(Context context, ZoomGestureListener listener)
	{
		super(context, listener);

		this.listener = listener;
	}
	
	private boolean onSingleTouch(MotionEvent e){
		boolean result = true;
		
		// ACTION_MASK strips the pointer index. ACTION_UP ends the drag; every other action goes
		// to onMultiTouchDown and its result is returned.
		switch (e.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_UP:
            	dragging = false;
                this.listener.onMultiTouchUp(e);
                break;
                 
            default:
            	result = this.listener.onMultiTouchDown(e);
        }
		
		return result;
	}
	
	private boolean updatePointerState(MotionEvent ev){
		// Multi-touch starts when a second finger goes down and lasts through moves with more than
		// one pointer. Any other event, such as a finger lifting, ends it. Dragging is cleared
		// while multi-touch is active.
		if(((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) 
	    		|| (multiTouch  && (ev.getAction() & MotionEvent.ACTION_MASK) == 
	    		MotionEvent.ACTION_MOVE && ev.getPointerCount() > 1)){
	    	multiTouch = true;
	    	dragging = false;
	    }else{
	    	multiTouch = false;
	    }
		
		return multiTouch;
	}
   
	private boolean handleZoom(MotionEvent ev){
		boolean result = false;
		 // multi touch pinch gesture
        float newDist = spacing(ev);
        Log.i("Viewer.EnhanceGestureDetector", "distance between = " + newDist);
        
        float pinchDelta = newDist - lastDistance;
        Log.d("Viewer.EnhanceGestureDetector", "float compare result is " + Float.compare(newDist, lastDistance));
        
        // Equal or growing spacing counts as pinch out. The listener gets the new absolute
        // spacing, not the change: a previous spacing of 100 and a new one of 80 calls onPinchIn
        // with 80.
        if(Float.compare(newDist, lastDistance) >= 0){
        	lastDistance = newDist;
        	result = this.listener.onPinchOut(ev, newDist);
        }else{
        	lastDistance = newDist;
            result = this.listener.onPinchIn(ev, newDist);
        }
        
        return result;
	}
	
	/** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
        // Needs two pointers; a dx of 30 and dy of 40 give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
	
	public boolean isDragging(){
		// Outside multi-touch, asking sets dragging. Later single-touch events then bypass the
		// base detector until ACTION_UP.
		if(!multiTouch){
			dragging = true;
		}
		
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		boolean result = false;
		 // updatePointerState runs before dragging is read, so a second finger coming down clears
		 // dragging within the same event.
		 boolean compute = (!this.updatePointerState(ev) 
	    		&& !dragging);

		 if(compute){
			result = super.onTouchEvent(ev);
	    }else if(multiTouch){
	    	result =  this.handleZoom(ev);
	    }else{
	    	result = onSingleTouch(ev);
	    }
		 
		 return result;
	}

}
