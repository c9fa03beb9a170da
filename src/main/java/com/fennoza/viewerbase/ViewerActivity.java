/*
 * Runs the viewer screen for one server, switching between a stream list, a live video view, and
 * overlays layered in one fragment container: map, alarm drawer, archive timeline and playback
 * controls, advanced PTZ, stream config, deep sleep, enhanced view and filmstrip.
 * ConnectionManager and its ServerLink do the network work, and their callbacks land in the many
 * listener methods here, which forward results to whichever fragment is open and post view changes
 * through runOnUiThread. Flags such as streamListVisible, mapVisible, archiveVisible and
 * archivePlaying, plus fragment fields that are null when not shown, decide what back, menus and
 * callbacks do. onCreate builds the connection manager and finds the fixed fragments, onResume
 * connects either the control link or a stream, and onPause tears the connection down again.
 */
package com.fennoza.viewerbase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fennoza.androidcommon.DisplayUtils;
import com.fennoza.androidcommon.LicenceChecker;
import com.fennoza.androidcommon.audio.AudioPlayer;
import com.fennoza.androidcommon.fragment.AddArchiveBookmarkFragment;
import com.fennoza.androidcommon.fragment.AddBookmarkListener;
import com.fennoza.androidcommon.fragment.ArchivePlaybackFragment;
import com.fennoza.androidcommon.fragment.ArchivePlaybackListener;
import com.fennoza.androidcommon.fragment.ArchiveTimelineFragment;
import com.fennoza.androidcommon.fragment.ArchiveTimelineListener;
import com.fennoza.androidcommon.fragment.FilmstripFragment;
import com.fennoza.protocol.domain.ArchiveBookmarkInfo;
import com.fennoza.protocol.domain.EncoderSettingData;
import com.fennoza.protocol.settings.Profile;
import com.fennoza.protocol.xml.CommandResponse;
import com.fennoza.protocol.xml.ReplyResult;
import com.fennoza.protocol.xml.commands.ComponentInfo;
import com.fennoza.protocol.xml.commands.SetEncoderSettings;
import com.fennoza.protocol.xml.data.EncoderData;
import com.fennoza.protocol.xml.data.EncoderSettings;
import com.fennoza.protocol.xml.data.TimeStamp;
import com.fennoza.utils.AspectRatio;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ViewerActivity extends FragmentActivity
	implements MediaScannerConnection.MediaScannerConnectionClient, GestureDetector.OnDoubleTapListener, ArchiveTimelineListener, AddBookmarkListener, ArchivePlaybackListener, ServerInfoSource, SettingsSender, ViewerGestureListener, PasswordUpdateListener, ViewerListener, StreamConfigListener, StreamEventListener, OnCommandListener, ViewerHost, ViewerReadyListener, AlarmListener, AlarmFragmentListener {
	/**
	 * Set through the static setPendingDialog even while no viewer exists; the next onResume shows
	 * the dialog once, but only when both title and message are non-null, and then clears both.
	 */
	private static String pendingMessage = null;
	private static String pendingTitle = null;
	private static boolean pendingFlag = false;

	/**
	 * Found from the layout in onCreate and cleared in onDestroy; handleBackPress, showStreamList
	 * and isAlarmFragmentOpen use it without a null check, so they rely on onCreate having run.
	 */
	AlarmFragment alarmFragment = null;
	/**
	 * Replaced on each onSearchResults from connectionManager.getEncoders(); isEncoderKnown and
	 * findEncoder search it by exact name, and onCreateContextMenu indexes it by map balloon
	 * index, so a search result must have arrived before those run.
	 */
	List encoderList;
	private List encoderGroups;
	private boolean showAlarmBalloon;
	/**
	 * shutdownSession waits on stopLock until this is true and then sets it back to false.
	 */
	boolean threadReady;

	ConnectionManager connectionManager = null;
	ViewerFragment viewerFragment = null;
	ViewerVideoFragment videoFragment = null;
	EnhancedFragment enhancedFragment = null;
	private MapFragment mapFragment = null;
	SCTDecoder decoder = null;

	String serverAddress = null;
	String username = null;
	String password = null;
	private String newPassword = null;
	String streamName = null;
	boolean useEncryption = false;

	boolean mapVisible = false;
	/**
	 * Starts true because onCreate shows the list; onResume reads it to open only the control link
	 * rather than a stream.
	 */
	boolean streamListVisible = true;
	boolean archiveVisible = false;
	StreamListFragment streamListFragment;

	private LifecycleHelper lifecycleHelper = null;

	private PowerManager.WakeLock wakeLock = null;

	NetworkConnectTask connectTask = null;
	public AlertDialog progressDialog = null;

	/**
	 * Registered for connectivity changes in onResume and unregistered in onPause, so the two
	 * calls stay paired.
	 */
	private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(this);

	private MediaScannerConnection mediaScanner = null;
	/**
	 * Holds the one path awaiting a media scan; while it is non-null scanFileForMedia ignores
	 * further paths, and onMediaScannerConnected clears it after scanning.
	 */
	private String pendingScanPath = null;

	ImageSaveListener encoderCallback = null;
	private ImageSaveListener decoderCallback = null;

	/**
	 * Set by onBalloonLongPress just before opening the context menu so onCreateContextMenu builds
	 * the encoder menu instead of map options; that method clears it again.
	 */
	private boolean longPressPending = false;
	private boolean trackingEnabled = false;

	boolean needsRefresh = false;

	private LicenceChecker serviceCallback = null;
	private ServerKeyVerifier secondaryCallback = null;
	private StreamConfigFragment streamConfigFragment = null;
	private DeepSleepConfigFragment deepSleepFragment = null;

	private PasswordUpdateDialog passwordUpdateFragment = null;

	EncoderSettings encoderSettings = null;
	private Profile encoderProfile = null;
	private FilmstripFragment filmstripFragment = null;

	private AdvancedPtzFragment advancedPtzFragment = null;

	static int retryLimitSeconds = 30;

	ArchiveTimelineFragment archiveTimelineFragment = null;
	boolean vptzActive = false;
	boolean previewActive = false;

	/**
	 * eventLock, enhanceResult and eventReady form a handshake for saveSnapshot: it waits on
	 * eventLock until eventReady is true, clears the flag, then returns enhanceResult as the saved
	 * file path.
	 */
	Object eventLock = new Object();
	String enhanceResult = null;
	boolean eventReady = false;

	/**
	 * Guards threadReady for the wait in shutdownSession.
	 */
	Object stopLock = new Object();

	AlertDialog alertDialog;
	/**
	 * Both timers are cancelled together by cancelTimers on video loss, shutdown and pause.
	 */
	CountDownTimer timeoutTimer;
	CountDownTimer secondaryTimer;

	AudioPlayer audioController = null;

	boolean archivePlaying = false;
	/**
	 * Created when archive playback starts and cancelled when it stops.
	 */
	private ArchiveLockKeepAliveTask playbackTask = null;
	int playbackStep;
	boolean archiveSeekPending = false;
	private ArchivePlaybackFragment archivePlaybackFragment = null;
	/**
	 * Archive position in milliseconds; skipBack and skipForward move it by 30000 and bookmarks
	 * use it while playback or a seek is pending.
	 */
	long archivePosition = 0L;
	private AddArchiveBookmarkFragment bookmarkDialogFragment = null;
	/**
	 * Records previewActive when the enhanced view opens.
	 */
	boolean wasPreviewing;

	/**
	 * Marks the archive as active on the viewer, removes any playback control overlay, sets the
	 * timeline's time zone from the encoder before showing it, and brings its view to the front so
	 * it draws over the video.
	 */
	private void showArchiveTimeline() {
		viewerFragment.setArchiveActive(true);

		hideArchivePlaybackFragment();

		archiveTimelineFragment.setTimeZoneId(getServerLink().getEncoderTimezoneID());
		FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
		tr.show(archiveTimelineFragment);
		tr.commit();

		archiveVisible = true;
		archiveTimelineFragment.getView().bringToFront();
	}

	/**
	 * Counterpart of showArchiveTimeline; the timeline fragment is hidden rather than removed so
	 * its views can be shown again later.
	 */
	private void hideArchiveTimeline() {
		viewerFragment.setArchiveActive(false);

		hideArchivePlaybackFragment();

		if (archiveTimelineFragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.hide(archiveTimelineFragment);
			transaction.commit();
		}

		archiveVisible = false;
	}

	@Override
	public void onBackPressed() {
		handleBackPress();
	}

	/**
	 * Back follows a fixed priority and only the first matching case runs: an open stream config
	 * page is popped unless the alarm drawer is out; else an open archive closes; else the alarm
	 * drawer is dismissed; else an enhanced view stops; else a live stream with list and map
	 * hidden is shut down back to the list; else a map opened with no stream returns to the list;
	 * else a map over video closes; otherwise the list is left, any connect task cancelled and the
	 * activity's own back runs.
	 */
	final void handleBackPress() {

		if (streamConfigFragment != null && !alarmFragment.isDrawerShown()) {
			hideStreamConfig();
		} else if (archiveVisible) {
			hideArchive();
		} else if (alarmFragment.isDrawerShown()) {
			alarmFragment.dismissDrawer();
			// With no map and no enhanced view, the video goes back to its default layout after
			// the drawer closes.
			if (!mapVisible && enhancedFragment == null) {
				resetVideoLayout();
			}
		} else if (enhancedFragment != null) {
			stopEnhancedView();
		} else if (!streamListVisible && !mapVisible) {
			// Running archive playback is stopped and its controls removed before the live session
			// is torn down.
			if (archivePlaying) {
				getConnectionManager().getServerLink().stopArchivePlayback();
				viewerFragment.setArchiveActive(false);
				hideArchivePlaybackFragment();
			}
			archiveTimelineFragment.clearViews();
			viewerFragment.setArchiveButtonVisible(false);
			shutdownSession();
			// Releases the wake lock taken in connectToEncoder once the viewer returns to the
			// list.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} else if (mapVisible && streamName == null) {
			hideMapFragment();
			showStreamList();
			connectionManager.refreshEncoders(false);
		} else if (mapVisible) {
			hideMapFragment();
		} else {
			if (connectTask != null) {
				connectTask.cancel(true);
				connectTask = null;
			}
			hideStreamList();
			// The display release is queued on the video GL surface's thread before the activity's
			// own back handling runs.
			ViewerVideoFragment.glSurfaceView.queueEvent(new ReleaseDisplayRunnable(this));
			super.onBackPressed();
		}
	}

	/**
	 * Ends the live stream and returns to the list: timers are cancelled and the decoding thread
	 * given time to stop before the decoder is deactivated and the video and PTZ links closed; the
	 * viewer overlay is then reset, streamName cleared, and the list shown and refreshed.
	 */
	private void shutdownSession() {
		cancelTimers();
		hideControls();

		// Waits at most one period for the decoding thread to report that it has stopped
		synchronized (stopLock) {
			while (!threadReady) {
				try {
					stopLock.wait(1000);
				} catch (final InterruptedException e) {
					continue;
				}
				break;
			}
			// Cleared whether or not the thread reported in time, so the next shutdown waits
			// afresh.
			threadReady = false;
		}

		if (videoFragment != null) {
			connectionManager.getDecoder().deactivate();
		}

		hideAdvancedPtz();

		viewerFragment.hideButtonGroups();

		// Disconnect from the stream
		connectionManager.closeVideoAndPtz();

		viewerFragment.onConnectionRestored();

		viewerFragment.disableControls();
		viewerFragment.hideStatusViews();
		// Map auto zoom is suspended by onVideoStarted and resumed here once no stream plays.
		ConfigHolder.mapView.resumeAutoZoom();

		// A null streamName marks that no stream is open; onDoubleTap and onCreateContextMenu
		// check it.
		streamName = null;
		showStreamList();
		connectionManager.refreshEncoders(false);
	}

	/**
	 * Shrinks the video to half the screen width and height in the top right corner and raises it,
	 * so a map shown behind stays visible.
	 */
	private void positionVideoTopRight() {
		RelativeLayout.LayoutParams lp = videoFragment.getVideoLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoFragment.setCustomLayout(0.5f, 0.5f, lp);
		videoFragment.getView().bringToFront();
	}

	/**
	 * Asks for encoders only when a link exists and its control connection is up, showing a
	 * progress message while the request runs.
	 */
	private void refreshStreamList() {
		if (connectionManager.getServerLink() != null) {
			if (connectionManager.getServerLink().isControlConnected()) {
				viewerFragment.showProgress(StringIds.requesting_streams);

				connectionManager.refreshEncoders(true);
			}
		}
	}

	/**
	 * Walks the stored server list by index, "SERVER-server0", "SERVER-server1" and so on, until
	 * the first missing index; for the entry whose address matches the current server it stores
	 * the server name only when none or an empty one is saved. With entries 0 and 1 present and 2
	 * missing, only 0 and 1 are checked, and a gap in numbering ends the walk.
	 */
	private void saveServerNameIfMissing() {
		final SharedPreferences prefs = getApplicationContext().getSharedPreferences("TVIViewerServerList", 0);
		final SharedPreferences.Editor editor = prefs.edit();
		int i = 0;

		while (prefs.contains("SERVER-server" + i)) {
			final String name = prefs.getString("SERVER-server" + i, null);
			if (name != null) {
				if (connectionManager.getServerLink() != null && name.equals(connectionManager.getServerLink().getServerAddress())) {
					final String storedServerName = prefs.getString("SERVER-servername" + i, null);
					if (storedServerName == null || storedServerName.equals("")) {
						editor.putString("SERVER-servername" + i, connectionManager.getServerLink().getServerName());
						editor.commit();
					}
					break;
				}
			}
			i++;
		}
	}

	/**
	 * Uses the same indexed walk as saveServerNameIfMissing and stops at the first entry whose
	 * address matches the current server.
	 */
	private void savePassword() {
		final SharedPreferences prefs = getApplicationContext().getSharedPreferences("TVIViewerServerList", 0);
		final SharedPreferences.Editor editor = prefs.edit();
		int i = 0;

		while (prefs.contains("SERVER-server" + i)) {
			final String name = prefs.getString("SERVER-server" + i, null);
			if (name != null && name.equals(connectionManager.getServerLink().getServerAddress())) {
				final String storedPassword = prefs.getString("SERVER-pass" + i, null);
				// Only servers that already keep a stored password get it updated
				if (storedPassword != null && !storedPassword.equals("")) {
					editor.putString("SERVER-pass" + i, password);
					editor.commit();
				}
				break;
			}
			i++;
		}
	}

	final void refreshUi() {
		runOnUiThread(new TimeoutDialogRunnable(this));
	}

	private void dismissPasswordDialog() {
		if (passwordUpdateFragment != null) {
			passwordUpdateFragment.dismiss();
			passwordUpdateFragment = null;
		}
	}

	/**
	 * Creates the playback controls only when none are shown, so the field being null is the test
	 * for their absence; the fade transition is set only on API level 11 and above.
	 */
	private void showArchivePlaybackFragment() {
		if (archivePlaybackFragment == null) {
			archivePlaybackFragment = new ArchivePlaybackFragment();

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (Build.VERSION.SDK_INT >= 11) {
				transaction.setTransition(android.R.animator.fade_in);

			}
			transaction.add(ViewerViewIds.viewerfragmentcontainer, archivePlaybackFragment, "archive_playback_fragment");
			transaction.show(archivePlaybackFragment);

			transaction.commit();
			archivePlaybackFragment.setListener((ArchivePlaybackListener)this);
		}
	}

	/**
	 * Removes rather than hides the fragment and clears the field, so the next show creates a
	 * fresh one.
	 */
	private void hideArchivePlaybackFragment() {
		if (archivePlaybackFragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (Build.VERSION.SDK_INT >= 11) {
				transaction.setTransition(android.R.animator.fade_out);
			}
			transaction.remove(archivePlaybackFragment);
			transaction.commit();
			archivePlaybackFragment = null;
		}
	}

	private void dismissBookmarkDialog() {
		if (bookmarkDialogFragment != null) {
			bookmarkDialogFragment.dismiss();
			bookmarkDialogFragment = null;
		}
	}

	/**
	 * Reuses a map fragment already held by the manager under its tag, or creates and adds one.
	 */
	private void showMapFragment() {
		mapVisible = true;

		final FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		mapFragment = (MapFragment)getSupportFragmentManager().findFragmentByTag("map_fragment");
		if (mapFragment == null) {
			mapFragment = new MapFragment();
			// A fresh transaction is begun for the add; the show and commit below apply to it.
			transaction = fragmentManager.beginTransaction();
			transaction.add(ViewerViewIds.viewerfragmentcontainer, mapFragment, "map_fragment");
		}
		transaction.show(mapFragment);
		transaction.commit();

		// Runs the commit now so getView below returns the added view.
		fragmentManager.executePendingTransactions();

		mapFragment.getView().bringToFront();

		ConfigHolder.mapView.setClickable(true);
		// The fixed zoom of 19 set after zoomToFit is the one the map ends with.
		ConfigHolder.mapView.zoomToFit();
		ConfigHolder.mapView.getController().setZoom(19);

	}

	/**
	 * Removes the map and clears mapVisible, then returns the video to its default layout and
	 * raises the viewer overlay above it.
	 */
	private void hideMapFragment() {
		if (mapFragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			transaction.remove(mapFragment);

			transaction.commit();
			fragmentManager.executePendingTransactions();

			mapVisible = false;

			videoFragment.resetLayout();
			viewerFragment.getView().bringToFront();
		}
	}

	/**
	 * Shows the stream list over the live view by hiding the alarm, video and viewer fragments,
	 * adding the list only when it is not already added and asking it to refresh.
	 */
	private void showStreamList() {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		streamListFragment = (StreamListFragment)fragmentManager.findFragmentByTag("stream_list_fragment");
		if (streamListFragment == null) {
			streamListFragment = new StreamListFragment();
		}
		streamListFragment.requestRefresh();

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		if (!streamListFragment.isAdded()) {
			transaction.add(ViewerViewIds.viewerfragmentcontainer, streamListFragment, "stream_list_fragment");
		}

		transaction.hide(alarmFragment);
		transaction.hide(videoFragment);
		transaction.hide(viewerFragment);

		transaction.commit();

		// Runs the commit before the listener is set so the fragment is attached when it starts
		// reporting selections.
		fragmentManager.executePendingTransactions();

		streamListFragment.setSelectionListener((StreamEventListener)this);

		streamListVisible = true;
	}

	/**
	 * streamListVisible is cleared even when no list fragment exists; the alarm drawer stays
	 * hidden until showAlarms shows it.
	 */
	private void hideStreamList() {
		streamListVisible = false;

		if (streamListFragment != null) {
			final FragmentManager fragmentManager = getSupportFragmentManager();

			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(streamListFragment);
			// The video and its overlay were hidden while the list showed.
			transaction.show(videoFragment);
			transaction.show(viewerFragment);
			transaction.commit();
			
			fragmentManager.executePendingTransactions();
			streamListFragment = null;
		}
	}

	/**
	 * Popping the top back stack entry reverses showStreamConfig's transaction, so the fragments
	 * it hid reappear; the virtual PTZ overlay is made visible again afterwards.
	 */
	final void hideStreamConfig() {
		if (streamConfigFragment != null) {
			getSupportFragmentManager().popBackStack(null, 0);
			streamConfigFragment = null;
			VptzOverlay overlay = (VptzOverlay)findViewById(ViewerViewIds.vptz_overlay_view);
			if (overlay != null) {
				overlay.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Pops the back stack entry that showDeepSleep added with its dialog.
	 */
	private void hideDeepSleep() {
		if (deepSleepFragment != null) {
			getSupportFragmentManager().popBackStack(null, 0);
			deepSleepFragment = null;
		}
	}

	/**
	 * encoderCallback goes to connectStream for the live stream; decoderCallback goes to the
	 * separate decoder built for the enhanced view.
	 */
	private void initCallbacks() {
		encoderCallback = new ViewerCallbackAdapter(this);
		decoderCallback = new JpgSaveListener(this);
	}

	void updateStatusOnUi() {
		runOnUiThread(new NetworkWaitStarter(this));
	}

	/**
	 * The teardown is queued on the enhanced GL surface's thread through queueEvent rather than
	 * run on the calling thread.
	 */
	final void stopEnhancedView() {
		if (enhancedFragment != null) {
			EnhancedFragment.glSurfaceView.queueEvent(new ReleaseViewsRunnable(this));
		}
	}

	/**
	 * commitAllowingStateLoss lets the removal go through even after the activity's state has been
	 * saved.
	 */
	final void hideFilmstrip() {
		if (filmstripFragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.remove(filmstripFragment);
			transaction.commitAllowingStateLoss();

			filmstripFragment = null;
		}
	}

	private String getInputPtzProtocol() {
		return getConnectionManager().getServerLink().getInputPTZProtocol();
	}

	/**
	 * The viewer's advanced PTZ indicator is cleared even when no advanced PTZ fragment was shown.
	 */
	private void hideAdvancedPtz() {
		if (advancedPtzFragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(advancedPtzFragment);
			transaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
			advancedPtzFragment = null;
		}

		viewerFragment.setAdvancedPtzVisible(false);
	}

	/**
	 * Shows at most one bookmark dialog; a stale dialog under the same tag is removed first.
	 * encoderSettings must already have been received, since its time zone is passed to the
	 * dialog.
	 */
	private void showAddBookmarkDialog(long position) {
		if (bookmarkDialogFragment == null) {
			FragmentTransaction fragTx = getSupportFragmentManager().beginTransaction();

			final Fragment prev = getSupportFragmentManager().findFragmentByTag("add_archive_bookmark_fragment");
			if (prev != null) {
				fragTx.remove(prev);
			}

			bookmarkDialogFragment = AddArchiveBookmarkFragment.newInstance(position, encoderSettings.timezoneId);
			bookmarkDialogFragment.show(fragTx, "add_archive_bookmark_fragment");
			bookmarkDialogFragment.setListener((AddBookmarkListener)this);
		}
	}

	/**
	 * Shows at most one dialog: while passwordUpdateFragment is set further requests are ignored,
	 * and dismissPasswordDialog clears it; arguments are passed to the dialog in the order
	 * received.
	 */
	private void showPasswordUpdate(String server, int type, boolean hasPassword, boolean hasAlpha, boolean hasUpper) {
		if (passwordUpdateFragment == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			Fragment prev = getSupportFragmentManager().findFragmentByTag("password_update_fragment");
			if (prev != null) {
				transaction.remove(prev);
			}

			passwordUpdateFragment = PasswordUpdateDialog.newInstance(server, type, hasPassword, hasAlpha, hasUpper);
			passwordUpdateFragment.show(transaction, "password_update_fragment");
			passwordUpdateFragment.setCallback((PasswordUpdateListener)this);

		}
	}

	/**
	 * Static so any code can queue a message for the next resumed viewer; onResume shows and
	 * clears it.
	 */
	public static void setPendingDialog(String title, String message) {
		pendingMessage = message;
		pendingTitle = title;
	}

	private void showMessageDialog(String title, String message) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setButton("OK", new DismissClickListener(this));

		alertDialog.show();
	}

	/**
	 * Adds the config page on the back stack so hideStreamConfig's pop restores what it hides: the
	 * stream list when visible, otherwise the alarm, video and viewer fragments, plus any visible
	 * map. It then points the video link at the chosen stream and sends a component info request;
	 * the progress view stays until onEncoderSettings dismisses it.
	 */
	private void showStreamConfig(String streamName) {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		streamConfigFragment = (StreamConfigFragment)fragmentManager.findFragmentByTag("stream_config_fragment");
		if (streamConfigFragment == null) {
			streamConfigFragment = new StreamConfigFragment();
		}

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(ViewerViewIds.viewerfragmentcontainer, streamConfigFragment, "stream_config_fragment");

		if (streamListFragment != null && !streamListFragment.isHidden()) {
			transaction.hide(streamListFragment);
		} else {
			transaction.hide(alarmFragment);
			transaction.hide(videoFragment);
			transaction.hide(viewerFragment);
		}

		if (mapFragment != null && !mapFragment.isHidden()) {
			transaction.hide(mapFragment);
		}

		transaction.addToBackStack("stream_config_fragment");
		transaction.commit();
		fragmentManager.executePendingTransactions();

		streamConfigFragment.setListener((StreamConfigListener)this);
		streamConfigFragment.getView().bringToFront();

		streamConfigFragment.setTitle(streamName);

		// Request the encoder settings for the selected stream
		connectionManager.getServerLink().getVideoLink().streamName = (streamName);
		connectionManager.getServerLink().sendComponentInfo();
		if (streamConfigFragment != null) {
			streamConfigFragment.showGettingSettings();
		}
	}

	/**
	 * The deep sleep dialog is shown with a back stack entry that hideDeepSleep pops; the settings
	 * request is sent for the chosen stream, and onEncoderSettingData forwards the reply while the
	 * dialog is open.
	 */
	private void showDeepSleep(String streamName) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		final Fragment prev = getSupportFragmentManager().findFragmentByTag("deep_sleep_fragment");
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.addToBackStack((String)null);

		deepSleepFragment = DeepSleepConfigFragment.newInstance(streamName);
		deepSleepFragment.show(transaction, "deep_sleep_fragment");
		getSupportFragmentManager().executePendingTransactions();
		deepSleepFragment.setController((SettingsSender)this);

		// Request the encoder settings for the selected stream
		connectionManager.getServerLink().getVideoLink().streamName = (streamName);
		connectionManager.getServerLink().sendGetEncoderSettings();

		if (deepSleepFragment != null) {
			deepSleepFragment.showLoading();
		}
	}

	/**
	 * A null path is ignored, and so is any path while an earlier scan is pending; the connection
	 * callback onMediaScannerConnected does the scan.
	 */
	private void scanFileForMedia(String path) {
		if (path != null) {
			if (pendingScanPath == null) {
				pendingScanPath = path;
				mediaScanner = new MediaScannerConnection(this, this);
				mediaScanner.connect();
			}
		}
	}

	/**
	 * Uses two transactions: the first adds the filmstrip and is executed so its view exists for
	 * new layout params, 84 dp tall at the bottom left, and the second shows it.
	 */
	private void showFilmstrip(boolean autoSnapshot) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		filmstripFragment = (FilmstripFragment)fragmentManager.findFragmentByTag("filmstrip_fragment");
		if (filmstripFragment == null) {
			filmstripFragment = new FilmstripFragment();
			transaction.add(ViewerViewIds.viewerfragmentcontainer, filmstripFragment, "filmstrip_fragment");
		}
		transaction.commit();

		fragmentManager.executePendingTransactions();

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)filmstripFragment.getView().getLayoutParams();
		lp.height = DisplayUtils.dpToPx(this, 84.0F);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		filmstripFragment.getView().setLayoutParams(lp);

		filmstripFragment.setExpanded(autoSnapshot);

		transaction = fragmentManager.beginTransaction();
		transaction.show(filmstripFragment);
		transaction.commit();

		fragmentManager.executePendingTransactions();
	}

	private void configureEncoder(String name) {
		if (isEncoderKnown(name)) {
			showStreamConfig(name);
		} else {
			Toast.makeText(this, StringIds.not_connected_toast, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Places the PTZ panel in the viewer layout between the left and right button groups at the
	 * bottom, then configures its buttons for either the virtual PTZ protocol, which also switches
	 * the link to virtual PTZ, or the encoder's input PTZ protocol, plus the encoder's version
	 * number from parseVersion.
	 */
	private void showAdvancedPtz(boolean useVptz) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		advancedPtzFragment = (AdvancedPtzFragment)fragmentManager.findFragmentByTag("advanced_ptz_fragment");
		if (advancedPtzFragment == null) {
			advancedPtzFragment = new AdvancedPtzFragment();
			transaction.add(ViewerViewIds.viewerfragmentlayout, advancedPtzFragment, "advanced_ptz_fragment");
		}
		transaction.commit();
		fragmentManager.executePendingTransactions();

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)advancedPtzFragment.getView().getLayoutParams();
		lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.addRule(RelativeLayout.RIGHT_OF, ViewerViewIds.leftbuttons);
		lp.addRule(RelativeLayout.LEFT_OF, ViewerViewIds.rightbuttons);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		advancedPtzFragment.getView().setLayoutParams(lp);

		transaction = fragmentManager.beginTransaction();
		transaction.show(advancedPtzFragment);
		transaction.commit();
		fragmentManager.executePendingTransactions();

		advancedPtzFragment.getView().bringToFront();

		advancedPtzFragment.setListener((OnCommandListener)this);
		String protocol;
		if (!useVptz) {
			protocol = getInputPtzProtocol();
		} else {
			protocol = "vptz";
			getConnectionManager().getServerLink().setUsingVptz(true);
		}
		advancedPtzFragment.updateButtons(protocol, parseVersion(getConnectionManager().getServerLink().getEncoderVersion()));

		viewerFragment.setAdvancedPtzVisible(true);
	}

	/**
	 * Exact, case-sensitive name match through compareTo; a null name is never known.
	 */
	private boolean isEncoderKnown(String stream) {
		if (stream != null) {
			Iterator iterator = encoderList.iterator();
			while (iterator.hasNext()) {
				EncoderData data = (EncoderData)iterator.next();
				if (data.name.compareTo(stream) == 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the first encoder with exactly this name, or null when none matches or the name is
	 * null.
	 */
	final EncoderData findEncoder(String stream) {
		if (stream != null) {
			Iterator iterator = encoderList.iterator();
			while (iterator.hasNext()) {
				EncoderData data = (EncoderData)iterator.next();
				if (data.name.compareTo(stream) == 0) {
					return data;
				}
			}
		}

		return null;
	}

	private void openDeepSleepSettings(String stream) {
		showDeepSleep(stream);
	}

	/**
	 * Packs up to three dot-separated parts into one comparable integer: "4.2.1" gives 4*10000 +
	 * 2*100 + 1 = 40201, and "3.5" gives 30500 as the missing part stays 0. Parts past the third
	 * are ignored, and a non-numeric part makes Integer.parseInt throw NumberFormatException.
	 */
	private int parseVersion(String strVersion) {
		String[] strParts = strVersion.split("\\.");
		int[] vals = new int[] { 0, 0, 0 };
		for (int i = 0; i < strParts.length && i < vals.length; ++i) {
			vals[i] = Integer.parseInt(strParts[i]);
		}

		return (vals[0] * 10000) + (vals[1] * 100) + vals[2];
	}

	/**
	 * Auto zoom on the map is suspended while a stream plays; shutdownSession resumes it.
	 */
	@Override
	public void onVideoStarted() {
		viewerFragment.onStreamStarted();

		ConfigHolder.mapView.suspendAutoZoom();

	}

	@Override
	public void onVideoStalled() {
		viewerFragment.onStalled();
	}

	@Override
	public void onVideoNotAvailable() {
		viewerFragment.onVideoNotAvailable();
	}

	/**
	 * The kicked handling is posted to the UI thread instead of run on the calling thread.
	 */
	@Override
	public void onVideoKicked() {
		runOnUiThread(new VideoKickedHandler(this));
	}

	/**
	 * Timers are cancelled before the viewer reports the loss.
	 */
	@Override
	public void onVideoLost() {
		cancelTimers();

		viewerFragment.onVideoLost();
	}

	@Override
	public void onVideoOpenFailed() {
		viewerFragment.onVideoOpenFailed();
	}

	@Override
	public void onPtzConnected() {
		viewerFragment.onPtzConnected();
	}

	@Override
	public void onPtzInUse() {
		viewerFragment.onPtzInUse();
	}

	@Override
	public void onPtzKicked() {
		viewerFragment.onPtzKicked();
	}

	@Override
	public void onPtzLinkLost() {
		viewerFragment.onPtzLost();
	}

	@Override
	public void onPtzOpenFailed() {
		viewerFragment.onPtzOpenFailed();
	}

	@Override
	public void onDecoderKeepingUp() {
		viewerFragment.setHidden(false);
	}

	@Override
	public void onDecoderTooSlow() {
		viewerFragment.onDeviceTooSlow();
	}

	@Override
	public void onEnhanceLinkLost() {
		Log.i("DEC", "EnhanceLinkLost()");

		if (enhancedFragment != null) {
			enhancedFragment.onLost();
		}
	}

	@Override
	public void onEnhanceConnected() {
		Log.i("DEC", "EnhanceConnected()");

		if (enhancedFragment != null) {
			enhancedFragment.onChannelReady();
		}
	}

	@Override
	public void onEnhanceOpenFailed() {
		Log.i("DEC", "EnhanceOpenFailed()");

		if (enhancedFragment != null) {
			enhancedFragment.onOpenFailed();
		}
	}

	@Override
	public void onEnhanceKicked() {
		Log.i("DEC", "enhanceKicked()");

		runOnUiThread(new KickedRunnable(this));
	}

	@Override
	public void onEnhanceInUse() {
		Log.i("DEC", "enhanceInUse()");

		if (enhancedFragment != null) {
			enhancedFragment.onInUse();
		}
	}

	/**
	 * Sets the playing flag, shows the playback controls on the UI thread and starts a keep-alive
	 * task, which onArchivePlaybackStopped cancels.
	 */
	@Override
	public void onArchivePlaybackStarted() {
		archivePlaying = true;

		runOnUiThread(new ShowFragmentRunnable(this));

		playbackTask = new ArchiveLockKeepAliveTask(this);
		playbackTask.execute(new android.content.Context[] { this });
	}

	@Override
	public void onArchivePositionSet() {
		runOnUiThread(new ReshowFragmentRunnable(this));
	}

	/**
	 * Clears the playing flag before the UI refresh is posted, then cancels the keep-alive task if
	 * one runs.
	 */
	@Override
	public void onArchivePlaybackStopped() {
		archivePlaying = false;

		runOnUiThread(new FragmentRefreshRunnable(this));
		
		if (playbackTask != null) {
			playbackTask.cancel(true);
			playbackTask = null;
		}
	}

	@Override
	public void closeStreamConfig() {
		hideStreamConfig();
	}

	/**
	 * Returns null while no connection manager exists, for example after its construction failed
	 * in onCreate.
	 */
	@Override
	public SCTDecoder getDecoder() {
		SCTDecoder decoder = null;
		if (connectionManager != null) {
			decoder = connectionManager.getDecoder();
		}

		return decoder;
	}

	@Override
	public String getStreamUrl() {
		return streamName;
	}

	@Override
	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	@Override
	public boolean isUsingEncryption() {
		return useEncryption;
	}

	/**
	 * Picks the source: the enhanced view's current frame id with the enhance label when it is
	 * open, otherwise the live video at the given position. The calling thread then blocks, so the
	 * code that sets eventReady and notifies eventLock must run on another thread; a non-null path
	 * is also queued for a media scan.
	 */
	@Override
	public String saveSnapshot(final Long encoderPos, final String encoderStartTime) {
		if (enhancedFragment != null) {
			enhancedFragment.setStreamTarget(Long.valueOf(enhancedFragment.getFrameId()), getString(StringIds.enhance));
		} else {
			videoFragment.setStreamTarget(encoderPos, encoderStartTime);
		}

		// Block until the saved file path has been reported
		synchronized (eventLock) {
			while (!eventReady) {
				try {
					eventLock.wait();
				} catch (InterruptedException localInterruptedException) {
				}
			}
			eventReady = false;
		}

		if (enhanceResult != null) {
			scanFileForMedia(enhanceResult);
		}

		return enhanceResult;
	}

	@Override
	public void onAddBookmarkCancelled() {
		dismissBookmarkDialog();
	}

	@Override
	public void onPositionChanged(float weight) {
		showAlarms(weight);
	}

	/**
	 * Resets the video layout and then aligns it by position code: 1 top left, 2 and 6 top right,
	 * 3 top centre, 4 centre, 5 bottom left, 7 bottom centre; any other code adds no alignment.
	 * screenW and screenH are the size fractions passed to setCustomLayout, as in onClose's 1 by
	 * 0.6 at top centre.
	 */
	public void positionOverlay(float screenW, float screenH, int position) {
		videoFragment.resetLayout();

		RelativeLayout.LayoutParams lp = videoFragment.getVideoLayoutParams();

		switch (position) {
			case 1:
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case 2:
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			case 3:
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			case 4:
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				break;
			case 5:
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case 6:
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			case 7:
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				break;
		}

		videoFragment.setCustomLayout(screenW, screenH, lp);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * An expiry time of 0 or less disables the check; otherwise a timestamp later than it posts
	 * the expiry handling to the UI thread.
	 */
	@Override
	public void onTimestamp(final long timestamp) {
		if ((TVIViewerActivity.expiryTime > 0) && (timestamp > TVIViewerActivity.expiryTime)) {
			runOnUiThread(new ExpiryRunnable(this, timestamp));
		}
	}

	@Override
	public void onAddBookmark(long frameTimeMS, String id, String name) {
		getConnectionManager().getServerLink().sendAddArchiveBookmark(frameTimeMS, id, name);
		dismissBookmarkDialog();
	}

	/**
	 * The profile is kept and loaded into the stream config page only while that page is open.
	 */
	@Override
	public void onProfileReceived(Profile profile) {
		encoderProfile = profile;

		if (streamConfigFragment != null) {
			streamConfigFragment.loadConfig(profile, connectionManager.getServerLink().isVersion3OrLater(), connectionManager.getServerLink().getAudioCodecs());
		}
	}

	@Override
	public void deleteBookmark(ArchiveBookmarkInfo info) {
		getConnectionManager().getServerLink().sendDeleteArchiveBookmark(info);
	}

	@Override
	public void onEncoderSettingData(EncoderSettingData data) {
		if (deepSleepFragment != null) {
			deepSleepFragment.onSettingsReceived(data);
		}
	}

	@Override
	public void onResponse(ReplyResult result) {
	}

	/**
	 * A virtual PTZ flag of 1 counts as enabled; the result sets the decoder option and enables
	 * the viewer's PTZ controls.
	 */
	@Override
	public void onComponentInfo(ComponentInfo info) {
		boolean isPtzEnabled = (info.getVirtualPtzFlag() == 1);
		if (connectionManager != null && isPtzEnabled) {
			connectionManager.setDecoderOption(true);
		} else {
			connectionManager.setDecoderOption(false);
		}
		viewerFragment.onComponentInfo(info);
		viewerFragment.setPtzEnabled(isPtzEnabled);
	}

	@Override
	public void sendSettings(SetEncoderSettings settings) {
		connectionManager.getServerLink().sendMessage(settings);
	}

	/**
	 * Valid settings are stored, set the viewer's time zone and sticky mode (mode 1), and trigger
	 * a profile request whose reply arrives at onProfileReceived. With the config page open they
	 * also fill it and set its limits from the encoder version and type. Null settings close an
	 * open config page with an error. The control update is posted in every case.
	 */
	@Override
	public void onEncoderSettings(EncoderSettings settings) {
		if (settings != null) {
			encoderSettings = settings;

			viewerFragment.setTimeZoneId(settings.timezoneId);
			viewerFragment.setSticky(settings.mode == 1);

			connectionManager.getServerLink().requestProfile(settings.profileId);

			if (streamConfigFragment != null) {
				streamConfigFragment.dismissProgress();
				streamConfigFragment.setSettings(settings);
				streamConfigFragment.setStreamId(settings.profileId);

				// Frame rate limits apply from encoder version 3.4.0 and resolution limits from
				// 3.5.0.
				streamConfigFragment.setFrameRateLimited(connectionManager.getServerLink().isVersionAtLeast("3.4.0"));
				streamConfigFragment.setResolutionLimited(connectionManager.getServerLink().isVersionAtLeast("3.5.0"));
				streamConfigFragment.setSingleStream(connectionManager.getServerLink().isMobileEncoder());

				/* special cases for the differences between encoder types */
				streamConfigFragment.setLegacyEncoder(connectionManager.getServerLink().isIP350());
				streamConfigFragment.setAudioOnly(connectionManager.getServerLink().isIP450());

				streamConfigFragment.setControlsHidden(connectionManager.getServerLink().isV6Codec());
				streamConfigFragment.setLowRes(connectionManager.getServerLink().isVatersay());
				streamConfigFragment.setDisplayOnly(connectionManager.getServerLink().isBarra());
			}
		} else if (streamConfigFragment != null) {
			streamConfigFragment.dismissProgress();
			hideStreamConfig();
			viewerFragment.showErrorDialog(StringIds.get_settings_failed);
		}

		runOnUiThread(new UpdateControlsRunnable(this));
	}

	/**
	 * Starts playback at the timestamp when none runs, otherwise moves the running playback; in
	 * both cases the speed is set back to normal, 1.0.
	 */
	@Override
	public void onSeek(TimeStamp timestamp) {
		if (!archivePlaying) {
			connectionManager.getServerLink().startArchivePlayback(timestamp);
		} else {
			connectionManager.getServerLink().setArchivePlaybackPosition(timestamp);
		}
		connectionManager.getServerLink().setArchivePlaybackSpeed(1.0);

		viewerFragment.showMessage(getString(StringIds.archive_state_playing));
	}

	@Override
	public void requestArchiveHours(TimeStamp start, TimeStamp stop) {
		connectionManager.getServerLink().listArchiveHours(start, stop);
	}

	@Override
	public void onCaptureFrameReply(CommandResponse response) {
		if (enhancedFragment != null) {
			enhancedFragment.onCaptureResponse(response);
		}
	}

	/**
	 * Commands are ignored unless the connection has a telemetry stream, and a null command is
	 * ignored; custom and aux commands pass the parameter on, the rest ignore it.
	 */
	@Override
	public void onCommand(PtzCommand command, int parameter) {
		if (getConnectionManager().hasTelemetryStream()) {
			if (command != null) {
				switch (command) {
					case Stop:
						getConnectionManager().getServerLink().ptzStop();
						break;
					case ZoomIn:
						getConnectionManager().getServerLink().zoomIn();
						break;
					case ZoomOut:
						getConnectionManager().getServerLink().zoomOut();
						break;
					case Reset:
						getConnectionManager().getServerLink().vptzReset();
						break;
					case ToggleBacklight:
						getConnectionManager().getServerLink().toggleBacklight();
						break;
					case FocusNear:
						getConnectionManager().getServerLink().focusNear();
						break;
					case FocusFar:
						getConnectionManager().getServerLink().focusFar();
						break;
					case ToggleAutoFocus:
						getConnectionManager().getServerLink().toggleAutoFocus();
						break;
					case OpenIris:
						getConnectionManager().getServerLink().openIris();
						break;
					case CloseIris:
						getConnectionManager().getServerLink().closeIris();
						break;
					case ToggleAutoIris:
						getConnectionManager().getServerLink().toggleAutoIris();
						break;
					case CustomCommand:
						getConnectionManager().getServerLink().customPTZCommand(parameter);
						break;
					case AuxCommand:
						getConnectionManager().getServerLink().auxPTZCommand(parameter);
						break;
					default:

						break;
				}
			}
		}
	}

	/**
	 * Events that are null or have no sensor type are dropped. Alarms that are not sensor alarms
	 * go to the visible list and the alarm drawer and centre the map on their encoder.
	 */
	@Override
	public void onAlarmAdded(AlarmEvent event) {
		Log.d("viewer activity", "alarm event! ");
		if ((event != null) && (event.getSensorType() != null)) {
			// Sensor alarms with no known event type are dropped with no toast. Idle skips the
			// list, panel and map, but still reaches the toast below.
			if (event.getSensorType() == AlarmType.ALARM_ZIMITI_SENSOR) {
				if (event.getZimitiEventType() == null) {
					return;
				} else if (event.getZimitiEventType() != AlarmType2.ZIMITI_IDLE) {
					if ((streamListFragment != null) && (streamListVisible)) {
						streamListFragment.onAlarmAdded(event);
					}

					if (alarmFragment != null) {
						alarmFragment.onAlarmAdded(event);
					}

					ConfigHolder.mapView.updateSensorAlarm(event);
				}
			} else {
				if ((streamListFragment != null) && (streamListVisible)) {
					streamListFragment.onAlarmAdded(event);
				}

				if (alarmFragment != null) {
					alarmFragment.onAlarmAdded(event);
				}

				ConfigHolder.mapView.centerOnEncoder(event.getName());
			}

			runOnUiThread(new AlarmToastRunnable(this, event));
		}
	}

	/**
	 * Connects to the place's encoder and keeps the video small in the top right, since the map
	 * stays showing.
	 */
	@Override
	public void onPlaceSelected(final String name) {
		connectEncoder(name);
		positionVideoTopRight();
	}

	/**
	 * The viewer's connection state is reset before the password dialog opens.
	 */
	@Override
	public void onPasswordUpdateRequired(String reason, int minLength, boolean requiresNonAlpha, boolean requiresNumber, boolean requiresUpper) {
		viewerFragment.onConnectionRestored();
		showPasswordUpdate(reason, minLength, requiresNonAlpha, requiresNumber, requiresUpper);
	}

	@Override
	public void onResourceLocked(String resource, String status) {

	}

	@Override
	public void onAccountError(String serverAddress, String username, String error) {
		if ((error != null) && (!error.equals(""))) {
			runOnUiThread(new AccountErrorRunnable(this, error, username, serverAddress));
		}
	}

	/**
	 * encoderList and encoderGroups come from the connection manager, while the list fragment
	 * receives the lists passed in, titled "server name (address)". An empty encoder list posts
	 * the unavailable notice instead of updating the list.
	 */
	@Override
	public void onSearchResults(String serverName, List videoEncoders, List pendingEncoders, long lastUpdate) {
		encoderList = connectionManager.getEncoders();
		encoderGroups = connectionManager.getPendingEncoders();

		viewerFragment.onConnectionRestored();

		if (encoderList.isEmpty()) {
			runOnUiThread(new StreamsUnavailableRunnable(this));
		} else {
			if (streamListVisible) {
				streamListFragment.setStreams(this, serverAddress, username, serverName + " (" + serverAddress + ")", videoEncoders, pendingEncoders);
			}
			runOnUiThread(new ApplyEncoderDataRunnable(this, lastUpdate));
		}
	}

	@Override
	public void onBookmarksLoaded(List list) {
		if (archiveTimelineFragment != null) {
			archiveTimelineFragment.setBookmarks(list);
		}
	}

	@Override
	public void onAvailableDays(List list, String error) {
		if (archiveTimelineFragment != null) {
			runOnUiThread(new ListUpdateRunnable(this, list));
		}
	}

	@Override
	public void onAvailableHours(Map map, String error) {
		if (archiveTimelineFragment != null) {
			runOnUiThread(new MapUpdateRunnable(this, map));
		}
	}

	@Override
	public void onImageData(byte[] frameData) {}

	@Override
	public void onImageDataSized(byte[] frameData, int frameSize) {
		if (enhancedFragment != null) {
			enhancedFragment.pushFrameData(frameData, frameSize);
		}
	}

	/**
	 * The channel's stream number is kept and the archive label refreshed on the UI thread.
	 */
	@Override
	public void onVideoChannelConnected(int streamNumber) {
		playbackStep = streamNumber;
		updateArchiveLabel();
	}

	/**
	 * When asked to stop playback, playback ends and the "archive_playback" resource is released
	 * on the server before the timeline is cleared and hidden.
	 */
	@Override
	public void onArchiveTimelineClosed(boolean stopPlayback) {
		if (stopPlayback) {
			connectionManager.getServerLink().stopArchivePlayback();
			connectionManager.getServerLink().sendReleaseReource("archive_playback");
		}

		archiveTimelineFragment.clearViews();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(archiveTimelineFragment);
		transaction.commit();

		archiveVisible = false;
		viewerFragment.setArchiveActive(false);
	}

	/**
	 * Null-safe, so it can run before any timer was created.
	 */
	void cancelTimers() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}

		if (secondaryTimer != null) {
			secondaryTimer.cancel();
		}
	}

	void updateArchiveLabel() {
		runOnUiThread(new ScheduleTimeoutRunnable(this));
	}

	/**
	 * Opens the enhanced view: the live video shrinks to 0.4 by 0.25 of the screen at the top
	 * right, live controls are hidden, and a separate decoder is built for the enhanced surface,
	 * with virtual PTZ support from encoder version 4.2.0. A wide source selects the 16:9 aspect
	 * and an expanded filmstrip; the filmstrip must exist before it is set as the enhanced view's
	 * callback. A second call closes the view instead.
	 */
	@Override
	public void toggleEnhancedView() {
		if (enhancedFragment == null) {
			RelativeLayout.LayoutParams lp = videoFragment.getVideoLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			videoFragment.setCustomLayout(0.4f, 0.25f, lp);

			// The preview state is kept so that closing the enhanced view restores fullscreen only
			// when it was set.
			wasPreviewing = previewActive;
			viewerFragment.hideButtonGroups();
			viewerFragment.setOptionsVisible(false);
			viewerFragment.setConfigVisible(false);
			viewerFragment.setPositionUpdates(false);
			viewerFragment.setVptzMode(false);

			boolean vptzIsSupported = connectionManager.getServerLink().isVersionAtLeast("4.2.0");

			decoder = new SCTDecoder(true);
			decoder.setName(serverAddress);
			decoder.setLabel(streamName);

			decoder.init(decoderCallback, false);
			enhancedFragment = new EnhancedFragment(ViewerViewIds.glenhancedsurfaceview, new VideoRenderer(decoder), 0, vptzIsSupported);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(ViewerViewIds.viewerfragmentcontainer, enhancedFragment, "enhanced_fragment");
			transaction.commit();
			viewerFragment.setHiResActive(true);
			fragmentManager.executePendingTransactions();

			if (videoFragment.isWideAspect()) {
				enhancedFragment.setAspectMode(AspectRatio.aspect_16by9_30.ordinal());
			}

			showFilmstrip(videoFragment.isWideAspect());
			enhancedFragment.setCallback(filmstripFragment);
			viewerFragment.getView().bringToFront();
		} else {
			stopEnhancedView();
		}
	}

	public void resetVideoLayout() {
		videoFragment.resetLayout();
	}

	public boolean isAlarmFragmentOpen() {
		return alarmFragment.isDrawerShown();
	}

	@Override
	public void hideControls() {
		if (videoFragment != null) {
			videoFragment.redrawFrame();
		}
	}

	@Override
	public void closeAdvancedPtz() {
		hideAdvancedPtz();
	}

	/**
	 * Day listing is requested only when no playback runs, since running playback keeps its
	 * current timeline contents.
	 */
	public void showArchive() {
		showArchiveTimeline();
		if (!archivePlaying && archiveTimelineFragment != null) {
			getConnectionManager().getServerLink().listArchiveDays();
			archiveTimelineFragment.beginLoading();
		}
	}

	/**
	 * While playback keeps running the archive stays marked active on the viewer even though the
	 * timeline is hidden.
	 */
	public void hideArchive() {
		hideArchiveTimeline();
		if (!archivePlaying && archiveTimelineFragment != null) {
			archiveTimelineFragment.clearViews();
			viewerFragment.setArchiveActive(false);
		} else {
			viewerFragment.setArchiveActive(true);
		}
	}

	@Override
	public void pauseStream() {
		runOnUiThread(new ViewerStartRunnable(this));
	}

	@Override
	public void toggleArchive() {
		if (!archiveVisible) {
			showArchive();
		} else {
			hideArchive();
		}
	}

	/**
	 * Each ready signal during archive playback ensures the controls are shown and restarts their
	 * timer.
	 */
	@Override
	@SuppressLint({ "InlinedApi" })
	public void onReady() {
		if (archivePlaying) {
			if (archivePlaybackFragment == null) {
				showArchivePlaybackFragment();
			}

			if (archivePlaybackFragment != null) {
				archivePlaybackFragment.restartTimer();
			}
		}
	}

	/**
	 * Live video uses the decoder's last frame timestamp; during archive playback or a pending
	 * seek archivePosition is used instead. A position of 0 means none is known and no dialog
	 * opens.
	 */
	@Override
	public void addBookmarkAtCurrentPosition() {
		long encoderPos = connectionManager.getDecoder().getLastTimestamp();
		if (archivePlaying || archiveSeekPending) {
			encoderPos = archivePosition;
		}

		if (encoderPos != 0) {
			showAddBookmarkDialog(encoderPos);
		}
	}

	/**
	 * Speed 0.0 pauses; resumePlayback sets 1.0, rewindPlayback -1.0 and fastForwardPlayback 2.0,
	 * and each refreshes the timeline and shows the matching state message.
	 */
	@Override
	public void pausePlayback() {
		getConnectionManager().getServerLink().setArchivePlaybackSpeed(0.0);
		archiveTimelineFragment.refresh();
		viewerFragment.showMessage(getString(StringIds.archive_state_paused));
	}

	/**
	 * The weight sets how much of the screen the alarm drawer takes; the options menu passes the
	 * full weight over the stream list and the half weight over video.
	 */
	@Override
	public void showAlarms(float weight) {
		if (alarmFragment != null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.show(alarmFragment);
			transaction.commit();

			alarmFragment.setDrawerWeight(weight);
		}
	}

	@Override
	public void onBandwidth(int count) {
		viewerFragment.setPendingValue(count);

		if (enhancedFragment != null) {
			enhancedFragment.setBitrate(count);
		}
	}

	@Override
	public void attachFragment(Fragment fragmentToAttach) {
		runOnUiThread(new RemoveFragmentRunnable(this, fragmentToAttach));
	}

	@Override
	public void onConfigChanged(Profile profile) {
		connectionManager.getServerLink().sendConfigureProfiles(profile);
	}

	@Override
	public void onBookmarkSelected(TimeStamp position) {
		if (archivePlaying) {
			getConnectionManager().getServerLink().setArchivePlaybackPosition(position);
		} else {
			getConnectionManager().getServerLink().startArchivePlayback(position);
		}
	}

	@Override
	public void requestArchiveMinutes(TimeStamp start, TimeStamp end) {
		connectionManager.getServerLink().listArchiveMinutes(start, end);
	}

	@Override
	public void onEnhanceFrameError(CommandResponse response) {
		if (enhancedFragment != null) {
			enhancedFragment.onEnhanceError(response);
		}
	}

	/**
	 * Sensor alarms also clear their range on the map, looked up by name and node id.
	 */
	@Override
	public void onAlarmRemoved(AlarmEvent event) {
		if ((streamListFragment != null) && (streamListVisible)) {
			streamListFragment.onAlarmRemoved(event);
		}

		if (alarmFragment != null) {
			alarmFragment.onAlarmRemoved(event);
		}

		if (event.getSensorType() == AlarmType.ALARM_ZIMITI_SENSOR) {
			ConfigHolder.mapView.clearSensorRange(event.getName(), event.getNodeId());
		}
	}

	/**
	 * The new password is held in newPassword until onControlConnected, where it replaces password
	 * and is written to the stored server list.
	 */
	@Override
	public void onPasswordSubmitted(String enteredPassword) {
		newPassword = enteredPassword;
		connectionManager.getServerLink().authUpdatePassword(username, password, newPassword);
		dismissPasswordDialog();
	}

	@Override
	public void onPasswordCancelled() {
		dismissPasswordDialog();
	}

	@Override
	public void onResourceReleased(String resource, String status) {}

	@Override
	public void onAvailableMinutes(Map map, String error) {
		if (archiveTimelineFragment != null) {
			runOnUiThread(new MapSetRunnable(this, map));
		}
	}

	@Override
	public void onInputPtzChanged(boolean ptzEnabled) {
		viewerFragment.setPtzAllowed(ptzEnabled);

		// When PTZ is turned off and the pan buttons are not showing, the overlay is hidden.
		if (!ptzEnabled) {
			if (!viewerFragment.isPanButtonsVisible()) {
				// This is called on the link's thread; the views change on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						viewerFragment.setOverlayVisible(false);
					}
				});
			}
		}

	}

	@Override
	public void resumePlayback() {
		getConnectionManager().getServerLink().setArchivePlaybackSpeed(1.0);
		archiveTimelineFragment.refresh();
		viewerFragment.showMessage(getString(StringIds.archive_state_playing));
	}

	protected void showToastForCode(int errorCode) {
		runOnUiThread(new ErrorDialogTask(this, errorCode));
	}

	@Override
	public void onStoreFrameReply(CommandResponse response) {
		if (enhancedFragment != null) {
			enhancedFragment.onStoreResponse(response);
		}
	}

	/**
	 * Leaves the list if it shows, connects to the alarm's stream and fits the video to the map
	 * state: top right when the map shows, default layout otherwise.
	 */
	@Override
	public void onAlarmSelected(AlarmEvent alarm) {
		if (streamListVisible) {
			hideStreamList();
		}

		setStreamAndConnect(alarm.getName());

		if (mapVisible) {
			positionVideoTopRight();
		} else {
			resetVideoLayout();
		}
	}

	@Override
	public void onArchiveError(String message) {
		runOnUiThread(new ErrorDialogRunnable(this, message));
	}

	@Override
	public void onMuteChanged(boolean mute) {
		runOnUiThread(new SetFlagRunnable(this, !mute));
	}

	@Override
	public void rewindPlayback() {
		getConnectionManager().getServerLink().setArchivePlaybackSpeed(-1.0);
		archiveTimelineFragment.refresh();
		viewerFragment.showMessage(getString(StringIds.archive_state_rewinding));
	}

	@Override
	public void onReleaseEnhanceReply(CommandResponse response) {
		if (enhancedFragment != null) {
			enhancedFragment.onReleaseResponse(response);
		}
	}

	/**
	 * Connects to the event's stream with the video in its default layout and closes the map if it
	 * is open.
	 */
	@Override
	public void onAlarmDeleted(AlarmEvent event) {
		if (streamListVisible) {
			hideStreamList();
		}

		setStreamAndConnect(event.getName());

		resetVideoLayout();

		if (mapVisible) {
			hideMapFragment();
		}
	}

	/**
	 * The wake lock keeps the device awake while a stream is watched; back to the list and onPause
	 * release it.
	 */
	@Override
	public void connectToEncoder(String name) {
		connectEncoder(name);

		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	@Override
	public void onStreamConfigSaved(boolean saved) {
		if (streamConfigFragment != null) {
			streamConfigFragment.onConfigResult(saved);
			runOnUiThread(new SetFlagRunnable(this, saved));
		}
	}

	@Override
	public void fastForwardPlayback() {
		getConnectionManager().getServerLink().setArchivePlaybackSpeed(2.0);
		archiveTimelineFragment.refresh();
		viewerFragment.showMessage(getString(StringIds.archive_state_fast_forwarding));
	}

	/**
	 * The viewer fragment sees every touch before normal dispatch, whatever view the touch hits.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		viewerFragment.onTouchInput(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Shows the map if needed, connects to the alarm's stream with the video in the top right, and
	 * centres the map on it when balloons are enabled.
	 */
	@Override
	public void onAlarmAction(AlarmEvent alarm) {
		if (streamListVisible) {
			hideStreamList();
		}

		if (!mapVisible) {
			showMapFragment();
		}

		setStreamAndConnect(alarm.getName());

		positionVideoTopRight();

		if (showAlarmBalloon) {
			ConfigHolder.mapView.centerOnEncoder(alarm.getName());
		}
	}

	@Override
	public void configureStream(String name) {
		configureEncoder(name);
	}

	@Override
	public void onDeepSleepSaved(boolean saved) {
		if (deepSleepFragment != null) {
			deepSleepFragment.onApplyComplete(saved);
			hideDeepSleep();
		}
	}

	/**
	 * Moves playback 30 seconds back from archivePosition: a position of 100000 ms seeks to 70000
	 * ms. skipForward adds the same 30000 ms.
	 */
	@Override
	public void skipBack() {
		long positionMs = archivePosition - 30000L;
		TimeStamp position = new TimeStamp(positionMs);
		getConnectionManager().getServerLink().setArchivePlaybackPosition(position);
		archiveTimelineFragment.refresh();
		viewerFragment.showMessage(getString(StringIds.archive_state_playing));
	}

	@Override
	public void configureDeepSleep(String name) {
		openDeepSleepSettings(name);
	}

	@Override
	public void onMultipleInputsChanged(boolean multipleInputs) {
		vptzActive = multipleInputs;
		viewerFragment.setVptzMode(multipleInputs);
	}

	@Override
	public void skipForward() {
		long positionMs = archivePosition + 30000L;
		TimeStamp position = new TimeStamp(positionMs);
		getConnectionManager().getServerLink().setArchivePlaybackPosition(position);
		archiveTimelineFragment.refresh();
		viewerFragment.showMessage(getString(StringIds.archive_state_playing));
	}

	/**
	 * Marks the decoder active again, since shutdownSession deactivated it, and opens the stream
	 * with the stored credentials and encoderCallback.
	 */
	public void setStreamAndConnect(String stream) {
		viewerFragment.disableControls();
		ConfigHolder.mapView.clearPreviousLocation();

		streamName = stream;

		SCTDecoder decoder = connectionManager.getDecoder();
		if (decoder != null) {
			decoder.active = true;
		}

		connectionManager.connectStream(serverAddress, username, password, streamName, useEncryption, encoderCallback);
	}

	/**
	 * Only previewActive follows the virtual PTZ flag; the viewer's mode is set from vptzActive.
	 */
	@Override
	public void onVirtualPtzChanged(boolean virtualPtz) {
		previewActive = virtualPtz;
		// The Input button follows the encoder's enabled inputs (onMultipleInputsChanged).
		viewerFragment.setVptzMode(vptzActive);
	}

	@Override
	public void closePlaybackControls() {
		hideArchivePlaybackFragment();
	}

	/**
	 * A known stream is added to the recent server list before connecting and the list is closed;
	 * an unknown one only shows a toast.
	 */
	public void connectEncoder(String stream) {
		if (isEncoderKnown(stream)) {
			new ServerMruList(this).addServer(serverAddress, stream, username, password, useEncryption);

			setStreamAndConnect(stream);

			hideStreamList();
		} else {
			Toast.makeText(this, StringIds.not_connected_toast, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAudioEnabledChanged(boolean audioEnabled) {
		if (viewerFragment != null) {
			runOnUiThread(new SetFlagRunnable(this, audioEnabled));
		}
	}

	@Override
	public void requestBookmarks() {
		getConnectionManager().getServerLink().sendGetArchiveBookmarks();
	}

	/**
	 * Shows the map if hidden, moves the video to the top right and centres the map at zoom 19 on
	 * the encoder, then posts a redraw.
	 */
	@Override
	public void showEncoderOnMap(String label) {
		if (!mapVisible) {
			showMapFragment();
		}

		positionVideoTopRight();
		ConfigHolder.mapView.centerOnEncoder(label);
		ConfigHolder.mapView.getController().setZoom(19);
		ConfigHolder.mapView.postInvalidate();
	}

	public void setPtzAvailable(boolean active) {
		viewerFragment.setPtzEnabled(active);
	}

	/**
	 * Outside the enhanced view the video is placed top centre at full width and 0.6 of the
	 * height.
	 */
	@Override
	public void onClose() {
		if (enhancedFragment == null) {
			positionOverlay(1f, 0.6f, 3);
		}
	}

	@Override
	public void onStreamConfigRequested(String stream) {
		configureEncoder(stream);
	}

	@Override
	public void setAudioPlaying(boolean playing) {
		if (audioController != null) {
			if (playing) {
				audioController.resume();
			} else {
				audioController.pause();
			}
		}
	}

	@Override
	public ServerLink getServerLink() {
		ServerLink serverInfo = null;
		if (connectionManager != null) {
			serverInfo = connectionManager.getServerLink();
		}

		return serverInfo;
	}

	@Override
	public void openAdvancedPtz(boolean useVptz) {
		showAdvancedPtz(useVptz);
	}

	@Override
	public void cancelEdit() {
		hideDeepSleep();
	}

	/**
	 * The link switches mode first; an open advanced PTZ panel is then reset on the UI thread.
	 */
	@Override
	public void setVptzEnabled(boolean enabled) {
		ConnectionManager settings = getConnectionManager();
		if (settings != null) {
			settings.getServerLink().setUsingVptz(enabled);
		}

		if (advancedPtzFragment != null && advancedPtzFragment.isVisible()) {
			runOnUiThread(new ResetRunnable(this, enabled));
		}
	}

	@Override
	public void onBalloonLongPress() {
		longPressPending = true;
		openContextMenu(ConfigHolder.mapView);
	}

	@Override
	public void onSensorBalloonLongPress() {
		Log.i("DEC", "Long press on sensor balloon");

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.show(alarmFragment);
		transaction.commit();

		alarmFragment.setDrawerWeight(AlarmFragment.halfWeight);
	}

	public void onFinishRequested() {
		finish();
	}

	/**
	 * Result codes 902, 903 and TVIViewerActivity.requestCodeSecond are handed back to the caller
	 * and finish this activity; 902 and 903 are the codes given to ServerKeyVerifier and
	 * LicenceChecker in onCreate. Other codes are ignored here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 902) {
			setResult(902);
			finish();
		} else if (resultCode == 903) {
			setResult(903);
			finish();
		} else if (resultCode == TVIViewerActivity.requestCodeSecond) {
			setResult(TVIViewerActivity.requestCodeSecond);
			finish();
		}

	}

	/**
	 * Only items in this screen's group are handled here: 0 to 2 act on the last tapped encoder,
	 * 1000 toggles satellite view, 1001 toggles tracking, and 1002 and 1003 share or open the
	 * location. Unknown ids in the group go to super, and items from other groups return false.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean selected = false;

		if (item.getGroupId() == ScreenType.VIEWER_ACTIVITY.ordinal()) {
			switch (item.getItemId()) {
				case 0:
					connectToEncoder(ConfigHolder.mapView.getLastTappedEncoderName());
					selected = true;
					break;
				case 1:
					configureStream(ConfigHolder.mapView.getLastTappedEncoderName());
					selected = true;
					break;
				case 2:
					configureDeepSleep(ConfigHolder.mapView.getLastTappedEncoderName());
					selected = true;
					break;
				case 1000:
					if (ConfigHolder.mapView.isSatellite()) {
						ConfigHolder.mapView.setSatellite(false);
					} else {
						ConfigHolder.mapView.setSatellite(true);
					}

					ConfigHolder.mapView.invalidate();
					selected = true;
					break;
				case 1001:
					if (!trackingEnabled) {
						trackingEnabled = true;
						ConfigHolder.mapView.setTrackingEnabled(true);
					} else {
						trackingEnabled = false;
						ConfigHolder.mapView.setTrackingEnabled(false);
					}
					selected = true;
					break;
				case 1002:
					ConfigHolder.mapView.shareLocation();
					selected = true;
					break;
				case 1003:
					ConfigHolder.mapView.openMapsApp();
					selected = true;
					break;
				default:
					return super.onContextItemSelected(item);
			}
		}
		return selected;
	}

	/**
	 * Reads server, credentials and stream from the intent, builds callbacks and the connection
	 * manager, then inflates the layout, wires the fixed fragments, starts on the stream list and
	 * sets up the shared map view and audio player.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lifecycleHelper = new LifecycleHelper(this);
		lifecycleHelper.attach();

		Log.i("DEC", "### ViewerActivity.onCreate " + this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			serverAddress = extras.getString("server_addr");
			username = extras.getString("username");
			password = extras.getString("password");
			streamName = extras.getString("video_stream");

			// Encryption from the intent is honoured only when the application enables it.
			if (ViewerApplication.encryptionEnabled) {
				useEncryption = extras.getBoolean("use_encryption");
			} else {
				useEncryption = false;
			}
		}

		// Initialise the listeners for over the air messages and stream image buffers
		initCallbacks();

		final PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(10, "com.fennoza.ViewerActivity");

		if (ViewerApplication.encryptionEnabled) {
			secondaryCallback = new ServerKeyVerifier(this, this, 902);
		}
		serviceCallback = new LicenceChecker(this, 903);

		// If the native library fails to load or the package lookup fails, connectionManager stays
		// null; onResume and onPause check for that.
		try {
			final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			connectionManager = new ConnectionManager(this, secondaryCallback, serviceCallback, getString(StringIds.app_name), pInfo.versionName);
		} catch (final UnsatisfiedLinkError e) {
			runOnUiThread(new LibraryLoadFailedRunnable(this));
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		setContentView(ViewerLayoutIds.viewer_main);

		viewerFragment = (ViewerFragment)getSupportFragmentManager().findFragmentById(ViewerViewIds.viewerfragment);
		if (SCTDecoder.isSimdSupported()) {
			viewerFragment.setHiResEnabled(true);
		} else {
			viewerFragment.setHiResEnabled(false);
		}

		videoFragment = (ViewerVideoFragment)getSupportFragmentManager().findFragmentById(ViewerViewIds.viewervideofragment);
		videoFragment.setClickListener((ViewerReadyListener)this);

		alarmFragment = (AlarmFragment)getSupportFragmentManager().findFragmentById(ViewerViewIds.alarmfragment);
		alarmFragment.setListener((AlarmFragmentListener)this);

		archiveTimelineFragment = (ArchiveTimelineFragment)getSupportFragmentManager().findFragmentById(ViewerViewIds.archivetimelinefragment);
		archiveTimelineFragment.setCallbacks((ArchiveTimelineListener)this);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(archiveTimelineFragment);
		transaction.commit();

		showStreamList();

		final ViewerGLSurfaceView pmcView = (ViewerGLSurfaceView)findViewById(ViewerViewIds.glsurfaceview);
		Log.i("PMC", "surfaceview test was " + pmcView);

		// The map view is static and reused across viewer instances; onDestroy clears it so the
		// next onCreate builds a new one.
		if (ConfigHolder.mapView == null) {
			ConfigHolder.mapView = new EncoderMapView(this, "YOUR_MAPS_API_KEY");
		}

		registerForContextMenu(ConfigHolder.mapView);
			
		ConfigHolder.mapView.initOverlays();
		ConfigHolder.mapView.setListener(this);
		ConfigHolder.mapView.setSatellite(true);

		// setVolumeControlStream uses the same stream type as the player, so the volume keys
		// adjust the viewer's audio.
		audioController = new AudioPlayer(this);
		audioController.setStreamType(3);
		audioController.start();

		setVolumeControlStream(3);
	}

	/**
	 * After a balloon long press the menu offers connect, configure and deep sleep, titled with
	 * the open stream or else the encoder at the tapped balloon's index in encoderList; a negative
	 * index adds nothing. Otherwise it offers map options, with tracking, share and open in maps
	 * only while a stream is open.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (longPressPending) {
			longPressPending = false;

			int lastTappedEncoder = ConfigHolder.mapView.getLastTappedBalloonIndex();
			if (lastTappedEncoder >= 0) {
				String title = (streamName == null) ? ((EncoderData)encoderList.get(ConfigHolder.mapView.getLastTappedBalloonIndex())).name : streamName;

				menu.setHeaderTitle(title);
				menu.add(ScreenType.VIEWER_ACTIVITY.ordinal(), 0, 0, StringIds.connect);
				menu.add(ScreenType.VIEWER_ACTIVITY.ordinal(), 1, 0, StringIds.configure);
				menu.add(ScreenType.VIEWER_ACTIVITY.ordinal(), 2, 0, StringIds.configure_deep_sleep);
			}
		} else {
			menu.setHeaderTitle("Map Options");
			AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;

			if (ConfigHolder.mapView.isSatellite()) {
				menu.add(ScreenType.VIEWER_ACTIVITY.ordinal(), 1000, 0, StringIds.map_toggle_view_normal);
			} else {
				menu.add(ScreenType.VIEWER_ACTIVITY.ordinal(), 1000, 0, StringIds.map_toggle_view_satellite);
			}

			if (streamName != null) {
				if (trackingEnabled) {
					menu.add(ScreenType.VIEWER_ACTIVITY.ordinal(), 1001, 0, StringIds.map_toggle_track_off);
				} else {
					menu.add(ScreenType.VIEWER_ACTIVITY.ordinal(), 1001, 0, StringIds.map_toggle_track_on);
				}

				menu.add(ScreenType.VIEWER_ACTIVITY.ordinal(), 1002, 0, StringIds.map_share);
				menu.add(ScreenType.VIEWER_ACTIVITY.ordinal(), 1003, 0, StringIds.map_open_in_maps);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ViewerMenuIds.viewermenu, menu);

		return true;
	}

	/**
	 * The shared decoder is released and cleared before references to the connection manager, map
	 * view and fragments are dropped.
	 */
	@Override
	protected void onDestroy() {
		if (ConnectionManager.decoder != null) {
			ConnectionManager.decoder.release();
			ConnectionManager.decoder = null;
		}

		connectionManager = null;

		secondaryCallback = null;
		serviceCallback = null;

		ConfigHolder.mapView = null;

		viewerFragment = null;
		videoFragment = null;
		alarmFragment = null;

		super.onDestroy();

		Log.i("DEC", "### ViewerActivity.onDestroy " + (isFinishing() ? "FINISHING " : " ") + this);
	}

	/**
	 * A double tap inside the video bounds, edges included, closes the map while a stream is open;
	 * outside them, with the map showing, it recentres on the stream at zoom 19. The event is
	 * never consumed.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		int x = (int)e.getX();
		int y = (int)e.getY();

		int left = videoFragment.getVideoLeft();
		int right = videoFragment.getVideoRight();
		int top = videoFragment.getVideoTop();
		int bottom = videoFragment.getVideoBottom();

		// A double tap on the video closes the map, elsewhere it recentres the map on the stream
		if ((x >= left) && (x <= right) && (y >= top) && (y <= bottom) && (streamName != null)) {
			if (mapVisible) {
				hideMapFragment();
			}
		} else if (mapVisible && streamName != null) {
			ConfigHolder.mapView.centerOnEncoder(streamName);
			ConfigHolder.mapView.getController().setZoom(19);
		}

		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		boolean res = false;

		return res;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		openContextMenu(ConfigHolder.mapView);
	}

	/**
	 * Scans the pending path, clears it so the next path can be queued, and disconnects straight
	 * away.
	 */
	@Override
	public void onMediaScannerConnected() {
		mediaScanner.scanFile(this.pendingScanPath, null);
		pendingScanPath = null;

		mediaScanner.disconnect();
	}

	/**
	 * Drag, grow and two-point modes act only while the enhanced view is open but are still
	 * reported as handled. The alarms item opens the drawer, top centre video unless the map
	 * shows, full weight over the list and half over video; if the drawer is already open it goes
	 * through back handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = false;
		int itemId = item.getItemId();
		if (itemId == ViewerViewIds.just_drag) {
			if (enhancedFragment != null) {
				((EnhanceOverlayView)findViewById(ViewerViewIds.enhanced_overlay)).enableDragMode();
			}
			selected = true;
		} else if (itemId == ViewerViewIds.grow) {
			if (enhancedFragment != null) {
				((EnhanceOverlayView)findViewById(ViewerViewIds.enhanced_overlay)).enableGrowMode();
			}
			selected = true;
		} else if (itemId == ViewerViewIds.twopoint) {
			if (enhancedFragment != null) {
				((EnhanceOverlayView)findViewById(ViewerViewIds.enhanced_overlay)).enableTwoPointMode();
			}
			selected = true;
		} else if (itemId == ViewerViewIds.menu_main_alarms) {
			if (alarmFragment != null) {
				if (!alarmFragment.isDrawerShown()) {
					if (!mapVisible) {
						positionOverlay(1f, 0.6f, 3);
					}

					if (streamListVisible) {
						showAlarms(AlarmFragment.fullWeight);
					} else {
						showAlarms(AlarmFragment.halfWeight);
					}
				} else {
					onBackPressed();
				}
				selected = true;
			}
		} else {
			selected = super.onOptionsItemSelected(item);
		}

		return selected;
	}

	/**
	 * Everything started for the session is stopped here: timers, enhanced view, connect task,
	 * progress dialog, connection, wake lock, connectivity receiver, map encoders and alarm
	 * listener. A paused player is resumed before it is stopped.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		cancelTimers();
		stopEnhancedView();

		if (connectTask != null) {
			connectTask.cancel(true);
			connectTask = null;
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (connectionManager != null) {
			connectionManager.disconnect();
			connectionManager.stopAll();
			connectionManager.destroy();
		}

		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}

		unregisterReceiver(connectivityReceiver);

		ConfigHolder.mapView.clearEncoders();

		AlarmManager.getInstance().removeListener(this);

		if (audioController != null) {
			if (audioController.isPaused()) {
				audioController.resume();
			}

			audioController.stop();
		}
	}

	/**
	 * The menu is rebuilt on each opening, choosing the enhanced selection menu while the enhanced
	 * view is open.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		if (enhancedFragment != null) {
			inflater.inflate(ViewerMenuIds.enhanceselectmenu, menu);
		} else {
			inflater.inflate(ViewerMenuIds.viewermenu, menu);
		}

		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("DEC", "### ViewerActivity.onRestart " + this);
	}

	/**
	 * Reconnects to match the visible screen: with the stream list showing only the control link
	 * opens; otherwise the stream reopens and, if the enhanced view is open, enhancement restarts.
	 * Audio restarts but is paused again when the viewer's volume is off.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Log.i("DEC", "### ViewerActivity.onResume " + this);

		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver, filter);

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (audioController != null) {
			audioController.start();
			if (!viewerFragment.isVolumeOn()) {
				audioController.pause();
			}
		}

		if ((streamListVisible) && (connectionManager != null)) {
			connectionManager.connectControl(serverAddress, username, password, useEncryption);
		} else if (connectionManager != null) {
			connectionManager.connectStream(serverAddress, username, password, streamName, useEncryption, encoderCallback);
			if (enhancedFragment != null) {
				connectionManager.startEnhance();
			}
		}

		if ((pendingMessage != null) && (pendingTitle != null)) {
			showMessageDialog(pendingTitle, pendingMessage);
			pendingMessage = null;
			pendingTitle = null;
		}
		
		// With the map showing, the refresh flag is set for later use.
		if (mapVisible) {
			needsRefresh = true;
		}
		
		AlarmManager.getInstance().addListener(this);
	}

	/**
	 * Saves nothing, and because super is not called the fragment manager's state is not written
	 * to the bundle either.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {}

	@Override
	public void onScanCompleted(String path, Uri uri) {}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("DEC", "### ViewerActivity.onStart " + this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("DEC", "### ViewerActivity.onStop " + (isFinishing() ? "FINISHING " : " ") + this);
	}

	/**
	 * Progress is shown only when no connect task or progress dialog is active; while one is, the
	 * control timeout is cancelled instead.
	 */
	@Override
	public void onConnectionPending() {
		if (connectTask == null && progressDialog == null) {
			if (viewerFragment != null) {
				viewerFragment.showProgress(StringIds.connecting_server);
			}
		} else if (connectionManager != null) {
			connectionManager.cancelControlTimeout();
		}
	}

	@Override
	public void onControlHandshaking() {}

	/**
	 * Once the control link is up, streams are requested and the server name is stored if missing.
	 */
	@Override
	public void onControlConnected() {
		refreshStreamList();
		saveServerNameIfMissing();

		// A password changed during this session is stored once the server accepts it
		if (newPassword != null) {
			password = newPassword;
			newPassword = null;
			savePassword();
		}
	}

	@Override
	public void onSeek() {
		updateStatusOnUi();
	}

	@Override
	public void onControlConnectFailed() {
		updateStatusOnUi();
	}

	@Override
	public void onAuthFailed() {
		runOnUiThread(new AuthFailedTask(viewerFragment));
	}

	@Override
	public void onSaNegotiationFailed() {}

	@Override
	public void onResolveFailed() {
		viewerFragment.showProgress(StringIds.resolve_failed);
	}

	@Override
	public void onPresetSaved(boolean saved) {
		viewerFragment.showPresetResult(saved);
	}

	/**
	 * With no connect task or dialog active the status is updated and a refresh flagged; otherwise
	 * the player refresh is posted to the UI thread.
	 */
	@Override
	public void onControlLinkLost() {
		if (connectTask == null && progressDialog == null) {
			updateStatusOnUi();
			needsRefresh = true;
		} else {
			runOnUiThread(new PlayerRefreshTask(this));
		}
	}

	@Override
	public void onOpeningVideo() {
		onRequestingVideo();
	}

	/**
	 * The layout refresh is skipped while the stream config page is open, but the viewer still
	 * reports that video is opening.
	 */
	@Override
	public void onRequestingVideo() {
		if (streamConfigFragment == null) {
			runOnUiThread(new RefreshLayoutRunnable(this));
		}

		viewerFragment.onOpeningVideo();
	}

	@Override
	public void onRepairingVideo() {
		viewerFragment.onRepairingVideo();
	}
}
