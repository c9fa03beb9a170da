/*
 * Shows encoder positions, sensors with detection-range circles and an optional trail of past
 * positions on a map, and reacts to taps on their balloons. Calls such as updatePosition,
 * clearEncoders and setTrackingEnabled post Runnable tasks to the activity's UI thread. Those
 * tasks read and change this view's package fields: the three item overlays, the detectionRanges
 * and animationViews tables, and the last-position fields. Both tables use keys of the form zimiti
 * + "@" + encoder name, for example "N7@Cam1". initOverlays must run before encoders, sensors or
 * alarms are added, since the overlays and both tables are null until then.
 */
package com.fennoza.viewerbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fennoza.protocol.xml.data.EncoderData;
import com.fennoza.protocol.xml.data.StreamData;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** 
 * A map view that displays the location of encoders and their sensors.
 * The user can tap an encoder location to have a "call out" display.
 * 
 */
public class EncoderMapView extends MapView implements BalloonTapListener {

    private Context context;
	private Activity activity = null;
    MarkerOverlay encoderOverlay = null;
    StreamOverlay sensorOverlay = null;
    ImageView animationView = null;
    TrailOverlay prevEncoderOverlay = null;
    private boolean pendingFlag = false;

    private int lastTappedBalloonIndex = -1;
    private ViewerGestureListener listener = null;
    /**
     * Detection circle per key. It is green normally and replaced by a red one while that sensor's
     * alarm is shown.
     */
    HashMap detectionRanges = null;
    /**
     * Alarm animation view per key; a non-null entry marks that key's alarm as showing, which
     * clearSensorRange checks.
     */
    HashMap animationViews = null;
    private String lastTappedEncoderName = null;
    private String lastTappedSensorName = null;

    String encoderName = null;
    /**
     * Last reported position and time, written by EncoderUpdateTask and read when sharing or
     * opening the maps app. They are 0 and null until the first report.
     */
    double lastLat = 0;
	double lastLon = 0;
	long lastTimestamp = 0;
	GeoPoint lastPoint = null;
	Date lastTime = null;
	private GestureDetector gestureDetector;
	private boolean trackingEnabled = false;
	private MapController mapController = null;
	/**
	 * Set by EncoderUpdateTask when it re-centres on the encoder; while it is set, zoomToFit skips
	 * its own re-centring.
	 */
	boolean followingEncoder = false;
	private boolean autoZoomSuspended = false;
	
	

