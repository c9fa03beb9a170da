/*
 * A GLSurfaceView that requests an OpenGL ES 2.0 context and logs key presses and releases under
 * the tag DEC before the default handling runs.
 */
package com.fennoza.viewerbase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

@SuppressLint("Instantiatable")
class ViewerGLSurfaceView extends GLSurfaceView {

	public ViewerGLSurfaceView(Context context) {
		super(context);
		// The client version must be set before a renderer is attached, so both constructors set
		// it.
		this.setEGLContextClientVersion(2);
	}

	public ViewerGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setEGLContextClientVersion(2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("DEC", "onKeyDown " + keyCode + " " + event.toString());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i("DEC", "onKeyUp " + keyCode + " " + event.toString());
		return super.onKeyUp(keyCode, event);
	}

}
