/*
 * Static holder for an EncoderMapView shared through the process.
 */
package com.fennoza.viewerbase;

public class ConfigHolder
{
   public static EncoderMapView mapView = null;
}
