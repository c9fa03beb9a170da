/*
 * Each run clears the encoders on the shared map view, then adds back every encoder that has a
 * parseable "lat,lon" location, along with all of its sensor ranges. Afterwards it clears the
 * trail when no stream is selected and makes the map clickable. When the activity asked for a
 * refresh, it moves the marker once to the last known position.
 */
package com.fennoza.viewerbase;

import com.fennoza.protocol.xml.data.EncoderData;
import com.fennoza.protocol.xml.data.SensorData;
import java.util.List;

/**
 * Rebuilds the map markers from the activity's encoder list. Nothing happens while
 * ConfigHolder.mapView is null.
 */
class ApplyEncoderDataRunnable implements Runnable {
    final ViewerActivity activity;
    /**
     * Stamped onto every encoder marker added in this pass.
     */
    final long timestamp;

    ApplyEncoderDataRunnable(ViewerActivity activity, long timestamp) {
        this.activity = activity;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        if (ConfigHolder.mapView != null) {
            ConfigHolder.mapView.clearEncoders();
            for (EncoderData enc : (List<EncoderData>)activity.encoderList) {
                // The location must hold a comma with text after it. For "51.5,-0.12", index is 4,
                // so lat is 51.5 and lon is -0.12. Input such as "51.5," fails the index check and
                // is skipped.
                if (enc.location != null && !enc.location.contentEquals("")
                        && enc.location.contains(",")) {
                    int index = enc.location.indexOf(",");
                    if (index > -1 && index < enc.location.length() - 1) {
                        try {
                            double lat = Double
                                    .valueOf(enc.location
                                            .substring(0, index));
                            double lon = Double.valueOf(enc.location
                                    .substring(index + 1));
                            ConfigHolder.mapView.addEncoderItem(enc,
                                    lat, lon, timestamp);
                        } catch (Exception e) {
                        }
                    }
                }
                // Sensor ranges are added even when the encoder's own location was missing or
                // invalid.
                if (enc.sensorData != null) {
                    for (SensorData data : (List<SensorData>)enc.sensorData.sensors) {
                        String title = data.id;
                        double lat = Double.valueOf(data.latitude);
                        double lon = Double.valueOf(data.longitude);
                        float range = data.range;
                        ConfigHolder.mapView.addSensorRange(enc,
                                title, lat, lon, range);
                    }
                }
            }

            if (activity.streamName == null) {
                ConfigHolder.mapView.clearPreviousLocation();
            }
            ConfigHolder.mapView.setClickable(true);
            // The flag is cleared after use, so the re-positioning happens once per refresh
            // request.
            if (activity.needsRefresh) {
                ConfigHolder.mapView.updatePosition(
                        activity.findEncoder(activity.streamName),
                        ConfigHolder.mapView.getLastLat(),
                        ConfigHolder.mapView.getLastLon(),
                        ConfigHolder.mapView.getLastTimestamp());
                activity.needsRefresh = false;
            }
        }
    }
}
