/*
 * Classifies an integer aspect code by its position in AspectRatio.
 */
package com.fennoza.utils;

public class AspectRatios {
  static public boolean is16by9(int aspect) {
    // Codes 3, 4 and 5 return true; a code outside 0 to 6 throws ArrayIndexOutOfBoundsException.
    return
      AspectRatio.values()[aspect] == AspectRatio.aspect_16by9_24 ||
      AspectRatio.values()[aspect] == AspectRatio.aspect_16by9_25 ||
      AspectRatio.values()[aspect] == AspectRatio.aspect_16by9_30;
  }
}
