/*
 * ConnectionManager sits between a ServerLink and a ViewerListener. It forwards most link
 * callbacks to the listener, some only while a telemetry or enhance stream name is held, and it
 * keeps name-sorted lists of connected and pending video encoders. connectStream or connectControl
 * create or reuse the link. On control connect, onControlConnected registers interest and requests
 * again whichever video, telemetry and enhance streams are named. Search results are adopted only
 * while no stream is current, and later publish, update_publish and unpublish replies move
 * encoders between the two lists. Image bytes go to one static decoder shared by all instances,
 * which also drives periodic decoder-speed reports.
 */
package com.fennoza.viewerbase;

import android.os.SystemClock;
import android.util.Log;

import com.fennoza.androidcommon.LicenceCallback;
import com.fennoza.protocol.crypto.KeyVerifier;
import com.fennoza.protocol.domain.EncoderSettingData;
import com.fennoza.protocol.settings.Profile;
import com.fennoza.protocol.xml.CommandMessage;
import com.fennoza.protocol.xml.CommandResponse;
import com.fennoza.protocol.xml.ReplyResult;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.commands.ComponentInfo;
import com.fennoza.protocol.xml.commands.Publish;
import com.fennoza.protocol.xml.commands.RegisterInterest;
import com.fennoza.protocol.xml.commands.SystemEvent;
import com.fennoza.protocol.xml.commands.SystemEventType;
import com.fennoza.protocol.xml.commands.Unpublish;
import com.fennoza.protocol.xml.data.DataChannelData;
import com.fennoza.protocol.xml.data.EncoderData;
import com.fennoza.protocol.xml.data.EncoderSettings;
import com.fennoza.protocol.xml.data.StreamData;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConnectionManager implements ViewerListener, XmlMessageListener {
	/**
	 * Static, so the first constructor creates it and every later instance reuses it.
	 * connectStream rebinds its callback to the caller's ImageSaveListener.
	 */
	protected static SCTDecoder decoder;
	static int DEFAULT_PRIORITY = 3;
	static int DEFAULT_RETRY = 2;
	protected ServerLink serverLink = null;
	protected ViewerListener listener = null;
	protected ImageSaveListener viewListener = null;
	private KeyVerifier settings = null;
	private LicenceCallback appContext = null;
	/**
	 * A non-null value means a video stream is wanted. It stops onSearchResults from adopting new
	 * lists, and it is the base for the "-telemetry" and "-hires" names.
	 */
	protected String currentStreamName = null;
	/**
	 * Non-null while telemetry is requested. It gates the PTZ callbacks, and onControlConnected
	 * requests it again on every control connect.
	 */
	protected String ptzStreamName = null;
	/**
	 * Non-null while enhance is requested. It gates the enhance, capture, store and sized-image
	 * callbacks, and it is requested again on every control connect.
	 */
	protected String enhanceStreamName = null;
	/**
	 * Holds SystemClock.elapsedRealtime milliseconds of the last decoder stats report, and starts
	 * at 0.
	 */
	private long lastStatsTime = 0;
	private StreamData currentStream = null;
	private Boolean archiveAvailable = false;
	private Boolean enhanceAvailable = false;
	private boolean hiResAvailable = false;
	/**
	 * Connected encoders, kept in order by insertSorted. It stays null until onSearchResults
	 * adopts a list, and onResponse ignores every reply until both lists exist.
	 */
	List videoEncoders = null;
	/**
	 * Encoders known but not publishing video. unpublish moves entries here and publish moves them
	 * back to videoEncoders.
	 */
	List pendingEncoders = null;
	/**
	 * Set true by connectControl and false by connectStream. It decides whether onControlConnected
	 * requests any streams.
	 */
	private boolean controlOnly = false;
	private String clientId = null;
	private String clientName = null;

	public ConnectionManager(ViewerListener listener, KeyVerifier settings, LicenceCallback appContext, String clientId, String clientName) {
		this.listener = listener;
		this.clientId = clientId;
		this.clientName = clientName;
		try {
			// Only the first successful construction creates the decoder. Later instances share
			// it.
			if (decoder == null)
				decoder = new SCTDecoder(false);
		} catch (UnsatisfiedLinkError e) {
			// The rethrow still fails construction, and decoder stays null because the assignment
			// never ran, so a later construction tries again.
			throw new UnsatisfiedLinkError();
		}
		serverLink = null;
		this.settings = settings;
		this.appContext = appContext;
	}

	/**
	 * A bandwidth of -200 leaves the stored value alone. Only the first stream is updated, and
	 * with no streams both bandwidths are ignored. Location is replaced only when the message
	 * carries one.
	 */
	private void applyPublish(EncoderData e, Publish msg) {
		if (msg.getBandwidthHigh() != -200)
			if (e.streams.size() > 0)
				((StreamData) e.streams.get(0)).bandwidthHigh = msg.getBandwidthHigh();
		if (msg.getBandwidthLow() != -200)
			if (e.streams.size() > 0)
				((StreamData) e.streams.get(0)).bandwidthLow = msg.getBandwidthLow();
		if (msg.getLocation() != null)
			e.location = msg.getLocation();
	}

	// keeps the list ordered by inserting after all entries that do not compare greater
	private void insertSorted(List list, EncoderData e) {
		// Precondition: the list is already in compareByName order. The scan stops at the first
		// entry that compares greater than e. For example, if the first two entries return values
		// of 0 or less and the third returns a positive value, index ends at 2. Equal entries
		// therefore keep their arrival order.
		int index = 0;
		while (index < list.size() && ((EncoderData) list.get(index)).compareByName(e) <= 0)
			index++;
		list.add(index, e);
	}

	/**
	 * Asks only for config_changed events from the current stream, with timeout 300. The caller
	 * must ensure serverLink is non-null. onControlConnected sends this before the video request.
	 */
	private void registerConfigInterest() {
		RegisterInterest regInt = new RegisterInterest();
		regInt.addSource(currentStreamName);
		regInt.addEvent("config_changed");
		regInt.setTimeout(300);

		CommandMessage msg = new CommandMessage(regInt);

		serverLink.sendMessage(msg);
	}

	/**
	 * Uses a wildcard source, so events from every encoder are wanted. These three event names are
	 * the command names that onResponse handles.
	 */
	private void registerPublishInterest() {
		RegisterInterest regInt = new RegisterInterest();
		regInt.addSource("*");
		regInt.addEvent("publish");
		regInt.addEvent("unpublish");
		regInt.addEvent("update_publish");
		regInt.setTimeout(300);

		CommandMessage msg = new CommandMessage(regInt);
		serverLink.sendMessage(msg);
	}

	/**
	 * Looks only at the first encoder whose name equals currentStreamName and returns after it.
	 * hiResAvailable is reset on every call. enhanceAvailable and archiveAvailable keep their old
	 * values when the stream leaves the matching field null.
	 */
	private void updateStreamFlags() {
		hiResAvailable = false;
		if (videoEncoders == null)
			return;

		// When currentStreamName is null, equals never matches, so the only effect is clearing
		// hiResAvailable.
		for (Iterator vi = videoEncoders.iterator(); vi.hasNext();) {
			EncoderData data = (EncoderData) vi.next();
			if (!data.name.equals(currentStreamName)) {
				continue;
			}

			for (int i = 0; i < data.streams.size(); i++) {
				StreamData s = (StreamData) data.streams.get(i);
				// currentStream changes only when a stream of the matching encoder carries the
				// same name. Otherwise the previous one is kept.
				if (s != null && s.name.equals(currentStreamName)) {
					currentStream = s;

					// enhanceAvailable follows allowRecord and archiveAvailable follows viewArchive.
					// Only the exact string "true" sets either one.
					if (currentStream.allowRecord != null)
						enhanceAvailable = currentStream.allowRecord.equals("true");
					if (currentStream.viewArchive != null)
						archiveAvailable = currentStream.viewArchive.equals("true");
					break;
				}
			}
			// The data channels are scanned even when no stream matched. Any channel with purpose
			// "HiRes" sets the flag.
			for (int i = 0; i < data.dataChannels.size(); i++) {
				DataChannelData chan = (DataChannelData) data.dataChannels.get(i);
				if (chan.purpose.equals("HiRes")) {
					hiResAvailable = true;
					return;
				}
			}
			return;
		}
	}

	/**
	 * Builds one request that lists every connected encoder as a source. Pending encoders are not
	 * included, and an empty list sends a request with no sources.
	 */
	private void registerAlarmInterest(List videoEncoders) {
		RegisterInterest reg = new RegisterInterest();

		Iterator it = videoEncoders.iterator();
		while (it.hasNext()) {
			EncoderData s = (EncoderData) it.next();
			reg.addSource(s.name);
		}

		reg.addEvent("alarm");
		reg.setTimeout(300);

		CommandMessage msg = new CommandMessage(reg);
		serverLink.sendMessage(msg);
	}

	/**
	 * This callback and the video and archive callbacks below forward whenever a listener is set.
	 * The PTZ and enhance callbacks also require their stream name.
	 */
	@Override
	public void onVideoStarted() {
		if (listener != null)
			listener.onVideoStarted();
	}

	@Override
	public void onVideoStalled() {
		if (listener != null)
			listener.onVideoStalled();
	}

	@Override
	public void onVideoNotAvailable() {
		if (listener != null)
			listener.onVideoNotAvailable();
	}

	@Override
	public void onVideoKicked() {
		if (listener != null)
			listener.onVideoKicked();
	}

	@Override
	public void onVideoLost() {
		if (listener != null)
			listener.onVideoLost();
	}

	@Override
	public void onVideoOpenFailed() {
		if (listener != null)
			listener.onVideoOpenFailed();
	}

	/**
	 * This and the next three callbacks are forwarded only while a telemetry stream is requested.
	 */
	@Override
	public void onPtzConnected() {
		if (ptzStreamName != null && listener != null)
			listener.onPtzConnected();
	}

	@Override
	public void onPtzInUse() {
		if (ptzStreamName != null && listener != null)
			listener.onPtzInUse();
	}

	@Override
	public void onPtzKicked() {
		if (ptzStreamName != null && listener != null)
			listener.onPtzKicked();
	}

	@Override
	public void onPtzOpenFailed() {
		if (ptzStreamName != null && listener != null)
			listener.onPtzOpenFailed();
	}

	@Override
	public void onEnhanceOpenFailed() {
		if (enhanceStreamName != null && listener != null)
			listener.onEnhanceOpenFailed();
	}

	/**
	 * onDecoderKeepingUp and onDecoderTooSlow reach the listener directly from onImageData, not through here.
	 */
	@Override
	public void onDecoderKeepingUp() {
	}

	@Override
	public void onDecoderTooSlow() {
	}

	@Override
	public void onEnhanceConnected() {
		if (enhanceStreamName != null && listener != null)
			listener.onEnhanceConnected();
	}

	@Override
	public void onEnhanceLinkLost() {
		if (enhanceStreamName != null && listener != null)
			listener.onEnhanceLinkLost();
	}

	@Override
	public void onArchivePlaybackStarted() {
		if (listener != null)
			listener.onArchivePlaybackStarted();
	}

	@Override
	public void onArchivePositionSet() {
		if (listener != null)
			listener.onArchivePositionSet();
	}

	@Override
	public void onArchivePlaybackStopped() {
		if (listener != null)
			listener.onArchivePlaybackStopped();
	}

	@Override
	public void onEnhanceKicked() {
		if (enhanceStreamName != null && listener != null)
			listener.onEnhanceKicked();
	}

	/**
	 * Unlike most enhance callbacks, this one forwards without checking enhanceStreamName.
	 */
	@Override
	public void onEnhanceInUse() {
		if (listener != null)
			listener.onEnhanceInUse();
	}

	/**
	 * Unlike the other PTZ callbacks, this one forwards without checking ptzStreamName.
	 */
	@Override
	public void onPtzLinkLost() {
		if (listener != null)
			listener.onPtzLinkLost();
	}

	@Override
	public void onResolveFailed() {
		if (listener != null)
			listener.onResolveFailed();
	}

	/**
	 * Derives the name from the current stream, for example "cam1" becomes "cam1-hires". Returns
	 * false if there is no link or stream, or if enhance is already active. The kept name lets
	 * onControlConnected request it again.
	 */
	public boolean startEnhance() {
		boolean req = false;
		if (serverLink != null && currentStreamName != null && enhanceStreamName == null) {
			req = true;
			enhanceStreamName = currentStreamName + "-hires";
			serverLink.requestEnhanceStream(enhanceStreamName);
		}

		return req;
	}

	/**
	 * Returns false when there is no link or nothing is active. The name is cleared before
	 * closeEnhance, so any later gated enhance callbacks are dropped and onControlConnected will
	 * not request the stream again.
	 */
	public boolean stopEnhance() {
		boolean req = false;
		if (serverLink != null && enhanceStreamName != null) {
			req = true;
			enhanceStreamName = null;
			serverLink.closeEnhance();
		}

		return req;
	}

	/**
	 * Returns the live list, so callers see later moves made by onResponse and onSearchResults.
	 */
	public List getEncoders() {
		return videoEncoders;
	}

	public List getPendingEncoders() {
		return pendingEncoders;
	}

	public void cancelConnect() {
		if (serverLink != null)
			serverLink.cancelConnectTask();
	}

	@Override
	public void onTimestamp(long timestamp) {
		if (listener != null)
			listener.onTimestamp(timestamp);
	}

	@Override
	public void onProfileReceived(Profile p) {
		if (listener != null)
			listener.onProfileReceived(p);
	}

	@Override
	public void onEncoderSettingData(EncoderSettingData data) {
		if (listener != null)
			listener.onEncoderSettingData(data);
	}

	/**
	 * Example trace: a video "publish" from a pending encoder named "cam2" gives it a stream if it
	 * has none, applies bandwidth and location, marks it connected and moves it into videoEncoders
	 * in sorted position. If no pending entry matches, the connected entries with that name are
	 * updated instead. unpublish moves connected matches into pendingEncoders. Any change sends
	 * both lists to the listener, and no change asks the link for a full stream list.
	 */
	@Override
	public void onResponse(ReplyResult rr) {
		// Replies are ignored until onSearchResults has adopted both lists.
		if (videoEncoders == null || pendingEncoders == null)
			return;

		boolean rebind = false;
		boolean controls = false;

		Command cmd = rr.getCommand();
		if (cmd == null)
			return;

		if (cmd.getName().compareTo("publish") == 0) {
			Publish msg = (Publish) cmd;
			if (msg.getType().compareTo("video") != 0)
				return;

			// The iterator's remove allows moving entries out of pendingEncoders during the scan.
			// Every pending entry with the sender's name moves, not just the first.
			Iterator it = pendingEncoders.iterator();
			while (it.hasNext()) {
				EncoderData e = (EncoderData) it.next();
				if (e.name.compareTo(rr.getFrom()) == 0) {
					// An encoder without streams gets one StreamData named from the message, so
					// applyPublish has a first stream to update.
					if (e.streams.size() == 0) {
						e.streams.add(new StreamData());

						((StreamData) e.streams.get(0)).encoderName = e.name;
						((StreamData) e.streams.get(0)).name = msg.getStreamName();
					}
					applyPublish(e, msg);
					e.connected = true;
					it.remove();
					insertSorted(videoEncoders, e);
					controls = true;
				}
			}

			// Connected encoders are checked only when no pending encoder matched the sender.
			if (!controls) {
				it = videoEncoders.iterator();
				while (it.hasNext()) {
					EncoderData e = (EncoderData) it.next();
					if (e.name.compareTo(rr.getFrom()) == 0) {
						applyPublish(e, msg);
						rebind = true;
					}
				}
			}
		} else if (cmd != null && cmd.getName().compareTo("update_publish") == 0) {
			Publish msg = (Publish) cmd;
			if (msg.getType() == null || msg.getType().compareTo("video") != 0)
				return;

			Iterator it = videoEncoders.iterator();
			while (it.hasNext()) {
				EncoderData e = (EncoderData) it.next();
				if (e.name.compareTo(rr.getFrom()) == 0) {
					applyPublish(e, msg);
					rebind = true;
				}
			}
		} else if (cmd != null && cmd.getName().compareTo("unpublish") == 0) {
			Unpublish msg = (Unpublish) cmd;
			if (msg.getType().compareTo("video") != 0)
				return;

			Iterator it = videoEncoders.iterator();
			while (it.hasNext()) {
				EncoderData e = (EncoderData) it.next();
				if (e.name.compareTo(rr.getFrom()) == 0) {
					e.connected = false;
					it.remove();
					insertSorted(pendingEncoders, e);
				}
			}
			// Set even when no connected encoder matched, so an unpublish always reports the
			// current lists instead of requesting a refresh.
			rebind = true;
		}

		// For example, a "publish" from a name in neither list, or any other command name, leaves
		// both flags false, so the full stream list is requested with a null filter.
		if (!(rebind || controls)) {
			if (serverLink != null)
				serverLink.requestStreamList(null);
		} else if (listener != null && serverLink != null) {
			listener.onSearchResults(serverLink.getServerName(), videoEncoders, pendingEncoders, System.currentTimeMillis());
		}
	}

	@Override
	public void onMessage(CommandMessage message) {
		// The command is cast to SystemEvent. Only the eight listed event types reach
		// AlarmManager, and all other types are dropped.
		SystemEvent se = (SystemEvent) message.getCommand();
		SystemEventType type = se.getEventType();

		if (type.equals(SystemEventType.SE_ALARM_EVENT) || type.equals(SystemEventType.SE_EXTERNAL_TRIGGER) || type.equals(SystemEventType.SE_HIGH_VOLTAGE) || type.equals(SystemEventType.SE_LOW_VOLTAGE) || type.equals(SystemEventType.SE_HIGH_TEMP)
				|| type.equals(SystemEventType.SE_LOW_TEMP) || type.equals(SystemEventType.SE_CAMERA_DISCONNECTED) || type.equals(SystemEventType.SE_LOW_BATTERY)) {
			Log.i("LNK", "Received ALARM EVENT ");
			AlarmManager.getInstance().addEvent(se);
		}
	}

	@Override
	public void onComponentInfo(ComponentInfo info) {
		if (listener != null) {
			listener.onComponentInfo(info);
		}
	}

	@Override
	public void onEncoderSettings(EncoderSettings settings) {
		if (listener != null) {
			listener.onEncoderSettings(settings);
		}
	}

	/**
	 * This reply and the store, frame-error, release and sized-image callbacks reach the listener
	 * only while enhance is requested.
	 */
	@Override
	public void onCaptureFrameReply(CommandResponse response) {
		if (enhanceStreamName != null && listener != null) {
			listener.onCaptureFrameReply(response);
		}
	}

	@Override
	public void onPasswordUpdateRequired(String reason, int minLength, boolean requiresNonAlpha, boolean requiresNumber, boolean requiresUpper) {
		if (listener != null)
			listener.onPasswordUpdateRequired(reason, minLength, requiresNonAlpha, requiresNumber, requiresUpper);
	}

	@Override
	public void onResourceLocked(String resource, String status) {
		if (listener != null)
			listener.onResourceLocked(resource, status);
	}

	@Override
	public void onAccountError(String serverAddress, String username, String error) {
		if (listener != null)
			listener.onAccountError(serverAddress, username, error);
	}

	/**
	 * Results are ignored entirely, including for the listener, while a stream is current. The
	 * copies let onResponse reorder the lists without touching the caller's lists. The listener
	 * receives the original lists and must be non-null here.
	 */
	@Override
	public void onSearchResults(String serverName, List videoEncoders, List pendingEncoders, long lastUpdate) {
		if (currentStreamName == null) {
			this.videoEncoders = new LinkedList<EncoderData>(videoEncoders);
			this.pendingEncoders = new LinkedList<EncoderData>(pendingEncoders);
			if (serverLink != null) {
				registerAlarmInterest(this.videoEncoders);
				registerPublishInterest();
			}
			listener.onSearchResults(serverName, videoEncoders, pendingEncoders, lastUpdate);
		}
	}

	@Override
	public void onBookmarksLoaded(List list) {
		if (listener != null)
			listener.onBookmarksLoaded(list);
	}

	@Override
	public void onAvailableDays(List list, String error) {
		if (listener != null)
			listener.onAvailableDays(list, error);
	}

	@Override
	public void onAvailableHours(Map map, String error) {
		if (listener != null)
			listener.onAvailableHours(map, error);
	}

	/**
	 * When refreshNow is set or no lists exist, a stream list is requested, filtered by
	 * currentStreamName, which may be null. Otherwise the cached lists are sent to the listener
	 * with the current time and no request is sent.
	 */
	public void refreshEncoders(boolean refreshNow) {
		if (refreshNow || videoEncoders == null || pendingEncoders == null) {
			if (serverLink != null)
				serverLink.requestStreamList(currentStreamName);
		} else if (listener != null && serverLink != null) {
			listener.onSearchResults(serverLink.getServerName(), videoEncoders, pendingEncoders, System.currentTimeMillis());
		}
	}

	@Override
	public void onImageData(byte[] data) {
		if (decoder != null) {
			// A failed decode asks the link for a key frame and still falls through to the stats
			// check.
			if (!decoder.decode(data, 0, data.length)) {
				Log.i("DEC", "decodeBytes returned fail, requesting keyframe");
				if (serverLink != null)
					serverLink.sendKeyFrame();
			}

			// Stats run at most once per 3000 ms of elapsedRealtime, which is monotonic. A frame
			// capacity of 500 or more is reported as onDecoderKeepingUp and anything less as onDecoderTooSlow.
			if (SystemClock.elapsedRealtime() - lastStatsTime > 3000) {
				// Because lastStatsTime starts at 0, the first frame normally reports at once. For
				// example, with frames at 10000 ms and 12000 ms, only the first runs stats,
				// because the gap is 2000. The listener is called here without a null check.
				lastStatsTime = SystemClock.elapsedRealtime();

				if (decoder.getFrameCapacity() >= 500)
					listener.onDecoderKeepingUp();
				else
					listener.onDecoderTooSlow();
				// Example: with expiryTime 1000, a last timestamp of 1200 is sent to onTimestamp,
				// while 900, 0 or an expiryTime of 0 sends nothing. It runs at most once per stats
				// window.
				long now = decoder.getLastTimestamp();
				if (now > 0 && TVIViewerActivity.expiryTime > 0)
					if (now > TVIViewerActivity.expiryTime && listener != null)
						listener.onTimestamp(now);
			}
		}
	}

	@Override
	public void onImageDataSized(byte[] data, int len) {
		if (enhanceStreamName != null && listener != null) {
			listener.onImageDataSized(data, len);
		}
	}

	/**
	 * Works like startEnhance: "cam1" becomes "cam1-telemetry". Returns false when there is no
	 * link or stream, or when telemetry is already active.
	 */
	public boolean startTelemetry() {
		boolean req = false;
		if (serverLink != null && currentStreamName != null && ptzStreamName == null) {
			req = true;
			ptzStreamName = currentStreamName + "-telemetry";
			serverLink.requestPTZStream(ptzStreamName);
		}

		return req;
	}

	/**
	 * Returns false with no link or no telemetry stream. Otherwise it returns the link's result.
	 */
	public boolean setPtzPreset(int priority, String name) {
		if (serverLink != null && ptzStreamName != null)
			return serverLink.setPtzPreset(priority, name);
		else
			return false;
	}

	/**
	 * The name is cleared before closePTZ, so the gated PTZ callbacks stop reaching the listener
	 * and onControlConnected no longer requests telemetry.
	 */
	public boolean stopTelemetry() {
		boolean req = false;
		if (serverLink != null && ptzStreamName != null) {
			req = true;
			ptzStreamName = null;
			serverLink.closePTZ();
		}

		return req;
	}

	public boolean hasTelemetryStream() {
		return ptzStreamName != null;
	}

	/**
	 * True only when telemetry is requested and the link itself reports a PTZ connection.
	 */
	public boolean isTelemetryConnected() {
		return ptzStreamName != null && serverLink != null && serverLink.isPTZConnected();
	}

	/**
	 * True means the request was handed to the link, not that the input has changed.
	 */
	public boolean switchInput(int input) {
		boolean req = false;
		if (serverLink != null) {
			serverLink.switchInput(input);
			req = true;
		} else {
			Log.e("DEC ", "can't switch input - serverlink is null");
		}

		return req;
	}

	/**
	 * Returns false only when there is no decoder. A link to a different address is closed and
	 * dropped. A link that is already control-connected is reused and goes straight to
	 * onControlConnected.
	 */
	public boolean connectStream(String serverAddress, String serverName, String serverImage, String currentStream, boolean nativeVideo, ImageSaveListener listener) {
		if (decoder == null) {
			Log.i("pmc", "decoder was null WTF!");
			return false;
		}
		boolean req = false;
		controlOnly = false;
		if (decoder != null) {
			req = true;
			// An initialised decoder keeps its state and only gets the new callback. Otherwise
			// init runs with this listener.
			if (decoder.isInitialised()) {
				decoder.setCallback(listener);
			} else {
				decoder.init(listener, true);
			}

			decoder.setName(serverAddress);
			decoder.setLabel(currentStream);

			// The stream state is reset before the address check, so even a link that is about to
			// be dropped is reset first.
			if(serverLink!=null)serverLink.resetStreamState();
			
			if (serverLink != null && serverLink.getServerAddress().compareTo(serverAddress) != 0) {
				serverLink.closeControl();
				serverLink.releaseResources();
				serverLink = null;
			}

			// This must be set before onControlConnected or the control connect, because the video
			// request uses it.
			currentStreamName = currentStream;

			// Reaching the else branch with a non-null link means the same address but no control
			// connection. That link is closed and replaced, so a stale link is never reused.
			if (serverLink != null && serverLink.isControlConnected()) {
				// have connection already, just pretend we have connected
				onControlConnected();
			} else {
				if (serverLink != null) {
					serverLink.closeControl();
					serverLink.releaseResources();
				}
				// The new link reports both link and system events to this object, so its
				// callbacks flow through the forwards above.
				serverLink = new ServerLink(settings, appContext, clientId, clientName);
				serverLink.setServerLinkListener(this);
				serverLink.setSystemEventListener(this);
				serverLink.startControlConnect(serverAddress, serverName, serverImage, nativeVideo);
			}
		}

		return req;
	}

	/**
	 * Returns true when already connected. Otherwise it returns startControlConnect's result.
	 * Unlike connectStream, an existing link object is kept and reconnected even when the address
	 * differs.
	 */
	public boolean connectControl(String serverAddress, String serverName, String serverImage, boolean nativeVideo) {
		// This makes onControlConnected skip all stream requests.
		controlOnly = true;

		boolean bRes = true;

		// Reuse requires a control connection, a known address and an exact match with
		// serverAddress.
		if (serverLink != null && serverLink.isControlConnected() && serverLink.getServerAddress() != null && serverAddress.compareTo(serverLink.getServerAddress()) == 0) {
			// have connection already, just pretend we have connected
			onControlConnected();
		} else {
			if (serverLink == null)
				serverLink = new ServerLink(settings, appContext, clientId, clientName);

			serverLink.setServerLinkListener(this);
			serverLink.setSystemEventListener(this);
			bRes = serverLink.startControlConnect(serverAddress, serverName, serverImage, nativeVideo);
		}
		return bRes;
	}

	/**
	 * The listener hears about the channel before the decoder switches stream.
	 */
	@Override
	public void onVideoChannelConnected(int streamNumber) {
		if (listener != null) {
			listener.onVideoChannelConnected(streamNumber);
		}
		// The connected video channel also makes the decoder switch stream.
		if (decoder != null) {
			decoder.switchStream();
		}
	}

	public void cancelControlTimeout() {
		if (serverLink != null) {
			serverLink.cancelControlTimeoutTask();
		}
	}

	@Override
	public void onBandwidth(int level) {
		if (listener != null) {
			listener.onBandwidth(level);
		}
	}

	@Override
	public void onEnhanceFrameError(CommandResponse response) {
		if (enhanceStreamName != null && listener != null) {
			listener.onEnhanceFrameError(response);
		}
	}

	@Override
	public void onResourceReleased(String resource, String status) {
		if (listener != null) {
			listener.onResourceReleased(resource, status);
		}
	}

	@Override
	public void onAvailableMinutes(Map map, String error) {
		if (listener != null) {
			listener.onAvailableMinutes(map, error);
		}
	}

	@Override
	public void onInputPtzChanged(boolean ptzEnabled) {
		if (listener != null) {
			listener.onInputPtzChanged(ptzEnabled);
		}
	}

	@Override
	public void onStoreFrameReply(CommandResponse response) {
		if (enhanceStreamName != null && listener != null) {
			listener.onStoreFrameReply(response);
		}
	}

	@Override
	public void onArchiveError(String result) {
		if (listener != null) {
			listener.onArchiveError(result);
		}
	}

	@Override
	public void onPresetSaved(boolean state) {
		if (listener != null) {
			listener.onPresetSaved(state);
		}
	}

	@Override
	public void onReleaseEnhanceReply(CommandResponse response) {
		if (enhanceStreamName != null && listener != null) {
			listener.onReleaseEnhanceReply(response);
		}
	}

	@Override
	public void onStreamConfigSaved(boolean state) {
		if (listener != null) {
			listener.onStreamConfigSaved(state);
		}
	}

	@Override
	public void onDeepSleepSaved(boolean state) {
		if (listener != null) {
			listener.onDeepSleepSaved(state);
		}
	}

	@Override
	public void onMultipleInputsChanged(boolean state) {
		if (listener != null) {
			listener.onMultipleInputsChanged(state);
		}
	}

	@Override
	public void onMuteChanged(boolean state) {
		if (listener != null) {
			// Mute is reported true only when state is true and the archive is available.
			listener.onMuteChanged(state && isArchiveAvailable() == true);
		}
	}

	@Override
	public void onAudioEnabledChanged(boolean state) {
		if (listener != null) {
			listener.onAudioEnabledChanged(state);
		}
	}

	@Override
	public void onVirtualPtzChanged(boolean state) {
		if (listener != null) {
			listener.onVirtualPtzChanged(state);
		}
	}

	/**
	 * Clearing currentStreamName lets later search results be adopted again and stops
	 * onControlConnected from re-requesting video. ptzStreamName and enhanceStreamName are not cleared,
	 * so a later onControlConnected requests those streams again.
	 */
	public void stopAll() {
		if (serverLink != null) {
			serverLink.closeVideo();
			currentStreamName = null;
			serverLink.closePTZ();
			serverLink.closeEnhance();
			serverLink.closeControl();
		}
	}

	/**
	 * Same steps as stopAll, but the control link stays open, so a later connectStream to the same
	 * address can reuse it through onControlConnected. Enhance is closed too, and the PTZ and
	 * enhance names are kept.
	 */
	public void closeVideoAndPtz() {
		if (serverLink != null) {
			serverLink.closeVideo();
			currentStreamName = null;
			serverLink.closePTZ();
			serverLink.closeEnhance();
		}
	}

	/**
	 * Returns the static decoder shared by every instance.
	 */
	public SCTDecoder getDecoder() {
		return decoder;
	}

	public boolean isEnhanceAvailable() {
		return enhanceAvailable;
	}

	public boolean isArchiveAvailable() {
		return archiveAvailable;
	}

	public void setDecoderOption(boolean enableFancyUpscaling) {
		if (decoder != null) {
			decoder.enableVptz(enableFancyUpscaling);
		}
	}

	public boolean isHiResAvailable() {
		return hiResAvailable;
	}

	/**
	 * Only sends goodbye. The link object and the stream names stay as they are.
	 */
	public void disconnect() {
		if (serverLink != null)
			serverLink.sendGoodbye();
	}

	/**
	 * stopAll closes the streams and the control link before the pending tasks are cancelled and
	 * the link is stopped and released. Afterwards serverLink is null, so later calls that check
	 * it do nothing.
	 */
	public void destroy() {
		Log.i("DEC", "destroying ViewerController");
		if (serverLink != null) {
			stopAll();
			serverLink.cancelConnectTask();
			serverLink.cancelControlTimeoutTask();
			serverLink.stop();

			serverLink.releaseResources();
			serverLink = null;
		}
	}

	public ServerLink getServerLink() {
		return serverLink;
	}

	public boolean hasEnhanceStream() {
		return enhanceStreamName != null;
	}

	/**
	 * Precondition: serverLink must be non-null, because it is dereferenced directly.
	 */
	public boolean isControlConnected() {
		return serverLink.isControlConnected();
	}

	/**
	 * Assumes a non-null listener, unlike most forwards.
	 */
	@Override
	public void onConnectionPending() {
		Log.i("DEC", "controlConnecting");
		listener.onConnectionPending();
	}

	@Override
	public void onControlHandshaking() {
		Log.i("DEC", "controlHandshaking");
	}

	/**
	 * Also called directly by connectStream and connectControl when the link is already connected.
	 * Order: config interest first, then the video, telemetry and enhance requests, then the
	 * listener. In control-only mode every request is skipped.
	 */
	@Override
	public void onControlConnected() {
		Log.i("DEC", "controlConnected");
		if (controlOnly) {
			if (listener != null)
				listener.onControlConnected();
		} else {
			if (serverLink != null) {
				registerConfigInterest();
			}
			if (currentStreamName != null && serverLink != null) {
				serverLink.requestVideoStream(currentStreamName, 0);
			}
			if (ptzStreamName != null && serverLink != null)
				serverLink.requestPTZStream(ptzStreamName);
			if (enhanceStreamName != null && serverLink != null)
				serverLink.requestEnhanceStream(enhanceStreamName);
			if (listener != null)
				listener.onControlConnected();
		}
	}

	@Override
	public void onSeek() {
		if (listener != null) {
			listener.onSeek();
		}
	}

	@Override
	public void onControlConnectFailed() {
		if (listener != null) {
			listener.onControlConnectFailed();
		}
	}

	@Override
	public void onAuthFailed() {
		if (listener != null) {
			listener.onAuthFailed();
		}
	}

	@Override
	public void onSaNegotiationFailed() {
		if (listener != null) {
			listener.onSaNegotiationFailed();
		}
	}

	/**
	 * Assumes a non-null listener. Stream names are kept, so a reconnect requests the same streams
	 * again.
	 */
	@Override
	public void onControlLinkLost() {
		listener.onControlLinkLost();
	}

	@Override
	public void onOpeningVideo() {
		if (listener != null) {
			listener.onOpeningVideo();
		}
	}

	/**
	 * The flags are refreshed before the listener runs, so isEnhanceAvailable, isArchiveAvailable
	 * and isHiResAvailable already describe the requested stream.
	 */
	@Override
	public void onRequestingVideo() {
		updateStreamFlags();
		if (listener != null) {
			listener.onRequestingVideo();
		}
	}

	@Override
	public void onRepairingVideo() {
		if (listener != null) {
			listener.onRepairingVideo();
		}
	}
}
