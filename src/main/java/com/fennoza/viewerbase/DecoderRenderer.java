/*
 * GL renderer that forwards surface events to the current decoder and draws a frame on each draw
 * call. Other code requests thumbnail and JPG saves through flags; these run on the GL thread
 * after the next frame is drawn and are then cleared. While no decoder is set, requests stay
 * pending.
 */
package com.fennoza.viewerbase;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.Serializable;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DecoderRenderer implements GLSurfaceView.Renderer, Serializable {
  protected SCTDecoder decoder = null;
  protected boolean startPending;
  protected Long pendingId;
  protected String pendingName = null;
  protected boolean resetPending;

  public DecoderRenderer(final SCTDecoder decoder) {
    this.decoder = decoder;
  }

  public SCTDecoder getDecoder() {
    return decoder;
  }

  public void queueStart(Long id, String name) {
    this.pendingId = id;
    this.pendingName = name;
    startPending = true;
  }

  public void setDecoder(final SCTDecoder decoder) {
    this.decoder = decoder;
  }

  public void queueReset() {
    resetPending = true;
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    if (null != decoder) {
      decoder.drawFrame(decoder.active);
    }
    // Reset is handled before start, so when both are pending in one frame the thumbnail is saved
    // first.
    if (resetPending && null != decoder) {
      decoder.saveThumbnail();
      resetPending = false;
    }
    if (startPending && null != decoder) {
      decoder.saveJpg(pendingId, pendingName);
      pendingId = null;
      pendingName = null;
      startPending = false;
    }
  }

  @Override
  public void onSurfaceChanged(GL10 gl, final int width, final int height) {
    Log.i("DEC", "GLSurfaceView.Renderer onSurfaceChanged " + width + "x" + height);
    if (null != decoder) {
      decoder.resize(width, height);
    }
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    Log.i("DEC", "GLSurfaceView.Renderer onSurfaceCreated");
    if (null != decoder) {
      // The surface can be created more than once, so a decoder already initialised takes the
      // reinit path instead.
      if (!decoder.isGlInitialised()) {
        decoder.initGlContext();
      }
      else {
        decoder.reinitGlContext();
      }
    }
  }
}
