/*
 * Draws the decoder's current frame on each GL draw call, after first applying work queued by
 * other threads: a hi-res copy from another decoder, a redraw of the last frame, a redraw, a
 * hi-res resize and a JPEG save. The setters share onDrawFrame's lock, so each flag is read and
 * cleared under one monitor.
 */
package com.fennoza.viewerbase;

import java.io.Serializable;

import javax.microedition.khronos.opengles.GL10;

class VideoRenderer extends DecoderRenderer implements Serializable {
	private VideoFrame renderConfig = null;
	SCTDecoder hiResSource = null;
	boolean decoderChanged = false;
	boolean pendingReset = false;
	boolean needsRedraw = false;
	boolean pendingSize = false;
	int width = 0;
	int height = 0;
	long frameTimestamp = 0;

	public VideoRenderer(SCTDecoder d) {
		super(d);
	}

	@Override
	public SCTDecoder getDecoder() {
		return decoder;
	}

	/*
	 * queue a decoder whose frame is copied into this one on the next draw
	 */
	public synchronized void setHiResSource(SCTDecoder d) {
		hiResSource = d;
		decoderChanged = true;
	}

	public synchronized void markFrameDirty() {
		needsRedraw = true;
	}

	@Override
	public synchronized void onDrawFrame(GL10 unused) {
		// The copy is stamped with frameTimestamp. The source is dropped after one copy, so each
		// setHiResSource call yields exactly one copy, and the redraw runs later in this same
		// call.
		if (decoder != null && hiResSource != null && decoderChanged) {
			decoder.copyHiResFrameFrom(hiResSource, frameTimestamp);

			decoderChanged = false;
			hiResSource = null;
			needsRedraw = true;
		}
		if (decoder != null && pendingReset) {
			decoder.redrawLast();
			pendingReset = false;
		}
		if (decoder != null && needsRedraw) {
			decoder.redraw();
			needsRedraw = false;
		}
		if (decoder != null && pendingSize) {
			decoder.resizeHiRes(width, height);
			pendingSize = false;
		}
		// The pending id and name are cleared after the save, so each request saves once.
		if (decoder != null && startPending) {
			decoder.saveJpg(pendingId, pendingName);
			pendingId = null;
			pendingName = null;
			startPending = false;
		}
		// Runs on every call, after all queued work, so the drawn frame reflects it.
		if (decoder != null) {
			decoder.drawCurrentFrame();
		}
	}
}
