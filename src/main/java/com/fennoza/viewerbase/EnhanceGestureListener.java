/*
 * Turns touch gestures on the enhanced view into zoom, pan and selection actions on the owning
 * EnhancedFragment. It writes the owner's zoom, panX, panY and gesturing fields directly, pushes
 * zoom and pan to the decoder, and then requests a render. Pinches step the zoom by 0.055 within 1
 * to 8, and scrolls step the pan by 0.03 within ±panLimit. A long press starts an overlay drag,
 * multi-touch down moves it and multi-touch up ends it. That drag or a single tap yields a
 * rectangle that is handed to enqueueSelection.
 */
package com.fennoza.viewerbase;

import android.graphics.Rect;
import android.view.MotionEvent;

class EnhanceGestureListener extends ZoomGestureListener
{

	/**
	 * Finger position at which the last pan step was applied; a new step is taken only when the
	 * finger has moved far enough from it.
	 */
	private float lastX = 0;
	private float lastY = 0;
	
	final EnhancedFragment owner;

	EnhanceGestureListener(EnhancedFragment owner){this.owner=owner;}
	@Override
	public boolean onMultiTouchDown(MotionEvent e) 
	{ 
		// Only the first down of a gesture vibrates for 50 ms (not in two-point mode) and sets
		// gesturing; later downs only move the drag.
		if(!owner.gesturing)
		{
			if(owner.vibrator != null && !owner.overlayView.isTwoPointMode())
				owner.vibrator.vibrate(50);
			owner.gesturing = true;					
		}
		
		owner.overlayView.dragTo(e.getX(), e.getY());
		
		return true; 
	}
	
	@Override
	public boolean onPinchIn(MotionEvent e,Float distance)
	{
		// Pinch distances of 12 or less change nothing.
		if(Float.compare(distance,12) > 0)
			{
				owner.zoom -= 0.055f;
				// Lowering the zoom shrinks the pan range, so pan is clamped to ±(zoom-1): at zoom
				// 1.5 with panX 0.5, one pinch in gives zoom 1.445 and panX 0.445.
				owner.zoom = (owner.zoom <= 1)?1:owner.zoom;

				// zoom within decoder
				owner.videoRenderer.getDecoder().setZoom(owner.zoom);
				
				// adjust pan boundary
				if(owner.panX >= 0 && owner.panX > owner.zoom-1)
					owner.panX = owner.zoom-1;
				else if(owner.panX < 0 && owner.panX < -(owner.zoom-1))
					owner.panX = -(owner.zoom-1);
				
				// limit pany too
				if(owner.panY >= 0 && owner.panY > owner.zoom-1)
					owner.panY = owner.zoom-1;
				else if(owner.panY < 0 && owner.panY < -(owner.zoom-1))
					owner.panY = -(owner.zoom-1);
				
				// apply pan
				owner.videoRenderer.getDecoder().pan(owner.panX, owner.panY);
				
				// request new frame
				ViewerVideoFragment.glSurfaceView.requestRender();
			}
		return true;
	}
	
    @Override
    public void onMultiTouchUp(MotionEvent e)
    {
    	// finish drag if active
    	if(owner.gesturing)
    	{ 
    		owner.gesturing = false;

    		Rect selection = owner.overlayView.endDrag(e.getX(), e.getY());
    		// In two-point mode the drag result is not queued.
    		if(selection != null && !owner.overlayView.isTwoPointMode())
    			owner.enqueueSelection(selection);
    	}
    }
	
    @Override
    public boolean onPinchOut(MotionEvent e,Float distance)
    {   		
    	owner.zoom += 0.055f;
    	// Raising the zoom only widens the pan range, so no pan clamp is needed here.
    	owner.zoom = (owner.zoom >= 8)?8:owner.zoom;

    	owner.videoRenderer.getDecoder().setZoom(owner.zoom);
    	ViewerVideoFragment.glSurfaceView.requestRender();
    	
    	return true;
    }
    
    @Override
    public void onLongPress(MotionEvent e) 
    {
    	// begin a drag
    	if(owner.gestureHelper.isDragging())
    		owner.overlayView.startDrag(e.getX(),e.getY());
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {        		            
    	// pan can only be performed while zoomed in
    	
    	if(owner.zoom != 1)
    	{
    		// pan left
    		if(Float.compare(lastX - e2.getX(),5.0f) > 0)
    		{
    			// A finger moving left by more than 5 px lowers panX by 0.03. Because lastX is
    			// updated only after a step, slow moves build up until they pass the threshold.
    			owner.panX = owner.panX - 0.03f;

    			if(Float.compare(owner.panX , -owner.panLimit()) <= 0)
    				owner.panX = -owner.panLimit(); 
    				
    			lastX = e2.getX();
    		}
    		else if(Float.compare (e2.getX() - lastX,5.0f) > 0)
    		{
    			owner.panX = owner.panX + 0.03f;

    			if(Float.compare(owner.panX , owner.panLimit()) >= 0)
    				owner.panX = owner.panLimit();
    			
    			lastX = e2.getX();
    		}
    		
    		// Vertical steps need more than 9 px, and moving the finger up raises panY, which is
    		// the opposite sign to the horizontal case.
    		if(Float.compare(lastY - e2.getY(),9.0f) > 0)
    		{
    			owner.panY = owner.panY + 0.03f ;

    			if(Float.compare(owner.panY , owner.panLimit()) >= 0)
    				owner.panY = owner.panLimit() ;
    				
    			lastY = e2.getY();
    		}
    		else if(Float.compare (e2.getY() - lastY,9.0f) > 0)
    		{	
    			owner.panY = owner.panY - 0.03f;

    			if(Float.compare(owner.panY , -owner.panLimit()) <= 0)
    				owner.panY = -owner.panLimit();
    			
    			lastY = e2.getY();
    		}
    		
    		// apply pan
	    	owner.videoRenderer.getDecoder().pan(owner.panX, owner.panY);  
	    	ViewerVideoFragment.glSurfaceView.requestRender();
    	}
		return true;
    }
 
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    { 
    	// A null result queues nothing.
    	Rect selection = owner.overlayView.selectPoint(e.getX(), e.getY());
    	if(selection!= null)
    		owner.enqueueSelection(selection);

    	return true; 
    }
}
