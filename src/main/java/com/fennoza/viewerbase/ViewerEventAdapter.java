/*
 * Supplies empty bodies for the image-save callbacks and for the other viewer events, so a
 * subclass overrides only the events it needs and every other event is ignored.
 */
package com.fennoza.viewerbase;

public abstract class ViewerEventAdapter implements ImageSaveListener {

	@Override
	public void jpgSaved(String filePath) {

	}

	@Override
	public void thumbnailSaved(String filePath) {

	}

	public void hiResUpdateReady() {
		
	}

	public void hiResYuvCreated() {
		
	}
	
	public void hiResChunkReceived(long chunkSize, int chunkNumber, int chunkCount) {
		
	}

	public void onGPSData(double latitude, double longitude, long heading) {
		
	}

	public void onAspectRatioChanged(int newRatio) {
		
	}
	
	public void onVPTZData(int x, int y, int z, int w, int pan, int tilt, long zoom, boolean xFlip) {
		
	}

	public void onArchiveStop() {
		
	}

	public void onArchivePlayback() {
		
	}

	public void onArchiveTimestamp(long timestamp) {
		
	}

	public void videoFrameReady() {
	
	}
	
	public void audioDecoded() {
		
	}

}
