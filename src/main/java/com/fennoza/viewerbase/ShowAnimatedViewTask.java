/*
 * Places the alarm animation view on the map, centred on point, and starts its frame animation
 * when run.
 */
package com.fennoza.viewerbase;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

class ShowAnimatedViewTask implements Runnable{
	
	final EncoderMapView top;
	final MapView mapView;
	final GeoPoint point;
	final ImageView animationView;
	
	ShowAnimatedViewTask(EncoderMapView t, MapView l, GeoPoint p) {
		top = t;
		mapView = l;
		point = p;
		// Taken now: by the time this runs, the map's field may hold the next alarm's view.
		animationView = t.animationView;
	}
	
	public void run()
    {
            // addView throws IllegalStateException if this view already has a parent.
            mapView.addView(animationView);
            
            MapView.LayoutParams p = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
            		MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.CENTER);
            
            animationView.setLayoutParams(p);
            
            // The background must be an AnimationDrawable or the cast throws; a null background
            // skips start.
            AnimationDrawable animation = (AnimationDrawable) animationView.getBackground();
            if (animation != null)
            {
            	animation.start();
            }
    }

}
