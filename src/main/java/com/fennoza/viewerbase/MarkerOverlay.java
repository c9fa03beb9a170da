/*
 * Balloon overlay whose markers live in items. After each change, populate is called so the base
 * overlay re-reads them through size and createItem. Taps and long taps go to an optional
 * BalloonTapListener before the balloon is hidden. showBalloon returns a live iterator over the
 * list, so callers can remove entries directly.
 */
package com.fennoza.viewerbase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.Iterator;

public class MarkerOverlay extends BalloonItemizedOverlay
{
    protected ArrayList   items = new ArrayList();
    private Context context2 = null;
    private MapView mapView2 = null;
    private BalloonTapListener listener = null;
   
    

    public MarkerOverlay(Drawable marker, MapView mapView)
    {

        super(boundCenter(marker), mapView);

        mapView2 = mapView;
        
        populate();
    }

    public OverlayItem replaceItem(OverlayItem key, GeoPoint op, String title, String description)
    {
    	// Linear search by equals, where index ends at the match's position: a match at the third
    	// entry leaves index 2. With no match nothing changes and key itself is returned.
    	int index = -1;
    	boolean found = false;
    	OverlayItem item = key;
    	Iterator<OverlayItem> iterator = items.iterator();
        while (iterator.hasNext())
        {
        	index++;
        	if(iterator.next().equals(key)){
        		found = true;
        		break;
        	}
        }
        
        if(found){
        	item = new OverlayItem(op, title, description);
    		items.set(index, item);
    		// Repopulates so the base overlay picks up the swapped item at the same position.
    		populate();
        }
        
        return item;
    }
    
    public void setListener(BalloonTapListener listener){
    	this.listener = listener;
    }
    
    public synchronized void addItem(OverlayItem item)
    {
        items.add(item);
        populate();
        // Resets the last focused index so no old focus points into the changed list.
        setLastFocusedIndex(-1);
        
    }

    @Override
    protected boolean onBalloonTap(int index, OverlayItem item) {
    	
    	if(this.listener != null){
        	this.listener.onItemTap(index, item);
        }
    	
    	hideBalloon();
        
        // Returning true marks the tap as handled.
        return true;
    }
    
    @Override
    protected boolean onBalloonLongTap(int index, OverlayItem item) {
    	
    	if(this.listener != null){
        	this.listener.onItemLongTap(index, item);
        }
    	
    	hideBalloon();
        
        return true;
    }

    @Override
    protected OverlayItem createItem(int i)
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
        // The shadow pass is skipped, so markers draw without shadows.
        if (!shadow)
        {
            super.draw(canvas, mapView, false);
        }
    }

    public void clearItems()
    {
        // Removes every item and repopulates so no removed marker stays cached or focused.
        items.removeAll(items);
        setLastFocusedIndex(-1);
        populate();
    }
    
    public Iterator showBalloon(){
    	// Removal through this iterator does not call populate; AppendAlarmTask's follow-up
    	// addItem call repopulates.
    	return items.iterator();
        
    }
    
}
