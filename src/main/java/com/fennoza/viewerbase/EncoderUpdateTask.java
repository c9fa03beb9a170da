/*
 * Applies one encoder position report on the UI thread. It finds the encoder's item in the encoder
 * overlay by title, adds a new item or replaces the existing one with the new coordinates, and
 * appends the result to the trail overlay. It then updates the map's last-position fields used for
 * sharing, the maps link and following. Nothing happens when no encoder data is given.
 */
package com.fennoza.viewerbase;

import android.util.Log;

import com.fennoza.protocol.xml.data.EncoderData;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

class EncoderUpdateTask implements Runnable {
	final EncoderMapView map;
	final double lat; 
	final double lon;
	final EncoderData data;
	final long timestamp;

	EncoderUpdateTask(EncoderMapView m, double llat, double llon, EncoderData ed, long time) {
		map = m;
		lat = llat;
		lon = llon;
		data = ed;
		timestamp = time;
	}
	
	/**
	 * Pads or cuts the digits after the point to exactly decPlaces without rounding: with 6, "1.5"
	 * becomes "1.500000" and "12.3456789" becomes "12.345678". Text without a point comes back
	 * unchanged.
	 */
	private String truncateDecimals(String numStr, int decPlaces) {
		if(numStr.indexOf(".") != -1) {
			if(numStr.length() - numStr.indexOf(".") <= decPlaces) {
				for(int i = numStr.length() - numStr.indexOf(".");
					i <= decPlaces; ++i)
					numStr = numStr.concat("0");
			}
			numStr = new String(numStr.substring(0,
					numStr.indexOf(".")+decPlaces+1));
		}
		return numStr;
}

    @Override
    public void run() {
		// US symbols keep the decimal separator a dot, so Double.valueOf can parse the result in
		// any locale. This rounds, so 12.3456789 is stored as 12.345679 while the balloon shows
		// the truncated 12.345678.
		DecimalFormat df = new DecimalFormat("#.000000", new DecimalFormatSymbols(Locale.US));

		double fixedLat = Double.valueOf(df.format(lat));
		double fixedLon = Double.valueOf(df.format(lon));

		if(data != null) {
			map.encoderName = data.name;
			Date time = null;
			// The map's last time falls back to the current time when the report has no positive
			// timestamp.
			if(timestamp > 0)
				time = new Date(timestamp);
			else
				time = new Date();
			OverlayItem updatedItem = null;
	
			String smallLat = "";
	    	String smallLon = "";
    		// Get all balloons and update the correct one
    		for(Iterator balloon = map.encoderOverlay.showBalloon(); balloon.hasNext();) {
    			OverlayItem item = (OverlayItem)balloon.next();
    			if(item.getTitle().contentEquals(data.name)) {
    				updatedItem = item;
    				break;
    			}
    		} 
    		smallLat = Double.toString(Math.abs(lat));
    		smallLon = Double.toString(Math.abs(lon));
    		smallLat = truncateDecimals(smallLat, 6);
    		smallLon = truncateDecimals(smallLon, 6);
    		if(smallLat.length() >= 10) {
    			Log.i("EncoderMap","oops");
    		}
    		if(updatedItem == null) {	// Add balloon
    			OverlayItem overlayitem = new OverlayItem(
    	        		new GeoPoint(map.toMicrodegrees(lat), map.toMicrodegrees(lon)), data.name,
    	        		map.formatBitrate(data) + "\n" +
    	    	        	"Lat: " + smallLat + "°" + 
    	    	        	(lat < 0.0 ? "S" : "N") + "\n" +
    		    	        "Lon: " + smallLon + "°" +
    		    	        (lon < 0.0 ? "W" : "E") + "\n" +
    		        		"Time: " + new Date(timestamp).toString() + "\n");
    			if(map.encoderOverlay != null) {
    				map.encoderOverlay.addItem(overlayitem);
    			}
    			map.prevEncoderOverlay.addItem(overlayitem);
    		}
    		else {								// Modify balloon
    			// Keeps the first snippet line, the bitrate text, and rewrites the coordinate and
    			// time lines below it.
    			String prefix = new String(updatedItem.getSnippet().substring(0, 
	    				updatedItem.getSnippet().indexOf("\n")));
    			String newSnippet = new String(prefix + "\n" +
	    	        	"Lat: " + smallLat + "°" + 
	    	        	(lat < 0.0 ? "S" : "N") + "\n" +
		    	        "Lon: " + smallLon + "°" +
		    	        (lon < 0.0 ? "W" : "E") + "\n" +
		        		"Time: " + new Date(timestamp).toString() + "\n");
    			updatedItem = map.encoderOverlay.replaceItem(updatedItem, 
    					new GeoPoint(map.toMicrodegrees(lat), 
    							map.toMicrodegrees(lon)), updatedItem.getTitle(), newSnippet);
    			map.prevEncoderOverlay.addItem(updatedItem);
    		}

    		// A new timestamp turns following off. A repeated timestamp re-centres on the previous
    		// point, when there is one, and turns following on.
    		if(map.lastTimestamp != timestamp) {
    			map.followingEncoder = false;
    		}
    		else if(map.lastPoint != null) {
	        	ConfigHolder.mapView.getController().animateTo(map.lastPoint);
	        	map.followingEncoder = true;
    		}
    		map.lastLon = fixedLon;
    		map.lastLat = fixedLat;
    		map.lastTimestamp = timestamp;
    		map.lastTime = time;
    		map.lastPoint = 
    			new GeoPoint(map.toMicrodegrees(map.lastLat), map.toMicrodegrees(map.lastLon));
			ConfigHolder.mapView.invalidate();
		}
    }
}
