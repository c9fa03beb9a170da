package com.fennoza.viewerbase;

public final class FrameRateIds {

/**
 * Holds one integer resource id for the frame rates resource.
 */
public static final int frame_rates=0x7f070000;


}
