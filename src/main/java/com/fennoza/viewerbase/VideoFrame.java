/*
 * Mutable holder for one decoded frame: its sizes, timestamp, aspect ratio and pixel buffer.
 */
package com.fennoza.viewerbase;

public class VideoFrame {
	public int width=0;
	public int height=0;
	public int display_width=0;
	public int display_height=0;
	public long timestamp = 0;
	public double aspect=0.0;
	public int buff[] = null;
	/**
	 * buff_len records how many entries of buff are in use, which may differ from buff.length.
	 */
	public int buff_len=0;
	
}
