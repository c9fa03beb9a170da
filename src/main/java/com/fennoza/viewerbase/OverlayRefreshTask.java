package com.fennoza.viewerbase;

/**
 * Clears the view's current first point through clearFirstPoint when run.
 */
class OverlayRefreshTask implements Runnable{
	final EnhanceOverlayView view;
	
	OverlayRefreshTask(EnhanceOverlayView v){
		view = v;
	}
	
	public void run() {
		view.clearFirstPoint(view.firstPoint);
	}

}
