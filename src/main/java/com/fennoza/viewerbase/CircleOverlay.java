/*
 * Draws a filled, translucent circle of a given ground radius around a latitude and longitude on
 * the map. Each draw projects the centre to screen pixels and converts the radius from metres to
 * pixels, so the circle stays the right size as the map zooms and pans.
 */
package com.fennoza.viewerbase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class CircleOverlay extends Overlay {

    Context context;

    double latitude;
    double longitude;
    float radiusMeters;
    int fillColor;
    int alpha;

    public CircleOverlay(Context context,
                         double latitude, double longitude,
                         float radiusMeters,
                         int fillColor, int aplha)
    {
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radiusMeters = radiusMeters;
        this.fillColor = fillColor;
        this.alpha = aplha;
    }

    /**
     * Converts to microdegrees; the cast truncates, so latitude 48.5 gives 48500000.
     */
    public GeoPoint toGeoPoint()
    {
        return new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        super.draw(canvas, mapView, shadow);

        // A radius of zero draws nothing.
        if(radiusMeters != 0)
        {
            Projection projection = mapView.getProjection();
            Point p = new Point();
            int latitudeE6 = (int)(latitude * 1E6);
            int longitudeE6 = (int)(longitude * 1E6);
            projection.toPixels(new GeoPoint(latitudeE6, longitudeE6), p);

            double metersToEquatorPixels = projection.metersToEquatorPixels(radiusMeters);
            // metersToEquatorPixels is correct only at the equator; dividing by cos(latitude)
            // corrects for the map's stretch away from it. For example, at latitude 60 cos is 0.5,
            // so 100 equator pixels become 200.
            float circleRadius = (float)(metersToEquatorPixels *
                                         (1 / Math.cos(Math.toRadians(latitude))));

            Paint innerPaint = new Paint();
            innerPaint.setColor(fillColor);
            // setColor also set the alpha from fillColor, so this overrides it for the fill only.
            innerPaint.setAlpha(alpha);
            innerPaint.setAntiAlias(true);
            innerPaint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(p.x, p.y, circleRadius, innerPaint);

            // The border keeps fillColor's own alpha, so the outline can stay more opaque than the
            // fill.
            Paint borderPaint = new Paint();
            borderPaint.setColor(fillColor);
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);

            canvas.drawCircle(p.x, p.y, circleRadius, borderPaint);
        }
    }
}
