package com.fennoza.viewerbase;

import android.graphics.drawable.AnimationDrawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

class ShowAnimatedViewTask implements Runnable{
	
	final EncoderMapView top;
	final MapView mapView;
	final GeoPoint point;
	
	ShowAnimatedViewTask(EncoderMapView t, MapView l, GeoPoint p) {
		top = t;
		mapView = l;
		point = p;
	}
	
	public void run()
    {
            // The view is added to the map first, and then gets layout params that anchor it
            // centred on point.
            mapView.addView(top.animationView);
            
            MapView.LayoutParams p = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
            		MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.CENTER);
            
            top.animationView.setLayoutParams(p);
            
            AnimationDrawable animation = (AnimationDrawable) top.animationView.getBackground();
            // A null background skips the start; otherwise the animation starts as soon as the
            // view is placed.
            if (animation != null)
            {
            	animation.start();
            }
    }

}