	/**
     * Creates the map view.
     *
     * @param context the hosting activity, which also handles gestures
     * @param apiKey the maps API key
     */
    public EncoderMapView(Context context, String apiKey) {
		super(context, apiKey);	
		this.context = context;
		this.activity = (Activity)this.context;
		// The context must be an Activity implementing both gesture listener interfaces, or these
		// casts throw ClassCastException.
		gestureDetector = new GestureDetector(context, (GestureDetector.OnGestureListener) this.context);
		gestureDetector.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) this.context);
    }
    
    // Convenience function for converting lat/lon to int coordinates
    int toMicrodegrees(double degrees) {
        // Truncates toward zero: 12.3456789 becomes 12345678.
        return (int) (degrees * 1E6);
    }

    String formatBitrate(EncoderData ed) {
    	String bitrateStr = "";  
    	// Only a connected encoder gets text. It uses the first stream with the encoder's name and
    	// a positive high bandwidth, taking the larger of its two bandwidths; otherwise the result
    	// is empty.
    	if(ed.connected) {
    		for (Iterator strm = ed.streams.iterator(); strm.hasNext();) {
    			StreamData sd = (StreamData)strm.next();
    			if(sd.name.equals(ed.name) && sd.bandwidthHigh > 0) {
    				int bitrate = Math.max(sd.bandwidthLow, sd.bandwidthHigh);
    				// The thresholds are strict and the division is integer: 2,500,000 gives "2
    				// Mbits", while exactly 1,000,000 gives "1000 kbits".
    				if(bitrate>1000000) {
    					bitrateStr = bitrate/1000000+ " Mbits";
    				}
    				else if(bitrate>1000) {    				
    					bitrateStr = bitrate/1000+ " kbits";
    				}
    				else {    				
    					bitrateStr = bitrate + " bits";
    				}
    				break;
    			}
    		}
    	}
    	return bitrateStr;
    }

	@SuppressWarnings("unchecked")
    private int findBalloonIndex(String encoderName) {
    	// Counts items until a title matches. With no match the result is the last index, or -1
    	// when the overlay is empty.
    	int index = -1;
    	for(Iterator balloon = encoderOverlay.showBalloon(); balloon.hasNext();) {
    		index++;
    		OverlayItem item = (OverlayItem)balloon.next();
    		if(item.getTitle().compareTo(encoderName) == 0)
    			break;
    	}
    	return index;
    }

    final void clearAnimations() {
    	activity.runOnUiThread(new ClearAnimationsTask(this));
    }
	
    private String buildShareText() {
    	StringBuilder output = new StringBuilder();
    	output.append("Encoder name: " + encoderName + "\n"); 
    	output.append("Time: " + lastTime + "\n");
    	// Prints the absolute value plus a hemisphere letter, so a latitude of -33.5 reads 33.5°S.
    	output.append("Position: " + Double.toString(Math.abs(lastLat)) + "°" + 
    			(lastLat < 0.0 ? "S" : "N")
    			+ ", " + Double.toString(Math.abs(lastLon)) + "°" + 
    			(lastLon < 0.0 ? "W" : "E") + "\n");
    	output.append("Google Maps URI: " + buildMapsUri());
    	return output.toString();
    }

    private String buildMapsUri() {
		// Uses the raw signed coordinates; satellite mode adds t=h, and the label after q is
		// URI-encoded so its spaces and parentheses survive.
		StringBuilder uri = new StringBuilder("http://maps.google.com/maps?ll=");
		String latLon = Double.toString(lastLat) + "," + Double.toString(lastLon);
		uri.append(latLon);
		uri.append("&z=" + Integer.toString(ConfigHolder.mapView.getZoomLevel()));
    	if(ConfigHolder.mapView.isSatellite()) {
    		uri.append("&t=h");
    	}
		uri.append("&q=" + Double.toString(lastLat) + "," + Double.toString(lastLon)
				+ Uri.encode("(" + encoderName + " location at " + lastTime + ")"));
		return uri.toString();
	}

	/**
     * Shows a balloon as an animated image.
     * 
     * @param mapView the MapView that holds the balloon view.
     * @param resource the animation to show
     * @param position the geocoordinates at which to show the animation
     * @return the animation view
     */
    public ImageView showAnimatedBalloon(MapView mapView, int resource,
    		final GeoPoint position) {
    	// The view is kept in the shared animationView field rather than passed to the posted
    	// task, so a later call replaces it.
    	animationView = new ImageView(mapView.getContext());
    	animationView.setBackgroundResource(resource);
    	activity.runOnUiThread(new ShowAnimatedViewTask(this, mapView, position));
    	return animationView;
    }
	
	/**
     * Creates the encoder, sensor and trail overlays and adds the encoder
     * and sensor overlays to the map view.
     */
    public void initOverlays() {
        Drawable imageBalloon = 
        	getResources().getDrawable(ViewerDrawableIds.cam_square);
        // The overlays are created before AddOverlaysTask is posted because that task reads these
        // fields; the trail overlay is shown only by ShowTrackingOverlaysTask.
        encoderOverlay = new MarkerOverlay(imageBalloon, ConfigHolder.mapView);
        Drawable ugsDrawable = 
        	getResources().getDrawable(ViewerDrawableIds.ugs);
        sensorOverlay = new StreamOverlay(ugsDrawable, ConfigHolder.mapView);
        Drawable prevlocDrawable = 
        	getResources().getDrawable(ViewerDrawableIds.prev_enc_loc);
        prevEncoderOverlay = new TrailOverlay(prevlocDrawable, ConfigHolder.mapView);
		activity.runOnUiThread(new AddOverlaysTask(this));
        encoderOverlay.setListener(this);
        sensorOverlay.setListener(this);
        // Both tables start empty here, so calling initOverlays again discards their contents.
        detectionRanges = new HashMap();
        animationViews = new HashMap();
    }

	/**
     * Handles taps on a balloon item.
     *
     * @param index the index of the tapped item
     * @param item the tapped item
     */
    @Override
    public void onItemTap(int index, OverlayItem item) {
    	// The index is recorded even without a listener, in which case nothing else happens.
    	lastTappedBalloonIndex = index;
    	if(listener != null) {
    		if(item != null) {
    			// Sensor snippets begin with "Encoder: <name>\n" and the encoder snippets built
    			// here do not, which is how the two kinds are told apart.
    			if(item.getSnippet().contains("Encoder")) { 	 // a sensor was tapped
    				String snip = item.getSnippet();
    				// The encoder name lies between the first ": " and the first newline, so
    				// "Encoder: Cam1\nDetection..." yields "Cam1".
    				String encoder = snip.substring(snip.indexOf(": ")+2, snip.indexOf("\n"));
    				lastTappedSensorName = new String(item.getTitle());
    				// A sensor tap closes both balloons, opens the owning encoder's balloon and
    				// pans to it, instead of notifying the listener.
    				sensorOverlay.hideBalloon();
    				encoderOverlay.hideBalloon();
    				encoderOverlay.onTap(findBalloonIndex(encoder));
    				centerOnEncoder(encoder);
    			}
    			else {
    				lastTappedEncoderName = new String(item.getTitle());
            		listener.onPlaceSelected(lastTappedEncoderName);
    			}
    		}
    	}
    }
    
    /**
     * Adds an encoder item to display.
     *
     * @param ed the encoder to add
     * @param latitude the encoder latitude
     * @param longitude the encoder longitude
     * @param timestamp the time of the position
     */
    public void addEncoderItem(EncoderData ed, double latitude, double longitude, long timestamp) {
        GeoPoint point = 
            new GeoPoint((int) (latitude*1E6), (int) (longitude*1E6));
        
        // The snippet lines are bitrate, latitude, longitude and time; EncoderUpdateTask relies on
        // this layout when it keeps only the first line.
        OverlayItem overlayitem = new OverlayItem(point, ed.name,
        		formatBitrate(ed) + "\n" +
            	"Lat: " + Double.toString(Math.abs(latitude)) + "°" + 
            	(latitude < 0.0 ? "S" : "N") + "\n" +
            	"Lon: " + Double.toString(Math.abs(longitude)) + "°" +
            	(longitude < 0.0 ? "W" : "E") + "\n" +
            	"Time: " + new Date(timestamp).toString() + "\n");
        if(encoderOverlay != null) {
        	encoderOverlay.addItem(overlayitem);
        }
    }

    public void addSensorRange(EncoderData ed, String zimiti, double sensorLat, 
    		double sensorLon, float ranges) {
    	String key = zimiti + "@" + ed.name;
    	GeoPoint pt = 
            new GeoPoint((int) (sensorLat*1E6), (int) (sensorLon*1E6));
        OverlayItem item = new OverlayItem(pt,zimiti,"Encoder: " + ed.name + "\n" + 
    		"Detection Range: " + Float.toString(ranges) + "m\n" +
        	"Lat: " + Double.toString(Math.abs(sensorLat)) + "°" + 
        	(sensorLat < 0.0 ? "S" : "N") + "\n" +
        	"Lon: " + Double.toString(Math.abs(sensorLon)) + "°" +
        	(sensorLon < 0.0 ? "W" : "E") + "\n"); 
        if(sensorOverlay != null) {
        	sensorOverlay.addItem(item);
        	}
        // A circle is created only once per key, so later calls for the same sensor do not move it
        // or change its range, though the item above is still added each time.
        if(detectionRanges.get(key) == null) {
        	CircleOverlay circle = new CircleOverlay(getContext(), sensorLat, sensorLon, 
			ranges, Color.GREEN, 25);
        	detectionRanges.put(key, circle);
	        activity.runOnUiThread(new AddOverlayTask(this, key));
        }
        // check for existing alarms for this sensor
		List<AlarmEvent> alarmList = AlarmManager.getInstance().getAlarms();
        for(AlarmEvent alarm: alarmList) {
        	if(alarm.getNodeId() != null &&
        	   alarm.getSensorType() == AlarmType.ALARM_ZIMITI_SENSOR &&
        	   alarm.getName().contentEquals(ed.name) &&
        	   alarm.getNodeId().contentEquals(zimiti)) {
        		activity.runOnUiThread(new RunEventTask(this, alarm));
        	   }
        }
    }

	@SuppressWarnings("unchecked")
	public void updateSensorAlarm(AlarmEvent alarm) {
		String encoder = alarm.getName();
		String zimiti = alarm.getNodeId();
		String key = zimiti + "@" + encoder;
		CircleOverlay circle = (CircleOverlay)detectionRanges.get(key);
		if(circle != null) {
	    	double latitude = circle.latitude;
	    	double longitude = circle.longitude;
	    	float ranges = circle.radiusMeters;
	    	List<Overlay> overList = ConfigHolder.mapView.getOverlays();
	    	int pos = overList.indexOf(circle);
	    	// Only a circle that is currently in the overlay list is switched; otherwise the alarm
	    	// is dropped here.
	    	if(pos == -1) return;
	    	// A red circle with the same centre and radius replaces the green one in the table.
	    	// The task gets the old circle's list position and the key.
	    	circle = new CircleOverlay(getContext(), latitude, longitude, 
	    			ranges, Color.RED, 25);
	    	detectionRanges.put(key, circle);
			activity.runOnUiThread(new SetOverlayTask(this, pos, key));
	    	// One animation per key: a repeated alarm reuses the running one, but its details are
	    	// still appended.
	    	if(animationViews.get(key) == null) {
	    		ImageView animationView = 
	    			showAnimatedBalloon(ConfigHolder.mapView, 
	    					ViewerDrawableIds.ugs_anim, circle.toGeoPoint());
	        	animationViews.put(key, animationView);
	    	}
			activity.runOnUiThread(new AppendAlarmTask(this, zimiti, encoder, alarm));
		}
	}

    @SuppressWarnings("unchecked")
	public void centerOnEncoder(String name) {
    	// Each matching item calls animateTo, so with duplicate titles the last call decides.
    	for(Iterator balloon = encoderOverlay.showBalloon(); balloon.hasNext();) {
    		OverlayItem item = (OverlayItem)balloon.next();
    		if(item.getTitle().contentEquals(name)) { // encoder found
    			ConfigHolder.mapView.getController().animateTo(item.getPoint());
    		}
    	}
    }

	@SuppressWarnings("unchecked")
	public void clearSensorRange(String encoderName, String zimitiName) {
    	String key = zimitiName+"@"+encoderName;
    	// Acts only while the sensor's alarm animation is showing; otherwise nothing changes.
    	if(animationViews.get(key) != null) {
    		CircleOverlay circle = (CircleOverlay)detectionRanges.get(key);
    		if(circle != null) {
            	ImageView animationView = (ImageView)animationViews.get(key);
            	if(animationView != null) {
            		AnimationDrawable frameAnimation = 
		            	(AnimationDrawable) animationView.getBackground();
		            if (frameAnimation != null)
	    	        	frameAnimation.stop();
            	}

            	ConfigHolder.mapView.removeView(animationView);
            	animationViews.remove(key);            
    	    	double latitude = circle.latitude;
    	    	double longitude = circle.longitude;
    	    	float ranges = circle.radiusMeters;
            	List<Overlay> overList = ConfigHolder.mapView.getOverlays();
            	// pos is -1 when the red circle is no longer in the overlay list, and it is passed
            	// to the task as is.
            	int pos = overList.indexOf(circle);
            	circle = new CircleOverlay(getContext(), latitude, longitude, 
            			ranges, Color.GREEN, 25);
         	   	detectionRanges.put(key, circle);
        	    activity.runOnUiThread(new ReplaceOverlayTask(this, pos, key));
        		for(Iterator sensor = sensorOverlay.showBalloon(); sensor.hasNext();) {
        			OverlayItem item = (OverlayItem)sensor.next();
    	        	if(item.getTitle().contentEquals(zimitiName)) {
    	        		// Alarm details follow the first blank line of the snippet; the rebuilt
    	        		// item keeps only the text before it.
    	        		if(item.getSnippet().contains(encoderName) && 
    	        				item.getSnippet().indexOf("\n\n") != -1) {
    	        			String snippet = new String(
    		        			item.getSnippet().substring(0, item.getSnippet().indexOf("\n\n")));
    	        			item = new OverlayItem(item.getPoint(), item.getTitle(), snippet);
    	        			// The loop breaks right after addItem, so the iterator is not used
    	        			// again once the overlay has changed.
    	        			sensor.remove();
    	        			sensorOverlay.addItem(item);
    	        			break;
    	        		}
    	        	}
        		}
    		}
    	}
    }

	public void clearEncoders() {
		activity.runOnUiThread(new ClearOverlaysTask(this));
	}
    
    
    
    /**
     * Handles long taps on a balloon item.
     *
     * @param index the index of the tapped item
     * @param item the tapped item
     */
    @Override
    public void onItemLongTap(int index, OverlayItem item) {
    	lastTappedBalloonIndex = index;
    	if(listener != null) {
    		// Sensors and encoders are told apart by "Encoder" in the snippet, as in onItemTap;
    		// only the tapped name is recorded before the listener is told.
    		if(item.getSnippet().contains("Encoder")) { 	 // a sensor was long tapped
    			lastTappedSensorName = new String(item.getTitle());
      			listener.onSensorBalloonLongPress();
    		}
    		else {
    			lastTappedEncoderName = new String(item.getTitle());
    			listener.onBalloonLongPress();
    		}
    	}
    }
    
    public void updatePosition(final EncoderData ed, final double latitude,  
            final double longitude, final long timestamp) {
		activity.runOnUiThread(new EncoderUpdateTask(this, latitude, longitude, ed, timestamp));
    }
    
    public void zoomToFit() {
    	if(autoZoomSuspended) return;	// auto zoom suspended
    	int latSpanE6 = 0;
    	int lonSpanE6 = 0;
    	int northLatE6 = Integer.MIN_VALUE;
    	int southLatE6 = Integer.MAX_VALUE;
    	int eastLngE6  = Integer.MIN_VALUE;
    	int westLngE6  = Integer.MAX_VALUE;
    	// Bounds every item of every ItemizedOverlay on the map, so the trail counts too whenever
    	// it is shown.
    	for (Iterator i = ConfigHolder.mapView.getOverlays().iterator(); i.hasNext();) {
    		Object obj = i.next();
    		if( obj instanceof ItemizedOverlay<?>) {
    			ItemizedOverlay<?> imo = (ItemizedOverlay<?>) obj;
    			for(int j = 0; j < imo.size(); j++) {
    				int latE6 = imo.getItem(j).getPoint().getLatitudeE6();
    				int lonE6 = imo.getItem(j).getPoint().getLongitudeE6();
    				northLatE6 = Math.max(latE6, northLatE6);
    				southLatE6 = Math.min(latE6, southLatE6);
    				eastLngE6 = Math.max(lonE6, eastLngE6);
    				westLngE6 = Math.min(lonE6, westLngE6);
    			}
    		}
    	}
    	mapController = ConfigHolder.mapView.getController();
    	// With no items, or all items on one latitude or longitude, no span exists and a fixed
    	// zoom of 17 is used.
    	if(northLatE6 == southLatE6 ||
    			eastLngE6 == westLngE6 ||
    			northLatE6 == Integer.MIN_VALUE ||
    			eastLngE6 == Integer.MIN_VALUE ||
    			southLatE6 == Integer.MAX_VALUE ||
    			westLngE6 == Integer.MAX_VALUE) {
    		mapController.setZoom(17);		// can't calculate span
    	}
    	else {
	    	// Each span gets a 20% margin: north 40,000,000 and south 39,000,000 give a latitude
	    	// span of 1,200,000.
	    	latSpanE6 = (int) ((northLatE6-southLatE6)*1.2);
	    	lonSpanE6 = (int) ((eastLngE6-westLngE6)*1.2);
	    	mapController.zoomToSpan(latSpanE6, lonSpanE6);
    	}
    	// The midpoint is used only when there was at least one item and the view is not following
    	// an encoder.
    	double latCtr = (northLatE6+southLatE6)/2;
    	double lonCtr = (eastLngE6+westLngE6)/2;
    	if(!followingEncoder && northLatE6 != Integer.MIN_VALUE) {
    		GeoPoint push = new GeoPoint((int) latCtr, (int) lonCtr);
    		mapController.animateTo(push);
    	}
    	ConfigHolder.mapView.postInvalidate();
    }
    
    public  void restartAnimations() {
    	activity.runOnUiThread(new RestartAnimationsTask(this));
    }

	public void shareLocation() {
		// The text carries the last reported name, time and position and a maps link. If starting
		// the share activity throws, an error dialog is shown instead.
		StringBuilder shareText = new StringBuilder(buildShareText());
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/html");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, encoderName + " Location");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
		try {
			activity.startActivityForResult(shareIntent, 0);
		}
		catch(Exception e) {
			String message = 
			getResources().getString(StringIds.share_intent_failed);
			AlertDialog errorDlg = new AlertDialog.Builder(activity).setTitle(StringIds.app_name).
			setMessage(message).
			setNeutralButton("OK", new ShareDialogClickListener(this)).
			show();
		}
	}

	public void openMapsApp() {
		// Builds a geo: URI with the signed coordinates, the current zoom and a URI-encoded label.
		StringBuilder geo = new StringBuilder("geo:" + Double.toString(lastLat) + "," 
				+ Double.toString(lastLon));
		geo.append("?z=" + Integer.toString(ConfigHolder.mapView.getZoomLevel()));
		geo.append("&q=" + Double.toString(lastLat) + "," + Double.toString(lastLon)
				+ Uri.encode("(" + encoderName + " location at " + lastTime + ")"));
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse(geo.toString()));
		activity.startActivity(intent);
	}

	protected void refreshOverlays() {
		activity.runOnUiThread(new RestoreRangesTask(this));
	}


	public double getLastLat() {
		return lastLat;
	}

	public double getLastLon() {
		return lastLon;
	}

	public int getLastTappedBalloonIndex() {
		return lastTappedBalloonIndex;
	}

	public String getLastTappedEncoderName() {
		return lastTappedEncoderName;
	}

	public String getLastTappedSensorName() {
		return lastTappedSensorName;
	}

	public long getLastTimestamp() {
		return lastTimestamp;
	}

	public void clearPreviousLocation() {
		prevEncoderOverlay.clearItems();
	}

	public void resumeAutoZoom() {
		autoZoomSuspended = false;
	}

	public void suspendAutoZoom() {
		autoZoomSuspended  = true;
	}

    @Override
	public boolean onTouchEvent(MotionEvent me) {
        // Gestures the detector handles are consumed here and do not reach the map's own panning
        // and zooming.
        if (gestureDetector.onTouchEvent(me)) {
            return true;
        }
        return super.onTouchEvent(me);
    }

	public void setListener(ViewerGestureListener listener) {
		this.listener = listener;
		// The listener must be an Activity implementing both gesture interfaces; the detector is
		// rebuilt so gestures go to it instead of the constructor's context.
		Activity listenerActivity = (Activity) listener;
		gestureDetector = new GestureDetector(listenerActivity, (GestureDetector.OnGestureListener) listenerActivity);
		gestureDetector.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) listenerActivity);
	}

	public void setTrackingEnabled(boolean enabled) {
		// Disabling rebuilds the overlays without the trail, and enabling puts the trail first;
		// both re-add the detection circles.
		if(!enabled)
			activity.runOnUiThread(new ResetOverlaysTask(this));
		else if(enabled)
			activity.runOnUiThread(new ShowTrackingOverlaysTask(this));
		trackingEnabled  = enabled;
	}
}
