/*
 * Sizes and drives the video surface for a viewer. onCreateView inflates a ViewerGLSurfaceView,
 * and onActivityCreated binds the static glSurfaceView to a DecoderRenderer that uses the host
 * activity's decoder. updateLayout fits the surface to a 4:3 or 16:9 box whenever the display
 * orientation changes, and shrinks the overlay to match. setRenderer and setSurfaceViewId must be
 * called before onActivityCreated, while refreshFrame, redrawFrame, setStreamTarget and
 * setAspectMode need it to have run.
 */
package com.fennoza.viewerbase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fennoza.androidcommon.DisplayUtils;
import com.fennoza.utils.AspectRatios;

/**
 * Base class for all viewers that need to render video only. All
 * processing (decode, archive etc) is done elsewhere.
 */
@TargetApi(19)
public class ViewerVideoFragment extends Fragment implements
		View.OnClickListener {

	private OrientationEventListener orientationListener = null;
	/**
	 * Static, so all instances share one surface; onActivityCreated() replaces it with this fragment's view.
	 */
	protected static ViewerGLSurfaceView glSurfaceView;
	/**
	 * -1 matches no real orientation, so setting it forces the next updateLayout to recompute.
	 */
	protected int lastOrientation = -1;
	private boolean customSizing = false;
	protected boolean portrait;
	protected ViewerHost host = null;
	/**
	 * May be given by setRenderer or restored from saved state; otherwise onActivityCreated
	 * creates one.
	 */
	protected DecoderRenderer renderer = null;
	/**
	 * Multipliers on the computed width, applied only while customSizing is true: X in portrait
	 * and Y in landscape.
	 */
	private float customScaleX = 0;
	private float customScaleY = 0;
	private RelativeLayout.LayoutParams customLayoutParams = null;
	private RelativeLayout.LayoutParams defaultLayoutParams = null;
	protected int aspectWidth = 4;
	protected int aspectHeight = 3;
	protected boolean wideAspect;
	private ViewerReadyListener clickListener = null;
	private int surfaceViewId = ViewerViewIds.glsurfaceview;
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return (ViewerGLSurfaceView) inflater.inflate(
				ViewerLayoutIds.video_view, container, false);
	}

	/**
	 * Redraws the decoder's last frame without a new one arriving; requestRender matters when the
	 * render mode is on demand.
	 */
	public void refreshFrame() {
		renderer.getDecoder().redrawLast();
		glSurfaceView.requestRender();
	}

	protected synchronized void updateLayout() {
		int newHeight = 0;
		int targetW = 0;
		Activity act = getActivity();
		// Everything below runs only when the display orientation has changed since the last pass
		// or lastOrientation was reset.
		if (act != null
				&& lastOrientation != act.getWindowManager()
						.getDefaultDisplay().getOrientation()) {
			lastOrientation = act.getWindowManager().getDefaultDisplay()
					.getOrientation();
			int deviceW = act.getWindowManager().getDefaultDisplay().getWidth();
			int deviceH = act.getWindowManager().getDefaultDisplay()
					.getHeight();
			if (deviceW > deviceH) {
				portrait = false;
				// Landscape fits the height: at 4:3 on a display 720 pixels tall, targetW is
				// 4*720/3 = 960.
				targetW = (int) (aspectWidth * deviceH / aspectHeight);
				if (customSizing) {
					// The compound assignment multiplies as float and truncates back to int.
					targetW *= customScaleY;
				}
			} else {
				portrait = true;
				targetW = deviceW;
				if (customSizing) {
					targetW *= customScaleX;
				}
			}

			// resize the GL surface view
			RelativeLayout.LayoutParams rlp = null;
			if (customSizing) {
				// customLayoutParams is set whenever customSizing is true; defaultLayoutParams is
				// created in onActivityCreated() before its first updateLayout.
				rlp = customLayoutParams;
			} else {
				rlp = defaultLayoutParams;
			}
			rlp.width = targetW;
			// Division comes before multiplication, so the height truncates: 960/4*3 gives 720,
			// but a 1080 width at 16:9 gives 1080/16 = 67, times 9 = 603.
			newHeight = targetW / aspectWidth * aspectHeight;
			rlp.height = newHeight;
			getView().setLayoutParams(rlp);

			// scale the overlay view
			View overlay = act.findViewById(ViewerViewIds.vptz_overlay_view);
			if (overlay != null) {
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) overlay
						.getLayoutParams();
				// The overlay is one eighth of the video in each direction, with a larger right
				// margin in landscape.
				layoutParams.width = rlp.width / 8;
				layoutParams.height = rlp.height / 8;
				if (portrait) {
					layoutParams.rightMargin = DisplayUtils.dpToPx(getActivity(), 3f);
				} else {
					layoutParams.rightMargin = DisplayUtils.dpToPx(getActivity(), 60f);
				}
				overlay.setLayoutParams(layoutParams);
			}
			// Hook for subclasses, called only after a recompute.
			onLayoutChanged();
		}
	}

	public RelativeLayout.LayoutParams getVideoLayoutParams() {
		ViewGroup.LayoutParams rlp = getView().getLayoutParams();
		// Returns a copy, so callers can change it without altering the view's current parameters.
		return new RelativeLayout.LayoutParams(rlp);
	}

	public void resetLayout() {
		// Clearing custom sizing makes the next pass fall back to defaultLayoutParams.
		customScaleX = 0;
		customScaleY = 0;
		customLayoutParams = null;
		customSizing = false;
		this.lastOrientation = -1; // force an update
		updateLayout();
	}

	public int getVideoLeft() {
		return this.getView().getLeft();
	}

	public int getVideoRight() {
		return this.getView().getRight();
	}

	public int getVideoTop() {
		return this.getView().getTop();
	}

	public int getVideoBottom() {
		return this.getView().getBottom();
	}

	public void redrawFrame() {
		renderer.queueReset();
		glSurfaceView.requestRender();
	}

	/**
	 * @return the wideAspect
	 */
	public synchronized boolean isWideAspect() {
		return wideAspect;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		orientationListener = new VideoOrientationListener(this, getActivity(),
				SensorManager.SENSOR_DELAY_NORMAL);

		// get the surface view
		host = (ViewerHost) getActivity();
		// Without saved state, the values set through setRenderer and setSurfaceViewId remain;
		// with it, missing ints fall back to their defaults and a missing renderer is null.
		if (savedInstanceState != null) {
			surfaceViewId = savedInstanceState.getInt("surface_view_id",
					ViewerViewIds.glsurfaceview);
			renderer = (DecoderRenderer) savedInstanceState
					.getSerializable("gl_renderer");
			renderMode = savedInstanceState.getInt("render_mode",
					GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}

		if (glSurfaceView != null) {
			glSurfaceView = null;
		}

		glSurfaceView = ((ViewerGLSurfaceView) getView().findViewById(
				surfaceViewId));
		// false requests an EGL config without a depth buffer.
		glSurfaceView.setEGLConfigChooser(false);
		renderer = (renderer == null) ? new DecoderRenderer(host.getDecoder())
				: renderer; // only re-create the renderer if it's null
		host.getDecoder().setActivity((Activity) host);
		// setRenderer must come before setRenderMode, which fails on a GLSurfaceView that has no
		// renderer yet.
		glSurfaceView.setRenderer(renderer);

		glSurfaceView.setRenderMode(renderMode);
		// Enabled here as well as in onResume, so orientation changes are tracked from creation
		// onward.
		orientationListener.enable();

		// save the default layout
		ViewGroup.LayoutParams rlpBase = getView()
				.getLayoutParams();
		// Copied from the inflated view's parameters and centred in both directions; used whenever
		// customSizing is false.
		defaultLayoutParams = new RelativeLayout.LayoutParams(rlpBase);
		defaultLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		defaultLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		updateLayout();

		// EnhancedFragment does not take the surface click here
		if (!(this instanceof EnhancedFragment)) {
			getView().findViewById(ViewerViewIds.glsurfaceview).setOnClickListener(
					this);
		}

	}

	protected void onLayoutChanged() {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void setSurfaceViewId(int svid) {
		surfaceViewId = svid;
	}

	public void setCustomLayout(float sx, float sy, RelativeLayout.LayoutParams rlp) {
		customScaleX = sx;
		customScaleY = sy;
		customLayoutParams = rlp;
		customSizing = true;
		this.lastOrientation = -1; // force an update
		updateLayout();
	}

	/**
	 * Takes effect only if called before onActivityCreated(), which reads these fields.
	 */
	public void setRenderer(DecoderRenderer r, int mode) {
		renderer = r;
		renderMode = mode;
	}

	public void setClickListener(ViewerReadyListener listener) {
		clickListener = listener;
	}

	/**
	 * Queues a start on the renderer with the given decode target and mode, then requests a frame
	 * so the renderer can act on it.
	 */
	public void setStreamTarget(Long decodeTarget, String mode) {
		renderer.queueStart(decodeTarget, mode);
		glSurfaceView.requestRender();
	}

	@Override
	public void onClick(View v) {
		// Only the view whose id is glsurfaceview triggers the ready listener.
		if (v != null && v.getId() == ViewerViewIds.glsurfaceview) {
			if (clickListener != null) {
				clickListener.onReady();
			}
		}
	}

	public synchronized void setAspectMode(int newMode) {
		// Only 16:9 and 4:3 are distinguished, and any other mode counts as 4:3. The new ratio
		// reaches the layout on the next updateLayout that passes its orientation check, and the
		// stream is paused here.
		wideAspect = AspectRatios.is16by9(newMode);
		if (wideAspect) {
			aspectWidth = 16;
			aspectHeight = 9;
		} else {
			aspectWidth = 4;
			aspectHeight = 3;
		}
		host.pauseStream();
	}

	@Override
	public void onResume() {
		super.onResume();

		// GLSurfaceView needs onResume and onPause forwarded to it so it can start and stop its
		// render thread.
		glSurfaceView.onResume();
		orientationListener.enable();
	}

	@Override
	public void onPause() {

		glSurfaceView.onPause();
		orientationListener.disable();

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the decoder so the renderer no longer refers to it.
		renderer.setDecoder(null);
	}
}
