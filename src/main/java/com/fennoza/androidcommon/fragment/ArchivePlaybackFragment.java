/*
 * Shows six playback buttons, forwards each click to an ArchivePlaybackListener, then restarts an
 * idle countdown whose expiry in IdleTimer asks the listener to close the controls. The countdown
 * starts when the fragment becomes visible to the user or when a button is clicked. It is
 * cancelled when the fragment is hidden or stops. Touch handling only tints the pressed button red
 * while it is held and lets the click go through.
 */
package com.fennoza.androidcommon.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fennoza.androidcommon.LayoutIds;
import com.fennoza.androidcommon.ViewIds;

/**
 * Provides controls for stream playback during archive activity.
 */
public class ArchivePlaybackFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Package-private so IdleTimer can read it; while null, clicks and idle expiry reach no one.
	 */
	ArchivePlaybackListener listener = null;
	private CountDownTimer timer = null;

	/**
	 * mutate() gives this view its own background state, so the tint does not spread to other
	 * views sharing the same drawable.
	 */
	private void setButtonColor(View button, int color) {
		button.getBackground().mutate();
		button.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY );
		button.postInvalidate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		return inflater.inflate(LayoutIds.archiveplayback, container, false);
	}
	
	/**
	 * Each call replaces any running countdown, so closePlaybackControls fires 5 seconds after the latest
	 * call.
	 */
	public void restartTimer() {
		if (timer != null) {
			timer.cancel();
		}
		// The interval equals the total and IdleTimer ignores ticks, so only onFinish matters.
		timer = new IdleTimer(this, 5000, 5000).start();
	}
	
	public void setListener(ArchivePlaybackListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Becoming visible starts the idle countdown; becoming hidden cancels it.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			restartTimer();
		} else if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Done here because getView() is only non-null after onCreateView has returned.
		getView().findViewById(ViewIds.archive_pause).setOnClickListener(this);
		getView().findViewById(ViewIds.archive_play).setOnClickListener(this);
		getView().findViewById(ViewIds.archive_rewind).setOnClickListener(this);
		getView().findViewById(ViewIds.archive_fast_forward).setOnClickListener(this);
		getView().findViewById(ViewIds.archive_skip_back).setOnClickListener(this);
		getView().findViewById(ViewIds.archive_skip_forward).setOnClickListener(this);
		getView().findViewById(ViewIds.archive_pause).setOnTouchListener(this);
		getView().findViewById(ViewIds.archive_play).setOnTouchListener(this);
		getView().findViewById(ViewIds.archive_rewind).setOnTouchListener(this);
		getView().findViewById(ViewIds.archive_fast_forward).setOnTouchListener(this);
		getView().findViewById(ViewIds.archive_skip_back).setOnTouchListener(this);
		getView().findViewById(ViewIds.archive_skip_forward).setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.archive_pause) {
			if (listener != null) listener.pausePlayback();
		} else if (v.getId() == ViewIds.archive_play) {
			if (listener != null) listener.resumePlayback();
		} else if (v.getId() == ViewIds.archive_rewind) {
			if (listener != null) listener.rewindPlayback();
		} else if (v.getId() == ViewIds.archive_fast_forward) {
			if (listener != null) listener.fastForwardPlayback();
		} else if (v.getId() == ViewIds.archive_skip_back) {
			if (listener != null) listener.skipBack();
		} else if (v.getId() == ViewIds.archive_skip_forward) {
			if (listener != null) listener.skipForward();
		}
		// Runs for any clicked view, even when no listener is set.
		restartTimer();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// MULTIPLY by opaque red tints the button; multiplying by white leaves colours
			// unchanged, which restores it.
			setButtonColor(v, 0xFFFF0000);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			setButtonColor(v, 0xFFFFFFFF);
		}
		// Returning false leaves the event unconsumed, so the button still receives its click.
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancelled so that closePlaybackControls cannot fire after the fragment stops.
		if (timer != null) {
			timer.cancel();
		}
	}
	
	
}
