package com.fennoza.viewerbase;

/**
 * Task to be run on a BG thread to save the JPG file from the decoder, 
 * and then calls {@link ImageSaveListener#jpgSaved(String)} with the path
 * if successful, or with null otherwise
 *
 */
class JpgSaveTask implements Runnable {
	final SCTDecoder decoder;
	final String path;
	
	JpgSaveTask(SCTDecoder d, String path) {
		this.decoder=d;
		this.path=path;
	}

	@Override
	public void run() {
		// Screen size is read when the task runs, not when it was created.
		if (decoder.getLastHiresFrameAndJpegIfReady(path, decoder.directSave, decoder.getScreenWidth(), decoder.getScreenHeight())) {
			decoder.callback.jpgSaved(path);
		} else {
			// Failure is reported through the same callback, so listeners must accept null.
			decoder.callback.jpgSaved(null);
		}
	}
}
