/*
 * Itemized overlay that keeps the 20 most recently added points and draws a translucent yellow
 * line through consecutive pairs in the order they were added. addItem drops the oldest point when
 * 20 are held, and populate lets the base overlay re-read items through size and createItem. draw
 * renders the markers first, then the trail.
 */
package com.fennoza.viewerbase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;

public class TrailOverlay extends BalloonItemizedOverlay
{
    protected ArrayList   items = new ArrayList();
   
    private Context context3 = null;
    private MapView mapView3 = null;
    private BalloonTapListener listener = null;
    private Path trail = null;
    
    

    public TrailOverlay(Drawable marker, MapView mapView)
    {

        super(boundCenter(marker), mapView);

        mapView3 = mapView;

        // Reserves at least 22 slots, above the 20-item cap.
        items.ensureCapacity(22);
        populate();
    }
    
    public synchronized void addItem(OverlayItem item)
    {
    	// With 20 items held, adding a 21st removes index 0 first, so the size stays at 20.
    	if(items.size() >= 20){
    		items.remove(0);
    	}
        items.add(item);
        populate();
        setLastFocusedIndex(-1);
    }

    @Override
    protected boolean onBalloonTap(int index, OverlayItem item) {
    	
    	// Taps only hide the balloon; no listener is called.
    	hideBalloon();
        
        return true;
    }

    @Override
    protected synchronized OverlayItem createItem(int i)
    { 
    	return (OverlayItem)items.get(i); 
    }

    @Override
    public int size()
    { 
    	return items.size(); 
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        // Markers draw without shadows, and the trail drawn afterwards lies on top of them.
        super.draw(canvas, mapView, false);
        
		// At least two points are needed for a segment; n points give n-1 segments, so 20 points
		// give 19.
		if(items.size() >= 2){
			//trail
			
			final Point p2 = new Point();
			final Point p3 = new Point();
			
			Paint paint = new Paint();
			paint.setDither(true);
			paint.setColor(Color.YELLOW);
			paint.setAlpha(50);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(6);
			
			Projection projection = mapView.getProjection();
			
			Path complete = new Path();
			Path subPath;
			
			for(int i = 0; i < items.size() - 1; i++){
				
				OverlayItem o1 = (OverlayItem)items.get(i);
				OverlayItem o2 = (OverlayItem)items.get(i + 1);
				GeoPoint pp2 = o1.getPoint();
				GeoPoint pp3 = o2.getPoint();
				// Each pair is projected to current screen pixels on every draw, so the trail
				// follows panning and zooming.
				projection.toPixels(pp2, p2);
				projection.toPixels(pp3, p3);
				
				subPath = new Path();
				subPath.moveTo(p3.x, p3.y);
				
				
				subPath.lineTo(p2.x, p2.y);
				
				
				// All segments go into one Path drawn in a single call, 6 pixels wide with round
				// joins and caps at alpha 50 of 255.
				complete.addPath(subPath);
			}
			
			canvas.drawPath(complete, paint);
		}
    }

    public void clearItems()
    {
        // Repopulates after emptying so the base overlay sees size 0.
        items.removeAll(items);
        populate();
        setLastFocusedIndex(-1);
    }
    
}
