/*
 * Restarts every stored alarm animation on the UI thread; restartAnimations posts it.
 */
package com.fennoza.viewerbase;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import java.util.Iterator;

class RestartAnimationsTask implements Runnable {
	final EncoderMapView map;

	RestartAnimationsTask(EncoderMapView m) {
		map = m;
	}

	@Override
	public void run() {
		for(Iterator<ImageView> animations = map.animationViews.values().iterator(); animations.hasNext();) {
			ImageView animationView = animations.next();
			if(animationView != null) {
            	AnimationDrawable frameAnimation = 
                	(AnimationDrawable) animationView.getBackground();
	            if (frameAnimation != null) {
		        	// AnimationDrawable.start does nothing while the animation is running, so
		        	// stopping first makes each one begin again from its first frame.
		        	frameAnimation.stop();
		        	frameAnimation.start();
	            }
			}
		}
	}
}
