/*
 * Adds an alarm to a sensor marker when run. It finds the first marker whose title equals title
 * and whose snippet contains sensor, then replaces it with a marker whose snippet has the alarm's
 * type and time appended.
 */
package com.fennoza.viewerbase;

import com.google.android.maps.OverlayItem;

import java.util.Date;
import java.util.Iterator;

class AppendAlarmTask implements Runnable{
	
	final EncoderMapView top;
	final String title;
	final String sensor;
	final AlarmEvent alarm;
	
	AppendAlarmTask(EncoderMapView t, String ttl, String s, AlarmEvent a) {
		top = t;
		title = ttl;
		sensor = s;
		alarm = a;
	}
	
	public void run()
    {
		Iterator<OverlayItem> items = top.sensorOverlay.showBalloon();
        OverlayItem item;
        
        while (items.hasNext())
        {
            item = (OverlayItem) items.next();
            
            if (item.getTitle().contentEquals(title) && item.getSnippet().contains(sensor))
            {                	
                CharSequence temp = new String(item.getSnippet() + "\nALARM:" +
                		"\nType: " + alarm.getZimitiEventType() + 
                		"\nTime: " + new Date(alarm.getTimestamp()).toString());
            	
                // The old marker is removed through the iterator and its replacement is added at
                // the end of the list, where addItem repopulates the overlay.
                item = new OverlayItem(item.getPoint(), item.getTitle(), temp.toString());
                items.remove();                    
                top.sensorOverlay.addItem(item);
                // Stopping is required here: addItem changed the list, so calling next on this
                // iterator again would throw ConcurrentModificationException.
                break;
            }
        }
    }

}
