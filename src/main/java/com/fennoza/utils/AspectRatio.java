/*
 * Aspect ratio codes whose declaration order gives the integer values that AspectRatios indexes
 * by.
 */
package com.fennoza.utils;

public enum AspectRatio {
  aspect_unknown,
  aspect_PAL,
  aspect_NTSC,
  aspect_16by9_24,
  aspect_16by9_25,
  aspect_16by9_30,
  aspect_reserved;
}
