/*
 * Stops and removes from the map every stored alarm animation view, and empties the map's
 * animationViews table; clearAnimations posts it to the UI thread.
 */
package com.fennoza.viewerbase;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import java.util.Iterator;

class ClearAnimationsTask implements Runnable {
	final EncoderMapView map;

	ClearAnimationsTask(EncoderMapView m) {
		map = m;
    }

	@Override
	public void run() {
		for(Iterator<ImageView> animations = 
    			map.animationViews.values().iterator(); animations.hasNext();) {
    		ImageView animationView = animations.next();
    		if(animationView != null) {
            	AnimationDrawable frameAnimation = 
                	(AnimationDrawable) animationView.getBackground();
	            if (frameAnimation != null) {
		        	frameAnimation.stop();
	            }
	            ConfigHolder.mapView.removeView(animationView);
    		}
    		// Removing through the iterator drops every entry, null ones included, without a
    		// concurrent modification error.
    		animations.remove();
    	}
	}
}
