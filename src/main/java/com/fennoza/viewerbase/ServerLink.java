/*
 * Runs a selector thread that keeps one viewer's control connection to a server and routes traffic
 * for the video, PTZ and enhance stream links that hang off it. A connection starts with
 * startControlConnect, which schedules a connect. The connect is followed by a Hello/Authenticate
 * handshake and a Time request. After that, callers queue commands, which are written out when the
 * selector reports the control channel writable. Incoming XML is split by handleMessage,
 * handleResponse and handleEvent into per-name handlers. These handlers update shared state
 * (encoder version, camera control data, encoder settings, current input) and notify the
 * ViewerListener. Reconnects, timeouts, activity checks, key-frame requests and stream requests
 * are scheduled as events on TimerTaskManager with this object as target. Losing the control link
 * tears down all three stream links and schedules a reconnect after 5000 ms.
 */
package com.fennoza.viewerbase;

import android.util.Log;

import com.fennoza.protocol.BandwidthAdjuster;
import com.fennoza.protocol.PacketLossListener;
import com.fennoza.protocol.control.Control;
import com.fennoza.protocol.control.EventHandler;
import com.fennoza.protocol.control.ResponseHandler;
import com.fennoza.protocol.crypto.CryptoManager;
import com.fennoza.protocol.crypto.KeyVerifier;
import com.fennoza.protocol.crypto.NegotiationException;
import com.fennoza.protocol.crypto.SecurityAssociation;
import com.fennoza.protocol.domain.ArchiveBookmarkInfo;
import com.fennoza.protocol.domain.EncoderSettingData;
import com.fennoza.protocol.settings.AudioCodec;
import com.fennoza.protocol.settings.Profile;
import com.fennoza.protocol.tcp.TcpChannel;
import com.fennoza.protocol.xml.CDataUtil;
import com.fennoza.protocol.xml.CommandMessage;
import com.fennoza.protocol.xml.CommandResponse;
import com.fennoza.protocol.xml.ReplyResult;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.commands.AddArchiveBookmark;
import com.fennoza.protocol.xml.commands.AddCameraPresetInfo;
import com.fennoza.protocol.xml.commands.Authenticate;
import com.fennoza.protocol.xml.commands.CameraControlInfo;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.commands.ComponentInfo;
import com.fennoza.protocol.xml.commands.Configure;
import com.fennoza.protocol.xml.commands.ConfigureProfiles;
import com.fennoza.protocol.xml.commands.DeleteArchiveBookmark;
import com.fennoza.protocol.xml.commands.DestroySA;
import com.fennoza.protocol.xml.commands.DropStream;
import com.fennoza.protocol.xml.commands.EncryptChannel;
import com.fennoza.protocol.xml.commands.GetArchiveBookmarks;
import com.fennoza.protocol.xml.commands.GetEncoderSettings;
import com.fennoza.protocol.xml.commands.GetProfiles;
import com.fennoza.protocol.xml.commands.GetSettings;
import com.fennoza.protocol.xml.commands.GetStream;
import com.fennoza.protocol.xml.commands.Goodbye;
import com.fennoza.protocol.xml.commands.Hello;
import com.fennoza.protocol.xml.commands.KeepAlive;
import com.fennoza.protocol.xml.commands.ListArchive;
import com.fennoza.protocol.xml.commands.LockResource;
import com.fennoza.protocol.xml.commands.OpenStream;
import com.fennoza.protocol.xml.commands.ReleaseResource;
import com.fennoza.protocol.xml.commands.RepairStream;
import com.fennoza.protocol.xml.commands.SANegotiation;
import com.fennoza.protocol.xml.commands.SetArchivePlaybackPos;
import com.fennoza.protocol.xml.commands.SetArchivePlaybackSpeed;
import com.fennoza.protocol.xml.commands.StartArchivePlayback;
import com.fennoza.protocol.xml.commands.StopArchivePlayback;
import com.fennoza.protocol.xml.commands.StreamInfo;
import com.fennoza.protocol.xml.commands.Time;
import com.fennoza.protocol.xml.data.CameraControlData201;
import com.fennoza.protocol.xml.data.CameraInputData;
import com.fennoza.protocol.xml.data.CameraPresetData;
import com.fennoza.protocol.xml.data.CameraProfileData;
import com.fennoza.protocol.xml.data.EncoderData;
import com.fennoza.protocol.xml.data.EncoderSettings;
import com.fennoza.protocol.xml.data.TimeStamp;
import com.fennoza.protocol.xml.events.ConfigChanged;
import com.fennoza.protocol.xml.events.Event;
import com.fennoza.protocol.xml.events.RequestKeyFrame;
import com.fennoza.protocol.xml.events.Status;
import com.fennoza.protocol.xml.events.StreamError;
import com.fennoza.utils.config.Node2;
import com.fennoza.utils.events.EventTimerTask;
import com.fennoza.utils.events.TimerTaskManager;
import com.fennoza.utils.crypto.PasswordCipher;
import com.fennoza.utils.random.Base64Decoder;
import com.fennoza.utils.random.ByteEncoder;
import com.fennoza.utils.selector.RegistrationException;
import com.fennoza.utils.selector.SelectorThread;
import com.fennoza.androidcommon.DeviceIdentifier;
import com.fennoza.androidcommon.DeviceInfo;
import com.fennoza.androidcommon.LicenceCallback;
import com.fennoza.viewerbase.events.ActivityCheckEvent;
import com.fennoza.viewerbase.events.BandwidthReportEvent;
import com.fennoza.viewerbase.events.CloseControlEvent;
import com.fennoza.viewerbase.events.CloseEnhanceEvent;
import com.fennoza.viewerbase.events.ClosePTZEvent;
import com.fennoza.viewerbase.events.CloseVideoEvent;
import com.fennoza.viewerbase.events.ConnectControlEvent;
import com.fennoza.viewerbase.events.ContinueConnectEvent;
import com.fennoza.viewerbase.events.ControlConnectTimeoutEvent;
import com.fennoza.viewerbase.events.OpenStreamTimeoutEvent;
import com.fennoza.viewerbase.events.SendGetProfileEvent;
import com.fennoza.viewerbase.events.SendGetStreamEvent;
import com.fennoza.viewerbase.events.SendKeyFrameEvent;
import com.fennoza.viewerbase.events.SendStreamInfoEvent;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ServerLink extends SelectorThread
	implements BandwidthAdjuster, EventHandler, ResponseHandler, KeyVerifier, PacketLossListener, MessageHandler
{
	/**
	 * Device input text that switchInput sends to encoders older than 3.0.0 when input -1 is
	 * requested.
	 */
	private static String DEFAULT_INPUT_LABEL = "View All Inputs";
	private Control controlLink = null;
	private VideoLink videoLink = null;
	private PtzLink ptzLink = null;
	private EnhanceLink enhanceLink = null;
	private String serverAddress = null;
	private String serverName = null;
	private String username = null;
	private String password = null;
	private boolean encrypted = false;
	/**
	 * Session number recorded when Authenticate succeeds with no credentials asked. A later Hello
	 * reply carrying the same number skips authentication. Reset to -1 when Hello fails.
	 */
	private int authSessionId = -1;
	/**
	 * Session number from the latest successful Hello reply. It is copied into authSessionId once
	 * authentication completes.
	 */
	private int serverSessionId = -1;
	private String clientName = null;
	/**
	 * Version string from the video stream's component_info reply. isVersionAtLeast returns false
	 * while it is null, so all version-dependent choices take their oldest form until that reply
	 * arrives.
	 */
	private String encoderVersion = null;
	private boolean mobileEncoder = false;
	private boolean isIP350Device = false;
	private boolean isIP450Device = false;
	private boolean v6Codec = false;
	private boolean vatersayDevice = false;
	private boolean barraDevice = false;
	/**
	 * Name of the stream whose GetStream is awaiting a reply. While it is set,
	 * processSendGetStream defers requests for other streams. It is cleared by the reply, by the
	 * open-stream timeout, by closing the PTZ or enhance stream, and by control link loss.
	 */
	private String pendingGetStream = null;
	private CameraControlData201 camCtrlInfo = null;
	private EncoderSettings encSettings = null;
	private List<AudioCodec> audioCodecs = new LinkedList<AudioCodec>();
	/**
	 * Pending key-frame timer. While it is non-null, sendKeyFrame schedules nothing more;
	 * processSendKeyFrame clears it when it runs.
	 */
	private EventTimerTask keyFrameTask = null;
	/**
	 * Time the last key-frame request was sent. sendKeyFrame uses it to keep requests at least
	 * 7000 ms apart.
	 */
	private long lastKeyFrameTime = 0;
	private ViewerListener listener = null;
	private KeyVerifier keyVerifier = null;
	/**
	 * Timer carrying the next ConnectControlEvent. Each new connect cancels the previous one
	 * first, so at most one reconnect is pending from this field.
	 */
	private EventTimerTask connectTask = null;
	/**
	 * 30-second guard started with each connect attempt. It is cancelled when the handshake
	 * completes or the control link is torn down.
	 */
	private EventTimerTask controlTimeoutTask = null;
	/**
	 * Repeating one-second activity check. startControlConnect starts it, and of the methods here
	 * only closeControl stops it.
	 */
	private EventTimerTask activityTask = null;
	/**
	 * One-second bandwidth report timer. The first requestVideoStream creates it, and
	 * closeControlLink cancels it.
	 */
	private EventTimerTask bandwidthTask = null;
	private LicenceCallback licenseListener = null;
	private XmlMessageListener systemEventListener = null;
	/**
	 * Random challenge sent in Hello. It is regenerated on every handshake and cleared when the
	 * control link closes.
	 */
	private String clientToken = null;
	private String deviceId = null;
	private String appVersion = null;
	/**
	 * Salt decoded from the last BASIC authentication challenge. authUpdatePassword hashes the old
	 * password with it, so that call needs such a challenge to have arrived first.
	 */
	private byte[] authSalt = null;
	private boolean isSingleInput;
	/**
	 * Password policy taken from a password_reset_reason reply. The four fields are kept so that a
	 * later password_reset_error reply can report the same rules; they stay null until that first
	 * reply.
	 */
	private Boolean passwordRequiresUppercase;
	private Integer passwordMinLength;
	private Boolean passwordRequiresNumber;
	private Boolean passwordRequiresNonalpha;
	/**
	 * Preset index saved by setPtzPreset. onAddCameraPresetResponse reads it when the reply
	 * arrives. It is -1 until a preset is set.
	 */
	private int presetIndex = -1;
	
	/**
	 * Builds the three stream links, each given this object for both constructor arguments, and
	 * fills the default audio codec table. It then opens the selector and starts the selector
	 * thread. An IOException from openSelector is swallowed, and the thread is started either way.
	 */
	public ServerLink(KeyVerifier theKeyVerifier, LicenceCallback licenceCallback, String deviceId, String appVersion)
	{
		super("ServerLink");
		keyVerifier = theKeyVerifier;
		videoLink = new VideoLink(this, this);
		ptzLink = new PtzLink(this, this);
		enhanceLink = new EnhanceLink(this, this);
		licenseListener = licenceCallback;
		initAudioCodecs();
		this.deviceId = deviceId;
		this.appVersion = appVersion;
		try
		{
			super.openSelector();
		}
		catch (IOException e) {}
		start();
	}
	
	/**
	 * Reports a start_archive_playback reply. A reply with an error goes to onArchiveError;
	 * success goes to onArchivePlaybackStarted. The stop and position handlers below follow the
	 * same pattern.
	 */
	private void onAStartArchivePlaybackResponse(CommandResponse rsp)
	{
		if (rsp == null || rsp.getError() != null)
		{
			if (listener != null)
			{
				listener.onArchiveError(rsp.getError());
			}
		}
		else
		{
			if (listener != null)
			{
				listener.onArchivePlaybackStarted();
			}
		}
	}
	
	private void onStopArchivePlaybackResponse(CommandResponse rsp)
	{
		if (rsp == null || rsp.getError() != null)
		{
			if (listener != null)
			{
				listener.onArchiveError(rsp.getError());
			}
		}
		else
		{
			if (listener != null)
			{
				listener.onArchivePlaybackStopped();
			}
		}
	}
	
	private void onSetArchivePlaybackPosResponse(CommandResponse rsp)
	{
		if (rsp == null || rsp.getError() != null)
		{
			if (listener != null)
			{
				listener.onArchiveError(rsp.getError());
			}
		}
		else
		{
			if (listener != null)
			{
				listener.onArchivePositionSet();
			}
		}
	}
	
	private void onSetArchivePlaybackSpeedResponse(CommandResponse rsp)
	{
	}
	
	/**
	 * Picks a stream link's encryptor for a session value. The value is compared with
	 * videoLink.getFlags(), ptzLink.getChannelId() and enhanceLink.getPendingBytes() in that
	 * order, and the first match wins. Null means no link matched. handleDestroySa uses this when
	 * a destroy_s_a names no stream.
	 */
	private CryptoManager findChannelBySaId(int saId)
	{
		if (videoLink.getFlags() == saId)
			return videoLink.getEncryptor();
		else if (ptzLink.getChannelId() == saId)
			return ptzLink.getEncryptor();
		else if (enhanceLink.getPendingBytes() == saId)
			return enhanceLink.getEncryptor();
		
		return null;
	}
	
	/**
	 * Finds the camera profile whose id equals the given input and stores its type in
	 * ptzLink.lastCommand, which getInputPTZProtocol returns. Missing settings, a missing profile
	 * list or no matching id all leave lastCommand null. For example, input 2 with profiles for
	 * ids 0 and 2 takes the type of the second profile.
	 */
	private void updateInputPtzProtocol(int id, EncoderSettings encSettings)
	{
		if (encSettings != null && encSettings.cameraProfiles != null)
		{
			Iterator it = encSettings.cameraProfiles.iterator();
			CameraProfileData ptzSettings = null;
			while (it.hasNext())
			{
				CameraProfileData data = (CameraProfileData) it.next();
				if (data.id == id)
				{
					ptzSettings = data;
					// Only the first profile with a matching id is used; later duplicates are
					// ignored.
					break;
				}
			}
			
			if (ptzSettings == null)
			{
				ptzLink.lastCommand = null;
			}
			else
			{
				ptzLink.lastCommand = ptzSettings.type;
			}
		}
		else
		{
			ptzLink.lastCommand = null;
		}
	}
	/**
	 * publish, unpublish and update_publish events are all passed unchanged to
	 * listener.onResponse.
	 */
	private void onPublishEvent(ReplyResult reply)
	{
		if (listener != null)
		{
			listener.onResponse(reply);
		}
	}
	
	/**
	 * The system_event is acknowledged on the control channel before it is forwarded. The reply is
	 * therefore queued even when no system event listener is set.
	 */
	private void onSystemEventMessage(CommandMessage msg)
	{
		sendResponse(msg.getCommand());
		if (systemEventListener != null)
		{
			systemEventListener.onMessage(msg);
		}
	}
	
	/**
	 * Activates the SA named by an encrypt_channel on the addressed channel and replies. If that
	 * activation made a channel ready, it then starts that channel's next step. Routing: no stream
	 * name with session -200 means the control channel, a name containing "-telemetry" means PTZ,
	 * "-hires" means enhance, and anything else means video. An SA id that setActiveSA rejects
	 * with IllegalArgumentException is answered with bad_sa_id.
	 */
	private void handleEncryptChannel(CommandMessage msg, SelectionKey key)
	{
		EncryptChannel cmd = (EncryptChannel) msg.getCommand();
		CryptoManager crypto = null;
		
		// security state of each channel before the new SA is activated
		boolean videoChanged = false;
		boolean ptzChanged = false;
		boolean enhanceChanged = false;
		boolean controlChanged = false;
		
		// which stream channel the command is addressed to
		boolean videoSelected = false;
		boolean ptzSelected = false;
		boolean enhanceSelected = false;
		
		try
		{
			// The control state is sampled before setActiveSA, so a false-to-true change can be
			// detected afterwards.
			controlChanged = controlLink.isReadable();
			// control channel
			if (cmd.getStreamName() == null && cmd.getSession() == -200)
			{
				if (controlLink != null)
				{
					crypto = controlLink.getCryptoManager();
				}
			}
			else if (cmd.getStreamName() != null && cmd.getStreamName().contains("-telemetry"))
			{
				if (ptzLink != null)
				{
					ptzChanged = ptzLink.channel.isReady();
					crypto = ptzLink.getEncryptor();
					ptzSelected = true;
				}
			}
			else if (cmd.getStreamName() != null && cmd.getStreamName().contains("-hires"))
			{
				if (enhanceLink != null)
				{
					enhanceChanged = enhanceLink.channel.isReady();
					crypto = enhanceLink.getEncryptor();
					enhanceSelected = true;
				}
			}
			else if (videoLink != null && videoLink.channel != null)
			{
				videoChanged = videoLink.channel.isReady();
				crypto = videoLink.getEncryptor();
				videoSelected = true;
			}
			if (crypto != null)
			{
				crypto.setActiveSA(cmd.getSaId());
				// The reply goes out on the channel identified by key, so a stream-link request is
				// answered on that stream link.
				sendResponse(key, cmd);
				
				// Only the first matching transition acts. The control channel turning readable
				// starts the Hello handshake. Otherwise, the selected stream link turning ready
				// sends its switch-stream step.
				if (controlChanged == false && controlLink.isReadable())
				{
					startHandshake();
				}
				else if (ptzSelected && !ptzChanged && ptzLink.channel.isReady())
				{
					ptzLink.sendSwitchStream();
				}
				else if (enhanceSelected && !enhanceChanged && enhanceLink.channel.isReady())
				{
					enhanceLink.sendSwitchStreamId();
				}
				else if (videoSelected && !videoChanged && videoLink.channel.isReady())
				{
					videoLink.switchStream();
				}
			}
			else
			{
				// Reached when no crypto manager was found for the addressed channel, for example
				// when the matching link is null.
				Log.e("LNK", "Got an encrypt channel for a non-securable control channel.");
				sendResponse(key, cmd, "channel_not_secure");
			}
		}
		catch (IllegalArgumentException e)
		{
			Log.e("LNK", "Got a bad SA ID from encrypt channel: " + cmd.getSaId());
			sendResponse(key, cmd, "bad_sa_id");
		}
	}
	
	/**
	 * Works out the current input number from the settings and stores it as ptzLink.ptzAddress,
	 * then refreshes the PTZ profile type. A videoInput value other than -200 takes priority;
	 * otherwise the deviceInput text is used. Without camera control data nothing changes.
	 */
	private void updateCurrentInput(CameraControlData201 camCtrlInfo, EncoderSettings encSettings)
	{
		int input = -1;
		if (camCtrlInfo != null)
		{
			if (encSettings != null)
			{
				if (encSettings.videoInput != -200)
				{
					camCtrlInfo.currentInput = Integer.toString(encSettings.videoInput);
				}
				else if (encSettings.deviceInput != null)
				{
					camCtrlInfo.currentInput = encSettings.deviceInput;
				}
			}
			Log.i("DEC", "Current input = " + camCtrlInfo.currentInput);
			
			try
			{
				if (camCtrlInfo.currentInput.startsWith("Video In "))
				{
					// strip the "Video In " prefix
					String temp = camCtrlInfo.currentInput
						.substring(9, camCtrlInfo.currentInput.length());
					input = Integer.parseInt(temp);
				}
				else
				{
					// A plain number such as "2" is parsed as it stands. Text in neither form ends
					// up as -1 through the catch below.
					input = Integer.parseInt(camCtrlInfo.currentInput);
				}
				
				// only if we are pre-v3, get the zero based input
				if (!isVersionAtLeast("3.0.0"))
				{
					// Example: "Video In 3" on a 2.x encoder parses to 3 and is stored as 2, which
					// reverses switchInput's toInput + 1. On 3.0.0 or later the value stays 3.
					input -= 1;
				}
			}
			catch (NumberFormatException e)
			{
				// -1 is stored when parsing fails. updateInputPtzProtocol then matches a profile
				// only if one has id -1.
				input = -1;
			}
			
			ptzLink.ptzAddress = input;
			updateInputPtzProtocol(input, encSettings);
		}
	}
	
	/**
	 * Copies one camera_profiles entry into the CameraInputData field chosen by the node name;
	 * unknown names are skipped. The boolean fields become 1 only for "true" in any case,
	 * otherwise 0. A non-numeric "input" value throws NumberFormatException, and the caller
	 * catches it and skips that whole camera.
	 */
	private void applyCameraInputField(CameraInputData inputData, Node2 item, String value)
	{
		if (item.getName().equals("name"))
		{
			inputData.name = value;
		}
		else if (item.getName().equals("enabled"))
		{
			inputData.enabled = value.equalsIgnoreCase("true") ? 1 : 0;
		}
		else if (item.getName().equals("ptz_enabled"))
		{
			inputData.ptzEnabled = value.equalsIgnoreCase("true") ? 1 : 0;
		}
		else if (item.getName().equals("input"))
		{
			inputData.id = Integer.parseInt(value);
		}
		else if (item.getName().equals("type"))
		{
			inputData.type = value;
		}
	}
	
	/**
	 * Sends list_archive at hour granularity, addressed to the video stream. Without a start, no
	 * range is set. An end is added only after a start, so the range is either [start] or [start,
	 * end].
	 */
	private void sendListArchiveHours(TimeStamp start, TimeStamp end)
	{
		ListArchive cmd = new ListArchive();
		if (start != null)
		{
			List<TimeStamp> l = new LinkedList<TimeStamp>();
			l.add(start);
			if (end != null)
			{
				l.add(end);
			}
			cmd.setHours(l);
		}
		
		Command baseCmd = cmd;
		
		CommandMessage msg = new CommandMessage(baseCmd, videoLink.streamName, clientName);
		sendMessage(msg);
	}
	
	/**
	 * Errors are only logged. Any other reply, including a null one, is passed to
	 * onCaptureFrameReply.
	 */
	private void onCaptureFrameResponse(CommandResponse rsp)
	{
		if (rsp != null && rsp.getError() != null)
		{
			Log
				.e(
					"LNK",
					"error received from captureframe: " + rsp.getError());
		}
		else
		{
			if (listener != null)
			{
				listener.onCaptureFrameReply(rsp);
			}
		}
	}
	
	/**
	 * Adds the codec only when parseSpecWithConfig accepts the spec and config under the name
	 * "Speex". Rejected entries are dropped without notice.
	 */
	private void addAudioCodec(String spec, String config)
	{
		AudioCodec codec = new AudioCodec();
		if (codec.parseSpecWithConfig("Speex", spec, config))
		{
			audioCodecs.add(codec);
		}
	}
	
	/**
	 * Closes the control channel at once when wait is true, or through a zero-delay
	 * CloseControlEvent when it is false. It then cancels the connect, timeout and bandwidth
	 * timers and clears per-connection state. The activity check keeps running; closeControl stops
	 * it.
	 */
	private synchronized void closeControlLink(boolean wait)
	{
		if (wait)
		{
			processCloseControl(null);
		}
		else
		{
			TimerTaskManager.getInstance().scheduleOnce(this,
				new CloseControlEvent(), 0);
		}
		
		if (connectTask != null)
		{
			connectTask.cancel();
			connectTask = null;
		}
		
		if (controlTimeoutTask != null)
		{
			controlTimeoutTask.cancel();
			controlTimeoutTask = null;
		}
		
		if (bandwidthTask != null)
		{
			bandwidthTask.cancel();
			bandwidthTask = null;
		}
		
		// Restores the default codec list so the next connection starts from the same table.
		initAudioCodecs();
		
		encSettings = null;
		camCtrlInfo = null;
		
		clientToken = null;
	}
	
	/**
	 * Maps a stream name to an encryptor. The video stream name maps to video; the same name with
	 * "-telemetry" appended maps to PTZ, and with "-hires" appended to enhance. For example, with
	 * video stream "cam1", "cam1-hires" gives the enhance link. Any other name gives null.
	 */
	private CryptoManager findChannelByStream(String target)
	{
		if (target.equals(videoLink.streamName))
			return videoLink.getEncryptor();
		if (target.equals(videoLink.streamName + "-telemetry"))
			return ptzLink.getEncryptor();
		if (target.equals(videoLink.streamName + "-hires"))
			return enhanceLink.getEncryptor();
		
		return null;
	}
	private void onUnpublishEvent(ReplyResult reply)
	{
		if (listener != null)
		{
			listener.onResponse(reply);
		}
	}
	
	/**
	 * Acknowledges the drop_stream first, then passes it to each link whose stream name is listed.
	 * Names that match no link are ignored. A name that matches two links reaches only the first
	 * in the chain.
	 */
	private void handleDropStream(CommandMessage msg)
	{
		sendResponse(msg.getCommand());
		DropStream ds = (DropStream) msg.getCommand();
		Iterator it = ds.getAllStreams().iterator();
		while (it.hasNext())
		{
			String dropId = (String) it.next();
			if (dropId.equals(videoLink.streamName))
			{
				videoLink.onDropStream(ds);
			}
			else if (dropId.equals(ptzLink.streamName))
			{
				ptzLink.onStreamDropped(ds);
			}
			else if (dropId.equals(enhanceLink.streamId))
			{
				enhanceLink.onDropStream(ds);
			}
		}
	}
	
	/**
	 * Chooses the crypto manager with the same routing as handleEncryptChannel. It returns the
	 * manager's handleNegotiationStrict reply on the channel the request came in on. The method is
	 * synchronized like the other connect-state methods.
	 */
	private synchronized void handleSaNegotiation(CommandMessage msg, SelectionKey key)
	{
		SANegotiation cmd = (SANegotiation) msg.getCommand();
		CryptoManager crypto = null;
		
		try
		{
			// control channel
			if (cmd.getStreamName() == null && cmd.getSession() == -200)
			{
				if (controlLink != null)
				{
					crypto = controlLink.getCryptoManager();
				}
				else
				{
					throw new NegotiationException("No Channel Available");
				}
			}
			else if (cmd.getStreamName() != null && cmd.getStreamName().contains("-telemetry"))
			{
				if (ptzLink != null)
				{
					crypto = ptzLink.getEncryptor();
				}
				else
				{
					throw new NegotiationException("No Channel Available");
				}
			}
			else if (cmd.getStreamName() != null && cmd.getStreamName().contains("-hires"))
			{
				if (enhanceLink != null)
				{
					crypto = enhanceLink.getEncryptor();
				}
				else
				{
					throw new NegotiationException("No Channel Available");
				}
			}
			else if (videoLink != null)
			{
				crypto = videoLink.getEncryptor();
			}
			else
			{
				throw new NegotiationException("No Channel Available");
			}
			
			if (crypto != null)
			{
				Command rsp = crypto.handleNegotiationStrict(cmd);
				sendResponse(key, rsp);
			}
			else
			{
				Log.e("LNK", "Got SA Negotiation for a non-securable channel.");
				sendResponse(key, cmd, "channel_not_secure");
			}
		}
		catch (NegotiationException e)
		{
			// A failed negotiation is refused with bad_sa_id, and a fresh control connection is
			// scheduled in 5000 ms. processConnectControl closes the current control link before
			// opening the new one.
			Log.e("LNK", "Got an excpetion during SA Negotiation: "
				+ e.getMessage());
			sendResponse(key, cmd, "bad_sa_id");
			listener.onSaNegotiationFailed();
			if (connectTask != null)
			{
				connectTask.cancel();
			}
			
			connectTask = TimerTaskManager.getInstance().scheduleOnce(this,
				new ConnectControlEvent(), 5000);
		}
	}
	/**
	 * Minutes counterpart of sendListArchiveHours, with the same optional start and end rules.
	 */
	private void sendListArchiveMinutes(TimeStamp start, TimeStamp end)
	{
		ListArchive cmd = new ListArchive();
		if (start != null)
		{
			List<TimeStamp> l = new LinkedList<TimeStamp>();
			l.add(start);
			if (end != null)
			{
				l.add(end);
			}
			cmd.setMins(l);
		}
		
		Command baseCmd = cmd;
		
		CommandMessage msg = new CommandMessage(baseCmd, videoLink.streamName, clientName);
		sendMessage(msg);
	}
	/**
	 * Only failures are reported; a successful enhance_frame reply produces no callback.
	 */
	private void onEnhanceFrameResponse(CommandResponse rsp)
	{
		if (rsp != null && rsp.getError() != null)
		{
			if (listener != null)
			{
				listener.onEnhanceFrameError(rsp);
			}
		}
	}
	
	private void onUpdatePublishEvent(ReplyResult reply)
	{
		if (listener != null)
		{
			listener.onResponse(reply);
		}
	}
	
	/**
	 * Passes open_stream to the link that owns the named stream. For video, the listener is told
	 * before the link handles it.
	 */
	private void handleOpenStream(CommandMessage msg)
	{
		OpenStream os = (OpenStream) msg.getCommand();
		if (os.getStreamName().equals(videoLink.streamName))
		{
			if (listener != null)
			{
				listener.onOpeningVideo();
			}
			videoLink.onOpenStream(os);
		}
		else if (os.getStreamName().equals(ptzLink.streamName))
		{
			ptzLink.onOpenStream(os);
		}
		else if (os.getStreamName().equals(enhanceLink.streamId))
		{
			enhanceLink.onOpenStream(os);
		}
	}
	
	/**
	 * Releases the SA named by destroy_s_a. With no stream and session -200 the channel is the
	 * control link. With a stream name it is found by name; otherwise findChannelBySaId matches
	 * the session value. No channel gives channel_not_secure. An SA id that releaseSA rejects with
	 * IllegalArgumentException gives bad_sa_id.
	 */
	private void handleDestroySa(CommandMessage msg, SelectionKey key)
	{
		DestroySA cmd = (DestroySA) msg.getCommand();
		CryptoManager crypto = null;
		
		try
		{
			if (cmd.getStreamName() == null && cmd.getSession() == -200)
			{
				// control channel
				crypto = controlLink.getCryptoManager();
			}
			else
			{
				if (cmd.getStreamName() != null)
				{
					crypto = findChannelByStream(cmd.getStreamName());
				}
				else
				{
					crypto = findChannelBySaId(cmd.getSession());
				}
			}
			
			if (crypto != null)
			{
				crypto.releaseSA(cmd.getSaId());
				sendResponse(key, cmd);
			}
			else
			{
				Log.e("LNK",
					"Got a Destroy SA for a non-securable control channel.");
				sendResponse(key, cmd, "channel_not_secure");
			}
		}
		catch (IllegalArgumentException e)
		{
			Log.e("LNK", "Got a bad SA ID from Destroy SA: " + cmd.getSaId());
			sendResponse(key, cmd, "bad_sa_id");
		}
	}
	
	/**
	 * Any non-null store_frame reply, with or without an error, goes to the listener.
	 */
	private void onStoreFrameResponse(CommandResponse rsp)
	{
		if (rsp != null)
		{
			if (listener != null)
			{
				listener.onStoreFrameReply(rsp);
			}
		}
	}
	
	/**
	 * Applies a config_changed event only when its origin reads "false" in any case; other events
	 * are ignored. Each addition is handled by its node name: video_input, camera_profiles or
	 * encoding_audio.
	 */
	private void handleConfigChangedEvent(ReplyResult reply)
	{
		ConfigChanged cs = (ConfigChanged) reply.getEvent();
		Log.d("LNK", "received config_changed event!");
		if (cs.getOrigin().equalsIgnoreCase("false"))
		{
			Iterator<Map.Entry<Node2, Object>> addIt = cs.getAdditions()
				.entrySet().iterator();
			while (addIt.hasNext())
			{
				Map.Entry<Node2, Object> add = addIt.next();
				if (add.getKey().getName().equals("video_input"))
				{
					// The new input is written into both the settings and the camera data. When it
					// is numeric it is also written into ptzAddress, without the pre-3.0.0 offset
					// that updateCurrentInput applies. Text such as "Video In 2" fails to parse
					// and leaves ptzAddress unchanged.
					String input = (String) add.getValue();
					if (encSettings != null)
					{
						encSettings.deviceInput = input;
					}
					if (camCtrlInfo != null)
					{
						camCtrlInfo.currentInput = input;
					}
					
					if(ptzLink != null)
					{
						try
						{
							ptzLink.ptzAddress = Integer.parseInt(input);
						}
						catch (NumberFormatException exc)
						{
							Log.e("LNK",exc.getMessage());
						}
					}
					
					updateInputAvailability();
				}
				else if (add.getKey().getName().equals("camera_profiles") && camCtrlInfo != null)
				{
					Log.d("LNK", "CAMERA PROFILES CHANGED!");
					@SuppressWarnings("unchecked")
					LinkedHashMap<?, LinkedHashMap<Node2, String>> inputs = (LinkedHashMap<?, LinkedHashMap<Node2, String>>) add
						.getValue();
					
					// Each value is one camera's map of node to text, rebuilt into a fresh
					// CameraInputData.
					Collection<LinkedHashMap<Node2, String>> cameraInputs = inputs
						.values();
					
					for (LinkedHashMap<Node2, String> camera : cameraInputs)
					{
						try
						{
							CameraInputData inputData = new CameraInputData();
							Iterator<Node2> onCam = camera.keySet().iterator();
							Node2 item = null;
							
							while (onCam.hasNext())
							{
								item = onCam.next();
								String value = camera.get(item);
								applyCameraInputField(inputData, item, value);
							}
							
							// The rebuilt entry replaces an existing entry with the same id, after
							// mergeFrom takes the old entry's data. An id not already present is
							// not added.
							CameraInputData oldInputData = (CameraInputData) camCtrlInfo.inputs
								.remove(Integer.valueOf(inputData.id));
							if (oldInputData != null)
							{
								inputData.mergeFrom(oldInputData);
								camCtrlInfo.inputs.put(inputData.id, inputData);
							}
						}
						catch (NumberFormatException exc)
						{
							Log.d("LNK",exc.getMessage());
						}
					}
					// After all cameras are merged, the enabled inputs are recounted and the
					// current input and PTZ state are reported again.
					applyCameraInputs();
				}
				else if (add.getKey().getName().equals("encoding_audio"))
				{
					Log.d("LNK", "ENCODING AUDIO CHANGED!");
					String value = (String) add.getValue();
					if (encSettings != null)
					{
						// Only the exact text "false" disables audio; any other value, including
						// "False", enables it.
						if (value.equals("false"))
						{
							encSettings.audioEnabled = 0;
						}
						else
						{
							encSettings.audioEnabled = 1;
						}
					}
					if (listener != null)
					{
						listener.onAudioEnabledChanged(!value.equals("false"));
					}
				}
			}
		}
	}
	
	/**
	 * Repair counterpart of handleOpenStream, with the same routing by stream name.
	 */
	private void handleRepairStream(CommandMessage msg)
	{
		RepairStream cmd = (RepairStream) msg.getCommand();
		if (cmd.getStreamName().equals(videoLink.streamName))
		{
			if (listener != null)
			{
				listener.onRepairingVideo();
			}
			videoLink.onRepairStream(cmd);
		}
		else if (cmd.getStreamName().equals(ptzLink.streamName))
		{
			ptzLink.onRepairStream(cmd);
		}
		else if (cmd.getStreamName().equals(enhanceLink.streamId))
		{
			enhanceLink.onRepairStream(cmd);
		}
	}
	
	private void onReleaseEnhanceResponse(CommandResponse rsp)
	{
		if (rsp != null && listener != null)
		{
			listener.onReleaseEnhanceReply(rsp);
		}
	}
	
	/**
	 * Hands the readable control channel to Control.onAccept. An IOException tells the listener
	 * and runs the full teardown, which schedules a reconnect.
	 */
	private void readControlChannel(SelectionKey key)
	{
		try
		{
			controlLink.onAccept(key.attachment());
		}
		catch (IOException e)
		{
			Log.i("DEC", "Caught IOException in control read " + e.getMessage());
			if (listener != null)
			{
				listener.onControlLinkLost();
			}
			onControlLinkLost();
		}
	}
	
	/**
	 * Routes a status event to the link whose stream name matches.
	 */
	private void handleStatusEvent(ReplyResult reply)
	{
		Status ss = (Status) reply.getEvent();
		Log.i("DEC", "Received status " + ss.getState() + " for stream "
			+ ss.getStream());
		if (ss.getStream().equals(videoLink.streamName))
		{
			videoLink.onStatus(ss);
		}
		else if (ss.getStream().equals(ptzLink.streamName))
		{
			ptzLink.onStatus(ss);
		}
		else if (ss.getStream().equals(enhanceLink.streamId))
		{
			enhanceLink.onRemoteStatus(ss);
		}
	}
	
	private void
		onGetEncoderSettingsResponse(CommandResponse rsp)
	{
		// Encoder settings are taken only from an error-free reply whose to field equals
		// serverName. In every other case the listener receives null.
		EncoderSettingData settings = null;
		if (rsp.getError() == null && rsp.getTo().equals(serverName))
		{
			GetEncoderSettings get = (GetEncoderSettings) rsp.getCommand();
			settings = get.getSettings();
		}
		
		if (listener != null)
		{
			listener.onEncoderSettingData(settings);
		}
	}
	
	/**
	 * Routes stream_error to the matching link's loss or error handler. Links with a null name are
	 * skipped, so an unset link never matches.
	 */
	private void handleStreamErrorEvent(ReplyResult reply)
	{
		StreamError err = (StreamError) reply.getEvent();
		Log.w("LNK", "Received stream_error event: " + err.getStream());
		
		if (videoLink != null && videoLink.streamName != null && err.getStream().equals(videoLink.streamName))
		{
			videoLink.onLinkLost();
		}
		else if (ptzLink != null && ptzLink.streamName != null && err.getStream().equals(ptzLink.streamName))
		{
			ptzLink.onLinkLost();
		}
		else if (enhanceLink != null && enhanceLink.streamId != null && err.getStream().equals(enhanceLink.streamId))
		{
			enhanceLink.onLinkError();
		}
	}
	
	/**
	 * Reports the set_encoder_settings result as onDeepSleepSaved true or false.
	 */
	private void onSetEncoderSettingsResponse(CommandResponse rsp)
	{
		if (rsp.getError() == null)
		{
			if (listener != null)
			{
				listener.onDeepSleepSaved(true);
			}
		}
		else if (listener != null)
		{
			listener.onDeepSleepSaved(false);
		}
	}
	
	/**
	 * Runs on each one-second activity check. More than 45000 ms without control activity tears
	 * the link down. More than 30000 ms sends a KeepAlive, but only if nothing was written in the
	 * last 5000 ms. For example, at 35 s idle with the last write 6 s ago a KeepAlive goes out;
	 * with the last write 2 s ago nothing is sent.
	 */
	private void checkControlActivity()
	{
		if (controlLink == null || !controlLink.isConnected())
			return;
		
		long now = System.currentTimeMillis();
		
		if ((now - controlLink.getLastActivityTime()) > 45000)
		{
			Log.i("DEC", "Control Link has become inactive, closing");
			onControlLinkLost();
		}
		else if ((now - controlLink.getLastActivityTime()) > 30000
			&& (now - controlLink.getLastWriteTime()) >= 5000)
		{
			Log.i("DEC", "Sending KeepAlive");
			sendMessage(new KeepAlive());
		}
	}
	
	/**
	 * A null reply counts as success. On success, presetIndex is passed to ptzLink.setPan, camera
	 * control info and settings are fetched again, and the listener hears true.
	 */
	private void onAddCameraPresetResponse(CommandResponse response)
	{
		if (response != null && response.getError() != null)
		{
			Log.e("LNK",
				"error while setting preset at server: "
					+ response.getError());
			if (listener != null)
			{
				listener.onPresetSaved(false);
			}
		}
		else
		{
			if (ptzLink != null)
			{
				ptzLink.setPan(presetIndex);
			}
			sendCamControlInfo();
			
			if (listener != null)
			{
				listener.onPresetSaved(true);
			}
		}
	}
	
	/**
	 * Needs camCtrlInfo to be non-null, which both callers ensure. It counts enabled inputs,
	 * skipping id -1, and reports multiple inputs only when the count exceeds 1. For example, ids
	 * -1, 0 and 1 all enabled count as 2, giving true; with only -1 and 0 enabled the count is 1,
	 * giving false.
	 */
	private void applyCameraInputs()
	{
		updateCurrentInput(camCtrlInfo, encSettings);
		
		int count = 0;
		Iterator<CameraInputData> it = camCtrlInfo.inputs.values().iterator();
		while (it.hasNext())
		{
			CameraInputData input = it.next();
			
			if (input.id == -1)
				continue;
			
			if (input.enabled == 1)
			{
				count++;
			}
		}
		
		if (count > 1)
		{
			if (listener != null)
			{
				listener.onMultipleInputsChanged(true);
			}
		}
		else
		{
			if (listener != null)
			{
				listener.onMultipleInputsChanged(false);
			}
		}
		updateInputAvailability();
	}
	
	/**
	 * register_interest errors are only logged.
	 */
	private void onRegisterInterestResponse(CommandResponse rsp)
	{
		if (rsp != null && rsp.getError() != null)
		{
			Log.e("LNK",
				"register_interest response error is: " + rsp.getError());
		}
	}
	
	private void updateInputAvailability()
	{
		// Report whether PTZ is enabled on the current input, once the inputs are known
		if (camCtrlInfo == null)
		{
			return;
		}
		Iterator<CameraInputData> it = camCtrlInfo.inputs.values().iterator();
		while (it.hasNext())
		{
			CameraInputData camData = (CameraInputData) it.next();
			// getInputId returns ptzAddress. The first input with that id and PTZ enabled reports
			// true and returns early, so the virtual PTZ report below is skipped in that case.
			if (getInputId() == camData.id)
			{
				if (camData.ptzEnabled == 1)
				{
					if (listener != null)
					{
						listener.onInputPtzChanged(true);
					}
					return;
				}
			}
		}
		
		if (listener != null)
		{
			listener.onInputPtzChanged(false);
		}
		listener.onVirtualPtzChanged(isSingleInput);
	}
	
	/**
	 * A successful configure, as sent by switchInput or by the pre-3.0.0 preset path, is followed
	 * by a fresh fetch of camera control info and settings.
	 */
	private void onConfigureResponse(CommandResponse rsp)
	{
		Log.d("LNK", "configure response error is: " + rsp.getError());
		if (rsp != null && rsp.getError() == null)
		{
			sendCamControlInfo();
		}
	}
	
	/**
	 * Last step of the handshake. It stops the 30 s connect guard, tells the listener, and sends a
	 * Time command of type 202 carrying the local clock; the reply reaches onTimeResponse.
	 */
	private synchronized void onHandshakeComplete()
	{
		Log.i("DEC", "Handshaking complete");
		if (controlTimeoutTask != null)
		{
			controlTimeoutTask.cancel();
			controlTimeoutTask = null;
		}
		if (listener != null)
		{
			listener.onControlConnected();
		}
		Time time = new Time();
		time.setCommandType(202);
		time.addSTime(System.currentTimeMillis());
		sendMessage(time);
	}
	
	/**
	 * Passes the first TTime of a time reply to onTimestamp. Replies with an error or with no
	 * values are dropped.
	 */
	private void onTimeResponse(CommandResponse rsp)
	{
		if (rsp != null && rsp.getError() == null)
		{
			Time time = (Time) rsp.getCommand();
			if (time != null)
			{
				List ttimes = time.getTTimes();
				if (ttimes.size() > 0)
				{
					long value = (Long) ttimes.get(0);
					if (listener != null)
					{
						listener.onTimestamp(value);
					}
				}
			}
		}
	}
	
	/**
	 * Full teardown after any control failure. It closes the control channel synchronously, closes
	 * and resets all three stream links, and forgets any pending GetStream. It then schedules a
	 * reconnect in 5000 ms using the serverAddress, credentials and encryption flag stored by
	 * startControlConnect.
	 */
	private synchronized void onControlLinkLost()
	{
		Log.w("DEC", "controlLinkLost");
		closeControlLink(true);
		videoLink.closeLink();
		videoLink.cancelTimeout();
		ptzLink.closePtzChannel();
		ptzLink.resetState();
		enhanceLink.closeChannel();
		enhanceLink.resetState();
		pendingGetStream = null;
		
		if (controlTimeoutTask != null)
		{
			controlTimeoutTask.cancel();
			controlTimeoutTask = null;
		}
		
		if (connectTask != null)
		{
			connectTask.cancel();
		}
		connectTask = TimerTaskManager.getInstance().scheduleOnce(this,
			new ConnectControlEvent(), 5000);
	}
	
	/**
	 * A camera_control_info reply replaces camCtrlInfo only when its payload is a
	 * CameraControlData201; other payload types are ignored.
	 */
	private void onCameraControlInfoResponse(CommandResponse msg)
	{
		if (msg.getError() != null)
		{
			Log.i("DEC", msg.getError());
		}
		else
		{
			CameraControlInfo cci = (CameraControlInfo) msg.getCommand();
			if (cci.getControlData() != null
				&& cci.getControlData() instanceof CameraControlData201)
			{
				camCtrlInfo = (CameraControlData201) cci.getControlData();
				applyCameraInputs();
			}
		}
	}
	
	/**
	 * Builds a Hello with role viewer and device type mobile_viewer. The device descriptor and
	 * metadata are added when they are available. Every attempt generates a fresh challenge token.
	 * sendMessage(Command) drops the Hello if the control link is not connected.
	 */
	private void startHandshake()
	{
		logger.info("Starting hand shaking with Server ...");
		Hello hello = new Hello();
		hello.setRole("viewer");
		hello.setVersion(ViewerApplication.versionName);
		hello.setDeviceType("mobile_viewer");
		
		DeviceIdentifier.init(ViewerApplication.instance);
		String deviceDescriptor = DeviceIdentifier.getDeviceDescriptor();
		if (deviceDescriptor != null)
		{
			hello.setCustomHostId(deviceDescriptor);
		}
		
		DeviceInfo.setContext(ViewerApplication.instance);
		DeviceInfo.setAppName(deviceId);
		DeviceInfo.setAppVersion(appVersion);
		DeviceInfo.setUserName(username);
		String metaData = DeviceInfo.describe();
		if (metaData != null)
		{
			hello.setMetadata(metaData);
		}
		
		clientToken = generateClientToken();
		hello.setChallenge(clientToken);
		sendMessage(hello);
	}
	
	/**
	 * Handles a component_info reply from the video stream. It records the encoder version and
	 * sets the device flags by exact string comparison on model and product; the flags keep their
	 * previous values when model or product is null. It then requests camera control info and
	 * settings, which continues the chain get_stream, component_info, camera_control_info and
	 * get_settings.
	 */
	private void onComponentInfoResponse(CommandResponse rsp)
	{
		if (rsp.getError() == null && rsp.getTo().equals(videoLink.streamName))
		{
			ComponentInfo info = (ComponentInfo) rsp.getCommand();
			
			encoderVersion = info.getVersion();
			if (info.getModel() != null)
			{
				mobileEncoder = info.getModel().equals("Android")
					|| info.getModel().equals("iOS");
				v6Codec = info.getModel().equals("HDS600")
					|| info.getModel().equals("MINICAM")
					|| info.getModel().equals("SD Minicam");
				vatersayDevice = info.getModel().equals("HDS600");
				barraDevice = info.getModel().equals("MINICAM") 
								|| info.getModel().equals("SD Minicam");
			}
			
			if (info.getProduct() != null)
			{
				isIP350Device = info.getProduct().equals("IP350");
				isIP450Device = info.getProduct().equals("IP450");
			}
			
			isSingleInput = (info.getVirtualPtzFlag() == 1);
			
			listener.onComponentInfo(info);
			
			// now get the controlcameradata
			sendCamControlInfo();
		}
	}
	
	/**
	 * Draws 16 bytes from SecureRandom and returns them as text from ByteEncoder.
	 */
	private String generateClientToken()
	{
		SecureRandom rng = new SecureRandom();
		byte[] token = new byte[16];
		rng.nextBytes(token);
		
		ByteEncoder encoder = new ByteEncoder();
		return encoder.encode(token);
	}
	
	/**
	 * Settings are kept only from an error-free reply from the video stream. Otherwise they are
	 * cleared and reported as null. Mute is reported only when settings are present.
	 */
	private void onGetSettingsResponse(CommandResponse rsp)
	{
		if (rsp.getError() == null && rsp.getTo().equals(videoLink.streamName))
		{
			GetSettings cmd = (GetSettings) rsp.getCommand();
			encSettings = cmd.getEncoderSettings();
			updateCurrentInput(camCtrlInfo, encSettings);
		}
		else
		{
			encSettings = null;
		}
		
		if (listener != null)
		{
			listener.onEncoderSettings(encSettings);
		}
		
		if (listener != null && encSettings != null)
		{
			listener.onMuteChanged((encSettings.audioMute) == 1);
		}
	}
	
	/**
	 * An Authenticate without credentials starts authentication. The reply says whether
	 * credentials are needed, and onAuthenticateResponse acts on it.
	 */
	private void sendAuthenticate()
	{
		sendMessage(new Authenticate());
	}
	
	private void onDropStreamResponse(CommandResponse rsp)
	{
	}
	
	/**
	 * Sends list_archive with no range, which asks for whole days.
	 */
	private void sendListArchiveDays()
	{
		
		Command cmd = new ListArchive();
		
		CommandMessage msg = new CommandMessage(cmd, videoLink.streamName, clientName);
		sendMessage(msg);
	}
	
	/**
	 * Handles only replies that list all encoders, that is, with no single encoder set. It splits
	 * connected from disconnected encoders, sorts each list with EncoderNameComparator, and
	 * reports both with the current time.
	 */
	private void onStreamInfoResponse(CommandResponse rsp)
	{
		StreamInfo si = (StreamInfo) rsp.getCommand();
		if (si.getEncoder() == null)
		{
			List<EncoderData> active = new LinkedList<EncoderData>();
			List<EncoderData> inactive = new LinkedList<EncoderData>();
			
			List<EncoderData> encoders = si.getEncoders();
			Iterator<EncoderData> it = encoders.iterator();
			while (it.hasNext())
			{
				EncoderData ed = (EncoderData) it.next();
				if (ed.connected)
				{
					active.add(ed);
				}
				else
				{
					inactive.add(ed);
				}
			}
			
			EncoderNameComparator comp = new EncoderNameComparator(this);
			Collections.sort(active, comp);
			Collections.sort(inactive, comp);
				
			if (listener != null)
			{
				listener.onSearchResults(rsp.getTo(), active, inactive,
					System.currentTimeMillis());
			}
		}
	}
	
	/**
	 * Resets the list to a fixed set of entries in this order. getAudioCodecs hands out this same
	 * list object, so callers see it change.
	 */
	private void initAudioCodecs()
	{
		audioCodecs.clear();
		
		addAudioCodec("1:8000:16:4000:Narrowband", "0-1");
		addAudioCodec("1:8000:16:6000:Narrowband", "0-2");
		addAudioCodec("1:8000:16:8000:Narrowband", "0-3");
		addAudioCodec("1:8000:16:11200:Narrowband", "0-5");
		addAudioCodec("1:16000:16:12800:Wideband", "1-4");
		addAudioCodec("1:16000:16:16800:Wideband", "1-5");
		addAudioCodec("1:16000:16:20800:Wideband", "1-6");
		addAudioCodec("1:16000:16:24000:Wideband", "1-7");
		addAudioCodec("1:16000:16:28000:Wideband", "1-8");
		addAudioCodec("1:16000:16:34400:Wideband", "1-9");
		addAudioCodec("1:16000:16:42400:Wideband", "1-10");
	}
	
	private void onHelloResponse(CommandResponse rsp)
	{
		Hello hello = (Hello) rsp.getCommand();
		if (rsp.getError() == null)
		{

			// A session number equal to authSessionId, set by an earlier successful Authenticate,
			// skips authentication. Any other number is a new session: the server name, session
			// number and peer name are saved and Authenticate begins.
			if (hello.getSessionNumber() == authSessionId)
			{
				onHandshakeComplete();
			}
			else
			{
				serverName = hello.getServer();
				serverSessionId = hello.getSessionNumber();
				clientName = hello.getPeerName();
				sendAuthenticate();
			}
		}
		else
		{
			Log.w("LNK", "Hello returned error " + rsp.getError());
			serverSessionId = -1;
			authSessionId = -1;
			if (listener != null)
			{
				listener.onControlLinkLost();
			}
			// The teardown also schedules a reconnect in 5000 ms, so licence errors lead to
			// further attempts. Unrecognised errors are reported as no_licence.
			onControlLinkLost();
			
			if (rsp.getError().equals("no_licence"))
			{
				licenseListener.onLicenceNotAvailable(serverAddress);
			}
			else if (rsp.getError().equals("license_disabled"))
			{
				licenseListener.onLicenceDisabled(serverAddress);
			}
			else if (rsp.getError().equals("grace_period_expired"))
			{
				licenseListener.onLicenceGraceExpired(serverAddress);
			}
			else
			{
				licenseListener.onLicenceNotAvailable(serverAddress);
			}
		}
	}
	
	/**
	 * Handles an Authenticate reply. No error and no credentials means success: the server session
	 * becomes authSessionId and the handshake completes. Otherwise the credentials map selects a
	 * BASIC challenge, a forced password change, or failure.
	 */
	private void onAuthenticateResponse(CommandResponse rsp)
	{
		Authenticate auth = (Authenticate) rsp.getCommand();
		if (rsp.getError() == null)
		{
			if (auth.getCredentials().size() == 0)
			{
				Log.i("DEC", "Auth complete");
				authSessionId = serverSessionId;
				onHandshakeComplete();
			}
			else
			{
				Map<String, String> mi = auth.getCredentials();
				if (mi.containsKey("auth_module")
					&& mi.get("auth_module").equals("BASIC")
					&& mi.containsKey("salt"))
				{
					// BASIC challenge: the salt is Base64-decoded, mixed with the password by
					// md5Mix, and the CDATA-escaped hash is sent with the username. Any exception
					// here counts as an authentication failure and tears the link down.
					try
					{
						String salt = (String) auth.getCredentials().get("salt");
						Base64Decoder dec = new Base64Decoder();
						authSalt = dec.decode(salt);
						
						byte[] hash = PasswordCipher.md5Mix(password.getBytes("UTF8"), authSalt);
						
						Map<String, String> creds = new HashMap<String, String>();
						creds.put("hash", CDataUtil.escapeCData(hash));
						creds.put("username", username);
						
						Authenticate ar = new Authenticate();
						ar.setCredentials(creds);
						sendMessage(ar);
					}
					catch (Exception e)
					{
						if (listener != null)
						{
							listener.onAuthFailed();
						}
						onControlLinkLost();
					}
				}
				else if (mi.containsKey("password_reset_reason"))
				{

					// All four policy keys must be present; if any is missing, the reply counts as
					// an authentication failure.
					if (!mi.containsKey("password_min_length")
						|| !mi.containsKey("password_requires_nonalpha")
						|| !mi.containsKey("password_requires_number")
						|| !mi.containsKey("password_requries_uppercase"))
					{
						Log.w("LNK", "Cannot process Auth response data "
							+ mi.toString());
						if (listener != null)
						{
							listener.onAuthFailed();
						}
						onControlLinkLost();
						return;
					}
					
					this.passwordMinLength = Integer.valueOf(mi
						.get("password_min_length"));
					this.passwordRequiresNonalpha = Boolean.valueOf(mi
						.get("password_requires_nonalpha"));
					this.passwordRequiresNumber = Boolean.valueOf(mi
						.get("password_requires_number"));
					this.passwordRequiresUppercase = Boolean.valueOf(mi
						.get("password_requries_uppercase"));
					
					// Inside this branch password_reset_reason is always present, so it supplies
					// the reason.
					String resetReason = null;
					
					if (mi.containsKey("password_reset_reason"))
					{
						resetReason = mi.get("password_reset_reason");
					}
					else if (mi.containsKey("password_reset_error"))
					{
						resetReason = mi.get("password_reset_error");
					}
					
					if (listener != null)
					{
						listener.onPasswordUpdateRequired(resetReason,
							passwordMinLength, passwordRequiresNonalpha,
							passwordRequiresNumber, passwordRequiresUppercase);
					}
				}
				else if (mi.containsKey("password_reset_error"))
				{
					// Reuses the policy stored by an earlier password_reset_reason reply; the
					// values stay null if none has arrived.
					String reason = mi.get("password_reset_error");
					if (listener != null)
					{
						listener.onPasswordUpdateRequired(reason, passwordMinLength,
							passwordRequiresNonalpha, passwordRequiresNumber,
							passwordRequiresUppercase);
					}
				}
				else
				{
					Log.w("LNK", "Cannot process Auth response data "
						+ mi.toString());
					if (listener != null)
					{
						listener.onAuthFailed();
					}
					onControlLinkLost();
				}
			}
		}
		else
		{
			Log.w("LNK", "Auth returned error " + rsp.getError());
			if (listener != null)
			{
				listener.onAuthFailed();
			}
			onControlLinkLost();
			// The errors name_in_use, account_disabled, account_inactive and account_locked are
			// also reported to onAccountError with the server and user.
			String err = rsp.getError();
			if (err.equals("name_in_use") || err.equals("account_disabled")
				|| err.equals("account_inactive")
				|| err.equals("account_locked"))
			{
				listener.onAccountError(serverAddress, username, err);
			}
		}
	}
	
	/**
	 * A list_archive reply is reported at one granularity: the first non-null of days, hours and
	 * minutes. If all are null, onAvailableMinutes receives null. The error passed along is always
	 * null here, because errors take the first branch.
	 */
	private void onListArchiveResponse(CommandResponse rsp)
	{
		if (rsp.getError() != null)
		{
			listener.onArchiveError(rsp.getError());
		}
		else
		{
			List ts;
			ListArchive cmd = (ListArchive) rsp.getCommand();
			ts = cmd.getAvailDays();
			
			Map sm;
			sm = cmd.getAvailHours();
			
			Map sm2;
			sm2 = cmd.getAvailMins();
			
			if (ts != null)
			{
				if (listener != null)
				{
					listener.onAvailableDays(ts, rsp.getError());
				}
			}
			else if (sm != null)
			{
				if (listener != null)
				{
					listener.onAvailableHours(sm, rsp.getError());
				}
			}
			else if (sm2 != null)
			{
				if (listener != null)
				{
					listener.onAvailableMinutes(sm2, rsp.getError());
				}
			}
			else
			{
				if (listener != null)
				{
					listener.onAvailableMinutes(sm2, rsp.getError());
				}
			}
		}
	}
	
	/**
	 * The reply's error string is reported as the status, null meaning the lock succeeded. The
	 * release handler below works the same way.
	 */
	private void onLockResourceResponse(CommandResponse rsp)
	{
		LockResource req = (LockResource) rsp.getCommand();
		String name = req.getResource();
		String status = rsp.getError();
		if (listener != null)
		{
			listener.onResourceLocked(name, status);
		}
	}
	
	private void onReleaseResourceResponse(CommandResponse rsp)
	{
		ReleaseResource req = (ReleaseResource) rsp.getCommand();
		String name = req.getResource();
		String status = rsp.getError();
		if (listener != null)
		{
			listener.onResourceReleased(name, status);
		}
	}
	
	private void onGetArchiveBookmarksResponse(CommandResponse rsp)
	{
		GetArchiveBookmarks cmd = (GetArchiveBookmarks) rsp.getCommand();
		List<ArchiveBookmarkInfo> loaded = cmd.getBookmarks();
		if (listener != null)
		{
			listener.onBookmarksLoaded(loaded);
		}
	}
	private void onAddArchiveBookmarkResponse(CommandResponse rsp)
	{
	}
	
	private void onDeleteArchiveBookmarkResponse(CommandResponse rsp)
	{
	}
	
	/**
	 * Only the first profile in a get_profiles reply is passed to the listener.
	 */
	private void onGetProfilesResponse(CommandResponse rsp)
	{
		
		Log.i("DEC", "Processing get profiles enter");
		if (rsp.getError() != null)
		{
			Log.i("DEC", rsp.getError());
		}
		else
		{
			
			GetProfiles get = (GetProfiles) rsp.getCommand();
			Log.i("DEC", "Processing profile");
			if (listener != null)
			{
				listener.onProfileReceived((Profile) get.getProfiles().get(0));
			}
		}
	}
	
	/**
	 * Success counts only for an error-free reply from the video stream. An error reports false.
	 * An error-free reply from another target produces no callback.
	 */
	private void onConfigureProfilesResponse(CommandResponse rsp)
	{
		if (rsp.getError() == null && rsp.getTo().equals(videoLink.streamName))
		{
			if (listener != null)
			{
				listener.onStreamConfigSaved(true);
			}
		}
		else
		{
			if (rsp.getError() != null)
			{
				if (listener != null)
				{
					listener.onStreamConfigSaved(false);
				}
			}
		}
	}
	
	/**
	 * Handles the get_stream reply for pendingGetStream; a reply with nothing pending is dropped.
	 * Clearing the field before acting lets the next deferred GetStream go out.
	 */
	private void onGetStreamResponse(CommandResponse rsp)
	{
		
		if (pendingGetStream == null)
		{
			Log.d("ServerLink",
				"get stream response - m_pending_get_stream  was null");
			return;
		}
		
		GetStream get = (GetStream) rsp.getCommand();
		String stream = pendingGetStream;
		pendingGetStream = null;
		
		if (rsp.getError() != null)
		{
			Log.w("LNK", "GetStream rsp error: " + rsp.getError());
			// stream_already_open: the old stream is dropped on the server, the link's retry or
			// kick counter is raised, and the request is repeated after 500 ms.
			if (rsp.getError().equals("stream_already_open"))
			{
				DropStream ds = new DropStream();
				ds.addOutgoing(stream, clientName);
				sendMessage(ds);
				// And then just kick off a another request in a bit
				if (stream.equals(videoLink.streamName))
				{
					videoLink.retryCount++;
					requestVideoStream(videoLink.streamName, 500);
				}
				else if (stream.equals(ptzLink.streamName))
				{
					ptzLink.kickCount++;
					requestPTZStream(ptzLink.streamName, 500);
				}
				else if (stream.equals(enhanceLink.streamId))
				{
					enhanceLink.kickCount++;
					requestEnhanceStream(enhanceLink.streamId, 500);
				}
			}
			else if (rsp.getError().equals("stream_in_use"))
			{
				// stream_in_use: there is no retry. The PTZ and enhance streams tell the listener.
				if (stream.equals(ptzLink.streamName))
				{
					if (listener != null)
					{
						listener.onPtzInUse();
					}
				}
				
				if (stream.equals(enhanceLink.streamId))
				{
					if (listener != null)
					{
						listener.onEnhanceInUse();
					}
				}
			}
			else
			{
				// Any other error: unknown_stream and stream_not_ready are reported as below,
				// while other errors are only logged. Every case in this branch retries after 5000
				// ms. For PTZ and enhance, only unknown_stream is reported.
				if (!rsp.getError().equals("unknown_stream")
					&& !rsp.getError().equals("stream_not_ready"))
				{
					Log.i("DEC", "Unexpected error " + rsp.getError());
				}
				else if (stream.equals(videoLink.streamName))
				{
					if (listener != null)
					{
						listener.onVideoNotAvailable();
					}
				}
				else if (stream.equals(ptzLink.streamName)
					&& rsp.getError().equals("unknown_stream"))
				{
					listener.onPtzOpenFailed();
				}
				else if (stream.equals(enhanceLink.streamId)
					&& rsp.getError().equals("unknown_stream"))
				{
					listener.onEnhanceOpenFailed();
				}
				
				// And then just kick off a another request in a bit
				if (stream.equals(videoLink.streamName))
				{
					requestVideoStream(videoLink.streamName, 5000);
				}
				else if (stream.equals(ptzLink.streamName))
				{
					requestPTZStream(ptzLink.streamName, 5000);
				}
				else if (stream.equals(enhanceLink.streamId))
				{
					requestEnhanceStream(enhanceLink.streamId, 5000);
				}
			}
		}
		else
		{
			// On success, the video stream asks for component_info and PTZ asks for camera control
			// info. Enhance needs no follow-up.
			if (stream.equals(videoLink.streamName))
			{
				sendMessage(new CommandMessage(new ComponentInfo(), stream, clientName));
			}
			else if (stream.equals(ptzLink.streamName))
			{
				sendCamControlInfo();
			}
		}
	}
	
	/**
	 * Packs x.y.z into x*1000000 + y*1000 + z and compares the two numbers. For example, "3.0.0"
	 * becomes 3000000, while encoder version "2.10.4" becomes 2010004, so the result is false.
	 * Versions without exactly three numeric parts, or a missing encoder version, give false.
	 */
	boolean isVersionAtLeast(String checkVer)
	{
		if (checkVer == null || encoderVersion == null)
			return false;
		
		try
		{
			String[] cvp = checkVer.split("\\.");
			
			if (cvp == null || cvp.length != 3)
				return false;
			
			int checkInt = Integer.parseInt(cvp[0]) * 1000000 + Integer.parseInt(cvp[1]) * 1000 + Integer.parseInt(cvp[2]);
			
			String[] edp = encoderVersion.split("\\.");
			
			if (edp == null || edp.length != 3)
				return false;
			
			int edInt = Integer.parseInt(edp[0]) * 1000000 + Integer.parseInt(edp[1]) * 1000 + Integer.parseInt(edp[2]);
			
			return (edInt >= checkInt);
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
	
	@Override
	public void adjustBandwidth(int bps)
	{
	}
	
	/**
	 * Sends a password change through Authenticate. The old password is hashed with the salt from
	 * the last BASIC challenge. The new one goes through PasswordCipher.encrypt with user +
	 * "AUTH_PASSWORD_RESET" as its first argument. The reply is handled by onAuthenticateResponse.
	 */
	public void authUpdatePassword(String user, String oldPass, String newPass)
	{
		byte[] oldHash = null;
		String newEnc = null;
		
		try
		{
			oldHash = PasswordCipher.md5Mix(oldPass.getBytes("UTF8"), authSalt);
			newEnc = PasswordCipher.encrypt(
				user + "AUTH_PASSWORD_RESET", newPass);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		Map<String, String> creds = new HashMap<String, String>();
		creds.put("hash", CDataUtil.escapeCData(oldHash));
		creds.put("new_password", newEnc);
		creds.put("username", user);
		
		Authenticate auth = new Authenticate();
		auth.setCredentials(creds);
		sendMessage(auth);
	}
	
	/**
	 * Forwards the value to ptzLink.storePreset; nothing happens without a PTZ link.
	 */
	public void auxPTZCommand(int cmd)
	{
		if (ptzLink != null)
		{
			ptzLink.storePreset(cmd);
		}
	}
	
	/**
	 * For the control channel, controlLink.onRead runs the connect step. Once connected, if the
	 * link reports isWritable or no listener is set, only read interest is kept and no Hello is
	 * sent here; handleEncryptChannel sends it when the control channel turns readable after an SA
	 * activation. Otherwise the listener hears about the handshake and the Hello goes out. An
	 * IOException reports a failed connect and tears down, which schedules a reconnect.
	 */
	@Override
	protected void onConnectable(SelectionKey key)
	{
		if (controlLink != null && key.channel() == controlLink.getChannel())
		{
			try
			{
				controlLink.onRead(key.attachment());
				if (controlLink.isConnected())
				{
					logger.info("Control connected, handshaking");
					// Started the connect, start the handshake
					
					if (controlLink.isWritable() || listener == null)
					{
						setInterestOps(controlLink.getChannel(),
							SelectionKey.OP_READ);
					}
					else
					{
						listener.onControlHandshaking();
						startHandshake();
					}
				}
			}
			catch (IOException e)
			{
				if (listener != null)
				{
					listener.onControlConnectFailed();
				}
				onControlLinkLost();
			}
		}
		else if (ptzLink != null && key.channel() == ptzLink.getChannel())
		{
			ptzLink.resumeWrite();
		}
		else if (videoLink != null && key.channel() == videoLink.getSelectableChannel())
		{
			videoLink.checkConnection();
		}
		else if (enhanceLink != null && key.channel() == enhanceLink.getChannel())
		{
			enhanceLink.flushOutput();
		}
	}
	
	/**
	 * Routes a readable channel to its owner by identity, checking the control channel first.
	 */
	@Override
	protected void onReadable(SelectionKey key)
	{
		if (controlLink != null && key.channel() == controlLink.getChannel())
		{
			readControlChannel(key);
		}
		else if (videoLink != null && key.channel() == videoLink.getSelectableChannel())
		{
			videoLink.onChannelReady(key);
		}
		else if (ptzLink != null && key.channel() == ptzLink.getChannel())
		{
			ptzLink.send(key);
		}
		else if (enhanceLink != null && key.channel() == enhanceLink.getChannel())
		{
			enhanceLink.onReadyEvent(key);
		}
	}
	
	/**
	 * Forwards cancel to the key verifier, if one was given.
	 */
	@Override
	public void cancel()
	{
		if (keyVerifier != null)
		{
			keyVerifier.cancel();
		}
	}
	
	public synchronized void cancelConnectTask()
	{
		if (connectTask != null)
		{
			connectTask.cancel();
			connectTask = null;
		}
	}
	
	public synchronized void cancelControlTimeoutTask()
	{
		if (controlTimeoutTask != null)
		{
			controlTimeoutTask.cancel();
			controlTimeoutTask = null;
		}
	}
	
	/**
	 * Public close: the control channel closes through the deferred event, and the activity check
	 * stops so that no further idle checks run.
	 */
	public synchronized void closeControl()
	{
		closeControlLink(false);
		
		if (activityTask != null)
		{
			activityTask.cancel();
			activityTask = null;
		}
	}
	
	/**
	 * The close is scheduled as a zero-delay event rather than done on the caller's thread.
	 * closePTZ and closeVideo work the same way.
	 */
	public void closeEnhance()
	{
		TimerTaskManager.getInstance().scheduleOnce(this,
			new CloseEnhanceEvent(), 0);
	}
	
	public void closeIris()
	{
		if (ptzLink != null)
		{
			ptzLink.irisClose();
		}
	}
	
	public void closePTZ()
	{
		TimerTaskManager.getInstance().scheduleOnce(this, new ClosePTZEvent(),
			0);
	}
	
	public void closeVideo()
	{
		TimerTaskManager.getInstance()
			.scheduleOnce(this, new CloseVideoEvent(), 0);
	}
	
	public void customPTZCommand(int command)
	{
		if (ptzLink != null)
		{
			ptzLink.setPresetNumber(command);
		}
	}
	
	@Override
	protected void onWritable(SelectionKey key)
	{
		if (controlLink != null && key.channel() == controlLink.getChannel())
		{
			try
			{
				// Read-only is set before the flush, so that a message queued meanwhile keeps the
				// write interest its sender sets
				setInterestOps(controlLink.getChannel(),
					SelectionKey.OP_READ);
				// When onConnect returns false, write interest is restored so the selector reports
				// the channel writable again.
				if (!controlLink.onConnect(key.attachment()))
				{
					setInterestOps(controlLink.getChannel(),
						SelectionKey.OP_READ | SelectionKey.OP_WRITE);
				}
			}
			catch (IOException e)
			{
				Log.i("DEC", "Caught IOException in control write "
					+ e.getMessage());
				if (listener != null)
				{
					listener.onControlLinkLost();
				}
				onControlLinkLost();
			}
		}
		else if (videoLink != null && key.channel() == videoLink.getSelectableChannel())
		{
			videoLink.flushChannel();
		}
		else if (ptzLink != null && key.channel() == ptzLink.getChannel())
		{
			ptzLink.onWritable();
		}
		else if (enhanceLink != null && key.channel() == enhanceLink.getChannel())
		{
			enhanceLink.onWriteReady();
		}
	}
	
	boolean isVersion3OrLater()
	{
		return isVersionAtLeast("3.0.0");
	}
	
	public void focusFar()
	{
		if (ptzLink != null)
		{
			ptzLink.panRight();
		}
	}
	
	public void focusNear()
	{
		if (ptzLink != null)
		{
			ptzLink.tiltDown();
		}
	}
	
	/**
	 * Returns the live list, which initAudioCodecs clears and refills on every control close.
	 */
	public List getAudioCodecs()
	{
		return audioCodecs;
	}
	
	public CameraControlData201 getCamCtrlInfo()
	{
		return camCtrlInfo;
	}
	
	public String getClientName()
	{
		return clientName;
	}
	
	public EncoderSettings getEncSettings()
	{
		return encSettings;
	}
	
	public String getEncoderTimezoneID()
	{
		return encSettings != null ? encSettings.timezoneId : null;
	}
	
	public String getEncoderVersion()
	{
		return encoderVersion;
	}
	
	public boolean getEncrypted()
	{
		return encrypted;
	}
	
	/**
	 * Returns "" when there is no control link or crypto manager, null when no SA is active, and
	 * otherwise the active SA's toString.
	 */
	public String getEncryption()
	{
		if (controlLink == null || controlLink.getCryptoManager() == null)
			return "";
		
		SecurityAssociation sa = controlLink.getCryptoManager().getActiveSA();
		
		return sa == null ? null : sa.toString();
	}
	
	@Override
	public String getEntityID()
	{
		return null;
	}
	
	/**
	 * Returns the value last stored by updateCurrentInput or by a video_input config change. It is
	 * -1 when parsing failed.
	 */
	public int getInputId()
	{
		return ptzLink.ptzAddress;
	}
	
	public String getInputPTZProtocol()
	{
		return ptzLink.lastCommand;
	}
	
	public ViewerListener getListener()
	{
		return listener;
	}
	
	public String getServerAddress()
	{
		return serverAddress;
	}
	
	/**
	 * Without a key verifier, this returns null.
	 */
	@Override
	public String getServerKey(String address)
	{
		return (keyVerifier != null) ? keyVerifier.getServerKey(address) : null;
	}
	
	public String getServerName()
	{
		return serverName;
	}
	
	public VideoLink getVideoLink()
	{
		return videoLink;
	}
	
	public void goToPreset(int preset)
	{
		if (ptzLink != null)
		{
			ptzLink.setPreset(preset);
		}
	}
	
	/**
	 * Events that fail to resolve are dropped without notice. The rest are dispatched by name, and
	 * unknown names are logged.
	 */
	@Override
	public void handleEvent(ReplyResult reply)
	{
		try
		{
			reply.resolve();
		}
		catch (XmlProtocolException e)
		{
			return;
		}
		
		if (reply.getName().equals("stream_error"))
		{
			handleStreamErrorEvent(reply);
		}
		else if (reply.getName().equals("status"))
		{
			handleStatusEvent(reply);
		}
		else if (reply.getName().equals("config_changed"))
		{
			handleConfigChangedEvent(reply);
		}
		else if (reply.getName().equals("publish"))
		{
			onPublishEvent(reply);
		}
		else if (reply.getName().equals("unpublish"))
		{
			onUnpublishEvent(reply);
		}
		else if (reply.getName().equals("update_publish"))
		{
			onUpdatePublishEvent(reply);
		}
		else
		{
			Log.i("LNK", "Received unexpected event: " + reply.getName());
		}
	}
	
	/**
	 * With no selection key, any reply produced while handling falls back to the control channel.
	 */
	@Override
	public void handleMessage(CommandMessage msg)
	{
		handleMessage(msg, null);
	}
	
	/**
	 * Messages that fail to resolve are dropped. keep_alive is answered on the control channel
	 * with a fresh KeepAlive, whichever channel it arrived on.
	 */
	@Override
	public void handleMessage(CommandMessage msg, SelectionKey key)
	{
		try
		{
			msg.resolveCommand();
		}
		catch (XmlProtocolException e)
		{
			return;
		}
		
		Log.d("DEC", "Received " + msg.getName() + " message");
		
		if (msg.getName().equals("open_stream"))
		{
			handleOpenStream(msg);
		}
		else if (msg.getName().equals("repair_stream"))
		{
			handleRepairStream(msg);
		}
		else if (msg.getName().equals("drop_stream"))
		{
			handleDropStream(msg);
		}
		else if (msg.getName().equals("keep_alive"))
		{
			Log.d("DEC", "Responding to keep alive message");
			sendResponse(new KeepAlive());
		}
		else if (msg.getName().equals("s_a_negotiation"))
		{
			handleSaNegotiation(msg, key);
		}
		else if (msg.getName().equals("encrypt_channel"))
		{
			handleEncryptChannel(msg, key);
		}
		else if (msg.getName().equals("destroy_s_a"))
		{
			handleDestroySa(msg, key);
		}
		else if (msg.getName().equals("system_event"))
		{
			onSystemEventMessage(msg);
		}
		else
		{
			Log.i("LNK", "Received unexpected message: " + msg.getName());
		}
	}
	
	/**
	 * Responses that fail to resolve are dropped. The rest are dispatched by command name to the
	 * on...Response handlers.
	 */
	@Override
	public void handleResponse(CommandResponse rsp)
	{
		try
		{
			rsp.resolveCommand();
		}
		catch (XmlProtocolException e)
		{
			return;
		}
		
		Log.d("DEC", "Received " + rsp.getName() + " response");
		
		if (rsp.getName().equals("hello"))
		{
			onHelloResponse(rsp);
		}
		else if (rsp.getName().equals("authenticate"))
		{
			onAuthenticateResponse(rsp);
		}
		else if (rsp.getName().equals("get_stream"))
		{
			onGetStreamResponse(rsp);
		}
		else if (rsp.getName().equals("stream_info"))
		{
			onStreamInfoResponse(rsp);
		}
		else if (rsp.getName().equals("drop_stream"))
		{
			onDropStreamResponse(rsp);
		}
		else if (rsp.getName().equals("component_info"))
		{
			onComponentInfoResponse(rsp);
		}
		else if (rsp.getName().equals("get_settings"))
		{
			onGetSettingsResponse(rsp);
		}
		else if (rsp.getName().equals("camera_control_info"))
		{
			onCameraControlInfoResponse(rsp);
		}
		else if (rsp.getName().equals("time"))
		{
			onTimeResponse(rsp);
		}
		else if (rsp.getName().equals("keep_alive"))
		{
			// Nothing
		}
		else if (rsp.getName().equals("get_profiles"))
		{
			onGetProfilesResponse(rsp);
		}
		else if (rsp.getName().equals("configure_profiles"))
		{
			onConfigureProfilesResponse(rsp);
		}
		else if (rsp.getName().equals("configure"))
		{
			onConfigureResponse(rsp);
		}
		else if (rsp.getName().equals("get_encoder_settings"))
		{
			onGetEncoderSettingsResponse(rsp);
		}
		else if (rsp.getName().equals("set_encoder_settings"))
		{
			onSetEncoderSettingsResponse(rsp);
		}
		else if (rsp.getName().equals("register_interest"))
		{
			onRegisterInterestResponse(rsp);
		}
		else if (rsp.getName().equals("add_camera_preset_info"))
		{
			onAddCameraPresetResponse(rsp);
		}
		else if (rsp.getName().equals("capture_frame"))
		{
			onCaptureFrameResponse(rsp);
		}
		else if (rsp.getName().equals("enhance_frame"))
		{
			onEnhanceFrameResponse(rsp);
		}
		else if (rsp.getName().equals("store_frame"))
		{
			onStoreFrameResponse(rsp);
		}
		else if (rsp.getName().equals("release_enhance"))
		{
			onReleaseEnhanceResponse(rsp);
		}
		else if (rsp.getName().equals("list_archive"))
		{
			onListArchiveResponse(rsp);
		}
		else if (rsp.getName().equals("lock_resource"))
		{
			onLockResourceResponse(rsp);
		}
		else if (rsp.getName().equals("release_resource"))
		{
			onReleaseResourceResponse(rsp);
		}
		else if (rsp.getName().equals("start_archive_playback"))
		{
			onAStartArchivePlaybackResponse(rsp);
		}
		else if (rsp.getName().equals("stop_archive_playback"))
		{
			onStopArchivePlaybackResponse(rsp);
		}
		else if (rsp.getName().equals("set_archive_playback_pos"))
		{
			onSetArchivePlaybackPosResponse(rsp);
		}
		else if (rsp.getName().equals("set_archive_playback_speed"))
		{
			onSetArchivePlaybackSpeedResponse(rsp);
		}
		else if (rsp.getName().equals("get_archive_bookmarks"))
		{
			onGetArchiveBookmarksResponse(rsp);
		}
		else if (rsp.getName().equals("add_archive_bookmark"))
		{
			onAddArchiveBookmarkResponse(rsp);
		}
		else if (rsp.getName().equals("delete_archive_bookmark"))
		{
			onDeleteArchiveBookmarkResponse(rsp);
		}
		else
		{
			Log.i("LNK", "Received unexpected response: " + rsp.getName());
		}
	}
	
	public boolean isBarra()
	{
		return barraDevice;
	}
	
	/**
	 * True only when a control link exists and reports itself connected.
	 */
	public boolean isControlConnected()
	{
		return controlLink != null && controlLink.isConnected();
	}
	
	public boolean isEnhanceConnected()
	{
		return enhanceLink != null && enhanceLink.isActive();
	}
	
	public boolean isIP350()
	{
		return isIP350Device;
	}
	
	public boolean isIP450()
	{
		return isIP450Device;
	}
	
	public boolean isMobileEncoder()
	{
		return mobileEncoder;
	}
	
	public boolean isPTZConnected()
	{
		return ptzLink != null && ptzLink.isActive();
	}
	
	public boolean isV6Codec()
	{
		return v6Codec;
	}
	
	public boolean isVatersay()
	{
		return vatersayDevice;
	}
	
	public void listArchiveDays()
	{
		sendListArchiveDays();
	}
	
	public void listArchiveHours(TimeStamp start, TimeStamp end)
	{
		sendListArchiveHours(start, end);
	}
	public void listArchiveMinutes(TimeStamp start, TimeStamp end)
	{
		sendListArchiveMinutes(start, end);
	}
	
	public void openIris()
	{
		if (ptzLink != null)
		{
			ptzLink.irisOpen();
		}
	}
	
	/**
	 * Any reported packet loss leads to a key-frame request, rate-limited by sendKeyFrame.
	 */
	@Override
	public void packetLost(ArrayList lostSeqnos)
	{
		Log.w("DEC", "Packets Lost");
		sendKeyFrame();
	}
	
	public void panDown(int speed)
	{
		if (ptzLink != null)
		{
			ptzLink.setIris(speed);
		}
	}
	
	public void panLeft(int speed)
	{
		if (ptzLink != null)
		{
			ptzLink.setTilt(speed);
		}
	}
	public void panRight(int speed)
	{
		if (ptzLink != null)
		{
			ptzLink.setZoom(speed);
		}
	}
	
	public void panUp(int speed)
	{
		if (ptzLink != null)
		{
			ptzLink.setFocus(speed);
		}
	}
	
	/**
	 * Handler for the one-second activity check: it checks control link idleness first, then the
	 * video watchdog.
	 */
	public void processActivityCheck(ActivityCheckEvent event)
	{
		checkControlActivity();
		if (videoLink != null)
		{
			videoLink.checkWatchdog();
		}
	}
	
	public void processBandwidthReport(BandwidthReportEvent event)
	{
		if (videoLink != null)
		{
			videoLink.reportBitrate();
		}
	}
	
	@Override
	public void stop()
	{
		super.stop();
		// The selector thread has ended: what it left queued (goodbye) goes out now and the
		// control link closes
		processCloseControl(null);
	}
	
	/**
	 * Flushes what is queued, deregisters the channel from the selector, closes it and clears
	 * controlLink. After this, sendMessage does nothing and startControlConnect is allowed again.
	 */
	public void processCloseControl(CloseControlEvent event)
	{
		if (controlLink != null)
		{
			Log.i("DEC", "Closing Control Channel");
			try
			{
				// What is still queued (goodbye) goes out before the channel closes
				controlLink.onConnect(null);
			}
			catch (IOException e)
			{
				Log.i("DEC", "IOException: " + e.getMessage());
			}
			removeChannel(controlLink.getChannel());
			controlLink.onClose();
			controlLink = null;
		}
	}
	
	/**
	 * Tells the server to drop the enhance stream and raises kickCount before closing the channel.
	 * It forgets the pending GetStream if it was this stream. Clearing streamId means later events
	 * for the old name no longer match the link.
	 */
	public void processCloseEnhance(CloseEnhanceEvent event)
	{
		if (enhanceLink != null)
		{
			Log.i("DEC", "Closing enhance Channel");
			DropStream ds = new DropStream();
			ds.addOutgoing(enhanceLink.streamId, getClientName());
			sendMessage(ds);
			enhanceLink.kickCount++;
			enhanceLink.closeChannel();
			
			if (pendingGetStream != null
				&& pendingGetStream.equals(enhanceLink.streamId))
			{
				pendingGetStream = null;
			}
			
			enhanceLink.streamId = null;
		}
	}
	
	/**
	 * Same sequence as processCloseEnhance, for the PTZ stream.
	 */
	public void processClosePTZ(ClosePTZEvent event)
	{
		if (ptzLink != null)
		{
			Log.i("DEC", "Closing PTZ Channel");
			DropStream ds = new DropStream();
			ds.addOutgoing(ptzLink.streamName, getClientName());
			sendMessage(ds);
			ptzLink.kickCount++;
			ptzLink.closePtzChannel();
			
			if (pendingGetStream != null
				&& pendingGetStream.equals(ptzLink.streamName))
			{
				pendingGetStream = null;
			}
			
			ptzLink.streamName = null;
		}
	}
	
	/**
	 * Unlike PTZ and enhance, the video link keeps its stream name after closing.
	 */
	public void processCloseVideo(CloseVideoEvent event)
	{
		if (videoLink != null)
		{
			Log.i("DEC", "Closing Video Channel");
			DropStream ds = new DropStream();
			ds.addOutgoing(videoLink.streamName, getClientName());
			sendMessage(ds);
			videoLink.retryCount++;
			videoLink.closeLink();
		}
	}
	
	/**
	 * Handler for the connect event; a null event is ignored. connectTask is cleared because it
	 * has just fired. Any old control link is deregistered and closed. Port 9301 with a
	 * CryptoManager is used when encrypted, otherwise 9300. The Control object is registered for
	 * connect and read with itself as attachment, and a 30 s timeout is armed. Failures here only
	 * notify the listener; no reconnect is scheduled from this method.
	 */
	public synchronized void
		processConnectControl(ConnectControlEvent event)
	{
		if (event != null)
		{
			connectTask = null;
			
			if (controlLink != null)
			{
				removeChannel(controlLink.getChannel());
				controlLink.onClose();
			}
			
			try
			{
				if (listener != null)
				{
					listener.onConnectionPending();
				}
				
				Log.i("DEC", "Starting Control Connection to " + serverAddress);
				TcpChannel tcpChannel = new TcpChannel();
				
				if (encrypted)
				{
					tcpChannel.setSecurity(new CryptoManager(this));
				}
				
				tcpChannel.connect(serverAddress, (encrypted ? 9301 : 9300));
				
				controlLink = new Control(tcpChannel);
				
				controlLink.setEventHandler(this);
				controlLink.setMessageHandler(this);
				controlLink.setResponseHandler(this);
				
				registerChannel(controlLink.getChannel(),
					SelectionKey.OP_CONNECT | SelectionKey.OP_READ, controlLink);
				
				// now start a timeout timer on this
				if (controlTimeoutTask != null)
				{
					controlTimeoutTask.cancel();
				}
				controlTimeoutTask = TimerTaskManager.getInstance()
					.scheduleOnce(this, new ControlConnectTimeoutEvent(),
						(30 * 1000));
			}
			catch (IOException e)
			{
				// A resolve failure is told apart from other connect errors by the exception
				// message prefix.
				if (e.getMessage().startsWith("Could not resolve address"))
				{
					if (listener != null)
					{
						listener.onResolveFailed();
					}
				}
				else
				{
					if (listener != null)
					{
						listener.onControlConnectFailed();
					}
				}
			}
			catch (RegistrationException e)
			{
				if (listener != null)
				{
					listener.onControlConnectFailed();
				}
			}
		}
	}
	
	/**
	 * Passes the continue-connect event to the link whose stream name matches its target.
	 */
	public void
		processContinueConnect(ContinueConnectEvent event)
	{
		if (event.target.equals(videoLink.streamName))
		{
			videoLink.resumeUdp();
		}
		else if (event.target.equals(ptzLink.streamName))
		{
			ptzLink.onReady();
		}
		else if (event.target.equals(enhanceLink.streamId))
		{
			enhanceLink.onCloseRequested();
		}
	}
	
	/**
	 * After 30 s without completing the handshake, the connect is reported as failed and the link
	 * is torn down, which schedules a reconnect.
	 */
	public void processControlConnectTimeout(
		ControlConnectTimeoutEvent event)
	{
		Log.i("DEC", "Control Connect Timeout reached");
		if (listener != null)
		{
			listener.onControlConnectFailed();
		}
		onControlLinkLost();
		if (listener != null)
		{
			listener.onControlLinkLost();
		}
	}
	
	/**
	 * Clearing the pending GetStream first lets deferred requests for other streams proceed; the
	 * matching link is then told about the timeout.
	 */
	public void processOpenStreamTimeout(OpenStreamTimeoutEvent event)
	{
		if (pendingGetStream != null && event.target.equals(pendingGetStream))
		{
			pendingGetStream = null;
		}
		
		if (event.target.equals(videoLink.streamName))
		{
			videoLink.onOpenTimeout();
		}
		else if (event.target.equals(ptzLink.streamName))
		{
			ptzLink.onOpenTimeout();
		}
		else if (event.target.equals(enhanceLink.streamId))
		{
			enhanceLink.onTimeout();
		}
	}
	
	/**
	 * The command type depends on the encoder version: 300 for 3.0.0 or later, 201 for 2.0.5 or
	 * later, otherwise 200. For example, encoder "2.0.7" gets 201.
	 */
	public void processSendGetProfile(SendGetProfileEvent event)
	{
		Log.i("DEC", "Requesting profile with filter " + event.profileName);
		GetProfiles get = new GetProfiles();
		get.reset();
		int p_v = 200;
		if (isVersionAtLeast("3.0.0"))
		{
			p_v = 300;
		}
		else if (isVersionAtLeast("2.0.5"))
		{
			p_v = 201;
		}
		get.setCommandType(p_v);
		get.setFilter(event.profileName);
		
		Command baseCmd = get;
		
		CommandMessage msg = new CommandMessage(baseCmd, videoLink.streamName, clientName);
		sendMessage(msg);
	}
	
	/**
	 * Keeps at most one GetStream outstanding. A request for a different stream while one is
	 * pending reschedules the same event after 1000 ms; a repeat for the pending stream is
	 * dropped. Only names matching a link become pending and start that link's open timeout; any
	 * other name is sent untracked.
	 */
	public void processSendGetStream(SendGetStreamEvent event)
	{
		if (event == null)
			return;
		
		if (pendingGetStream != null)
		{
			if (!pendingGetStream.equals(event.streamId))
			{
				Log.i("DEC", "Get Stream: '" + event.streamId
					+ "' is waiting on pending stream: '" + pendingGetStream
					+ "'");
				TimerTaskManager.getInstance().scheduleOnce(this, event, 1000);
			}
			return;
		}
		
		Log.i("DEC", "Sending get stream: '" + event.streamId + "'");
		GetStream get = new GetStream();
		get.setStreamName(event.streamId);
		get.setMediaType(event.serverAddress);
		get.setTransport(event.sessionId);
		sendMessage(get);
		if (event.streamId.equals(videoLink.streamName))
		{
			pendingGetStream = event.streamId;
			videoLink.scheduleTimeout();
			
			if (listener != null)
			{
				listener.onRequestingVideo();
			}
		}
		else if (event.streamId.equals(ptzLink.streamName))
		{
			pendingGetStream = event.streamId;
			ptzLink.startOpenTimeout();
		}
		else if (event.streamId.equals(enhanceLink.streamId))
		{
			pendingGetStream = event.streamId;
			enhanceLink.startTimeout();
		}
		
	}
	
	/**
	 * Clears keyFrameTask so the next request can be scheduled, records the send time, and sends
	 * RequestKeyFrame as an event on the control link.
	 */
	public void processSendKeyFrame(SendKeyFrameEvent event)
	{
		keyFrameTask = null;
		lastKeyFrameTime = System.currentTimeMillis();
		RequestKeyFrame keyRequest = new RequestKeyFrame();
		keyRequest.setStream(event.target);
		sendEvent(keyRequest);
	}
	
	/**
	 * Asks for every encoder with location data, or for a single encoder when the event names one.
	 */
	public void processSendStreamInfo(SendStreamInfoEvent event)
	{
		StreamInfo info = new StreamInfo();
		info.setFilterAll(true);
		info.setLocation(true);
		if (event.getStreamInfo() != null)
		{
			info.setEncoder(event.getStreamInfo());
		}
		sendMessage(info);
	}
	
	public void ptzStop()
	{
		if (ptzLink != null)
		{
			ptzLink.stop();
		}
	}
	
	/**
	 * Cancels the key verifier before releasing the selector's resources.
	 */
	@Override
	public void releaseResources()
	{
		if (keyVerifier != null)
		{
			keyVerifier.cancel();
		}
		super.releaseResources();
	}
	
	public void requestEnhanceStream(String streamName)
	{
		requestEnhanceStream(streamName, 0);
	}
	
	/**
	 * Requests an enhance stream only when connected and given a non-null name. streamId is set
	 * before scheduling so that the reply and later events match this link.
	 */
	public void requestEnhanceStream(String streamName, int delay)
	{
		if (isControlConnected() && streamName != null)
		{
			Log.i("LNK", "Requesting Enhance stream " + streamName);
			enhanceLink.streamId = streamName;
			
			SendGetStreamEvent event = new SendGetStreamEvent(streamName, "data", "tcp");
			
			TimerTaskManager.getInstance().scheduleOnce(this, event, delay);
		}
	}
	
	public void requestPTZStream(String streamName)
	{
		requestPTZStream(streamName, 0);
	}
	
	/**
	 * Same as the enhance request, but with no null check on the name.
	 */
	public void requestPTZStream(String streamName, int delay)
	{
		if (isControlConnected())
		{
			Log.i("DEC", "Requesting PTZ stream " + streamName);
			ptzLink.streamName = streamName;
			
			SendGetStreamEvent event = new SendGetStreamEvent(streamName, "data", "tcp");
			
			TimerTaskManager.getInstance().scheduleOnce(this, event, delay);
		}
	}
	
	public void requestProfile(String profileName)
	{
		Log.i("DEC", "Requesting profile");
		
		SendGetProfileEvent event = new SendGetProfileEvent(profileName);
		
		TimerTaskManager.getInstance().scheduleOnce(this, event, 0);
	}
	
	public void requestStreamList(String serverName)
	{
		Log.i("DEC", "Requesting stream list");
		SendStreamInfoEvent event = new SendStreamInfoEvent(serverName);
		
		TimerTaskManager.getInstance().scheduleOnce(this, event, 0);
	}
	
	/**
	 * The transport comes from the video link. The one-second bandwidth report timer is started
	 * the first time only.
	 */
	public synchronized void requestVideoStream(String streamName, int delay)
	{
		if (isControlConnected())
		{
			Log.i("DEC", "Requesting video stream " + streamName);
			videoLink.streamName = streamName;
			
			SendGetStreamEvent event = new SendGetStreamEvent(streamName,
				"video", videoLink.transport);
			
			TimerTaskManager.getInstance().scheduleOnce(this, event, delay);
			
			if (bandwidthTask == null)
			{
				bandwidthTask = TimerTaskManager.getInstance()
					.scheduleRepeating(this, new BandwidthReportEvent(),
						(1 * 1000), (1 * 1000));
			}
		}
	}
	
	public void resetStreamState()
	{
		if (videoLink != null)
		{
			videoLink.cancelTimeout();
		}
		if (ptzLink != null)
		{
			ptzLink.resetState();
		}
		if (enhanceLink != null)
		{
			enhanceLink.resetState();
		}
	}
	
	/**
	 * The bookmark is addressed to the server and records the video stream name and the current
	 * input from getInputId. The comment is optional.
	 */
	public void sendAddArchiveBookmark(long time, String name,
		String comment)
	{
		ArchiveBookmarkInfo info = new ArchiveBookmarkInfo();
		info.setTime(time);
		info.setName(name);
		if (comment != null)
		{
			info.setDescription(comment);
		}
		info.setEncoderName(videoLink.streamName);
		info.setInput(getInputId());
		
		AddArchiveBookmark cmd = new AddArchiveBookmark();
		cmd.setBookmark(info);
		
		sendMessage(new CommandMessage(cmd, serverName, clientName));
	}
	
	/**
	 * Asks for camera control info for the video stream name with "-telemetry" appended, then asks
	 * for settings. Their replies refresh camCtrlInfo and encSettings in turn.
	 */
	public void sendCamControlInfo()
	{
		CameraControlInfo cci = new CameraControlInfo();
		cci.setName(videoLink.streamName + "-telemetry");
		sendMessage(cci);
		
		sendGetSettings();
	}
	
	public void sendComponentInfo()
	{
		
		sendMessage(new CommandMessage(new ComponentInfo(), videoLink.streamName, clientName));
	}
	
	/**
	 * Uses the same version-to-command-type mapping as processSendGetProfile.
	 */
	public void sendConfigureProfiles(Profile prof)
	{
		List<Profile> profiles = new LinkedList<Profile>();
		profiles.add(prof);
		ConfigureProfiles cmd = new ConfigureProfiles();
		int p_v = 200;
		if (isVersionAtLeast("3.0.0"))
		{
			p_v = 300;
		}
		else if (isVersionAtLeast("2.0.5"))
		{
			p_v = 201;
		}
		cmd.setCommandType(p_v);
		cmd.setProfiles(profiles);
		sendMessage(new CommandMessage(cmd, videoLink.streamName, clientName));
	}
	
	public void sendDeleteArchiveBookmark(ArchiveBookmarkInfo info)
	{
		DeleteArchiveBookmark cmd = new DeleteArchiveBookmark();
		cmd.setBookmark(info);
		
		sendMessage(new CommandMessage(cmd, serverName, clientName));
	}
	
	/**
	 * An event is queued only when connected. Write interest is then set so onWritable flushes it.
	 */
	public void sendEvent(Event evt)
	{
		if (controlLink != null && controlLink.isConnected())
		{
			ReplyResult rr = new ReplyResult(evt, serverName, clientName);
			controlLink.queueEvent(rr);
			setInterestOps(controlLink.getChannel(), SelectionKey.OP_READ
				| SelectionKey.OP_WRITE);
		}
	}
	
	public void sendGetArchiveBookmarks()
	{
		GetArchiveBookmarks cmd = new GetArchiveBookmarks();
		cmd.setEncoderName(videoLink.streamName);
		sendMessage(new CommandMessage(cmd, serverName, clientName));
	}
	
	/**
	 * Asks the server for the video encoder's settings, filtered to DeepSleep; the reply reaches
	 * onGetEncoderSettingsResponse.
	 */
	public void sendGetEncoderSettings()
	{
		GetEncoderSettings get = new GetEncoderSettings();
		get.setEncoderName(videoLink.streamName);
		get.addFilter("DeepSleep");
		sendMessage(new CommandMessage(get, serverName, clientName));
	}
	
	public void sendGetSettings()
	{
		GetSettings cmd = new GetSettings();
		int p_v = 200;
		if (isVersionAtLeast("3.0.0"))
		{
			p_v = 300;
		}
		else if (isVersionAtLeast("2.0.5"))
		{
			p_v = 201;
		}
		cmd.setCommandType(p_v);
		
		sendMessage(new CommandMessage(cmd, videoLink.streamName, clientName));
	}
	
	public void sendGoodbye()
	{
		logger.info("Saying goodbye to server");
		sendMessage(new Goodbye());
	}
	
	/**
	 * Keeps key-frame requests at least 7000 ms apart. For example, 3000 ms after the last request
	 * the delay is 4000 ms; after 9000 ms it is 0. While one request is scheduled, further calls
	 * do nothing.
	 */
	public void sendKeyFrame()
	{
		if (keyFrameTask == null)
		{
			long now = System.currentTimeMillis();
			long diff = now - lastKeyFrameTime;
			long delay = diff > 7000 ? 0 : 7000 - diff;
			
			SendKeyFrameEvent event = new SendKeyFrameEvent(
				videoLink.streamName);
			
			keyFrameTask = TimerTaskManager.getInstance()
				.scheduleOnce(this, event, delay);
		}
	}
	
	public void sendLockReource(String resource)
	{
		LockResource lr = new LockResource();
		lr.setResource(resource);
		Command cmd = lr;
		sendMessage(new CommandMessage(cmd, videoLink.streamName, clientName));
	}
	
	/**
	 * Queues whenever a control link exists, even before it is connected. Read and write interest
	 * are set so onWritable will flush the message.
	 */
	public void sendMessage(CommandMessage msg)
	{
		if (controlLink != null)
		{
			controlLink.queueMessage(msg, this);
			setInterestOps(controlLink.getChannel(), SelectionKey.OP_READ
				| SelectionKey.OP_WRITE);
		}
	}
	
	/**
	 * Unlike the overload above, this one requires a connected link. The command is addressed to
	 * the server name.
	 */
	public void sendMessage(Command command)
	{
		if (controlLink != null && controlLink.isConnected())
		{
			CommandMessage msg = new CommandMessage(command, serverName, clientName);
			sendMessage(msg);
		}
	}
	
	public void sendReleaseReource(String resource)
	{
		ReleaseResource lr = new ReleaseResource();
		lr.setResource(resource);
		Command cmd = lr;
		sendMessage(new CommandMessage(cmd, videoLink.streamName, clientName));
	}
	
	public void sendResponse(Command command)
	{
		sendResponse(command, (String) null);
	}
	
	/**
	 * Replies on the control channel only when it is connected; otherwise the reply is dropped.
	 */
	public void sendResponse(Command command, String error)
	{
		if (controlLink != null && controlLink.isConnected())
		{
			CommandResponse response = new CommandResponse(command, serverName, clientName, error);
			controlLink.queueResponse(response);
			setInterestOps(controlLink.getChannel(), SelectionKey.OP_READ
				| SelectionKey.OP_WRITE);
		}
	}
	
	public void sendResponse(SelectionKey key, Command command)
	{
		sendResponse(key, command, (String) null);
	}
	
	/**
	 * Sends the reply back on the channel identified by key, provided that link's channel is
	 * connected; otherwise nothing is sent on it. A null key, or any other channel, falls back to
	 * the control channel.
	 */
	public void sendResponse(SelectionKey key, Command command, String error)
	{
		CommandResponse response = new CommandResponse(command, serverName, clientName, error);
		
		if (key != null && key.channel() == ptzLink.getChannel())
		{
			if (ptzLink != null && ptzLink.channel.isConnected())
			{
				ptzLink.sendXml(response);
				setInterestOps(ptzLink.getChannel(), SelectionKey.OP_READ
					| SelectionKey.OP_WRITE);
			}
		}
		else if (key != null && key.channel() == enhanceLink.getChannel())
		{
			if (enhanceLink != null && enhanceLink.channel.isConnected())
			{
				enhanceLink.sendMessage(response);
				setInterestOps(enhanceLink.getChannel(), SelectionKey.OP_READ
					| SelectionKey.OP_WRITE);
			}
		}
		else if (key != null && key.channel() == videoLink.getSelectableChannel())
		{
			if (videoLink != null && videoLink.channel.isConnected())
			{
				videoLink.sendXml(response);
				setInterestOps(videoLink.getSelectableChannel(), SelectionKey.OP_READ
					| SelectionKey.OP_WRITE);
			}
		}
		else
		{
			sendResponse(command, error);
		}
	}
	
	/**
	 * The position is formatted in UTC as yyyy/M/d-H:m:s without zero padding, so 07:05:09 becomes
	 * 7:5:9. Archive input 0 is always used.
	 */
	public void setArchivePlaybackPosition(TimeStamp timestamp)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d-H:m:s");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String position = formatter.format(new Date(timestamp.toMillis()));
		
		SetArchivePlaybackPos cmd = new SetArchivePlaybackPos();
		cmd.setTime(position);
		cmd.setArchiveInput(0);
		sendMessage(new CommandMessage(cmd, videoLink.streamName, clientName));
	}
	
	public void setArchivePlaybackSpeed(double speed)
	{
		SetArchivePlaybackSpeed cmd = new SetArchivePlaybackSpeed();
		cmd.setSpeed(speed);
		sendMessage(new CommandMessage(cmd, videoLink.streamName, clientName));
	}
	
	/**
	 * Saves the index for the reply handler. On 3.0.0 or later it sends AddCameraPresetInfo of
	 * type 300 to the server; on older encoders it sends a Configure carrying the preset to the
	 * video stream, whose reply reaches onConfigureResponse. It returns true whenever a PTZ link
	 * exists, before any reply arrives.
	 */
	public boolean setPtzPreset(int index, String title)
	{
		boolean result = false;
		presetIndex = index;
		if (ptzLink != null)
		{
			if (isVersionAtLeast("3.0.0"))
			{
				CameraPresetData data = new CameraPresetData();
				data.setEncoderName(videoLink.streamName);
				data.setInput(ptzLink.ptzAddress);
				data.putPreset(index, title);
				AddCameraPresetInfo cmd = new AddCameraPresetInfo();
				cmd.setCommandType(300);
				cmd.addPreset(data);
				sendMessage(cmd);
			}
			else
			{
				CameraProfileData cpd = new CameraProfileData();
				cpd.id = ptzLink.ptzAddress;
				cpd.presets.putPreset(index, title);
				EncoderSettings es = new EncoderSettings();
				es.cameraProfiles.add(cpd);
				Configure cmd = new Configure();
				cmd.setEncoderSettings(es);
				sendMessage(new CommandMessage(cmd, getVideoLink().streamName, getClientName()));
			}
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * The same listener is also handed to all three stream links.
	 */
	public void setServerLinkListener(ViewerListener aListener)
	{
		listener = aListener;
		videoLink.setListener(aListener);
		ptzLink.setListener(aListener);
		enhanceLink.setListener(aListener);
	}
	
	public void setSystemEventListener(XmlMessageListener listener)
	{
		this.systemEventListener = listener;
	}
	
	public void setUsingVptz(boolean usingVptz)
	{
		if (ptzLink != null)
		{
			ptzLink.setSpeedLimited(usingVptz);
		}
	}
	
	public void startArchivePlayback(TimeStamp time)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/M/d-H:m:s");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String timeInput = formatter.format(new Date(time.toMillis()));
		
		StartArchivePlayback cmd = new StartArchivePlayback();
		cmd.setTime(timeInput);
		cmd.setArchiveInput(0);
		
		sendMessage(new CommandMessage(cmd, videoLink.streamName, clientName));
	}
	
	/**
	 * Refuses to start, returning false, while a control link exists. It stores the address,
	 * credentials and encryption flag for this and later reconnects. It then schedules an
	 * immediate connect and a one-second repeating activity check.
	 */
	public synchronized boolean startControlConnect(String serverName,
		String theUsername, String thePassword, boolean isEncrypted)
	{
		if (controlLink != null)
		{
			return false;
		}
		
		serverAddress = serverName;
		username = theUsername;
		password = thePassword;
		encrypted = isEncrypted;
		
		if (connectTask != null)
		{
			connectTask.cancel();
		}
		
		connectTask = TimerTaskManager.getInstance().scheduleOnce(this,
			new ConnectControlEvent(), 0);
		
		if (activityTask != null)
		{
			activityTask.cancel();
		}
		
		activityTask = TimerTaskManager.getInstance().scheduleRepeating(this,
			new ActivityCheckEvent(), (1 * 1000), (1 * 1000));
		
		return true;
	}
	
	public void stopArchivePlayback()
	{
		StopArchivePlayback cmd = new StopArchivePlayback();
		sendMessage(new CommandMessage(cmd, videoLink.streamName, clientName));
	}
	
	/**
	 * On 3.0.0 or later the input number is sent as-is, with command type 300. Older encoders get
	 * text instead: toInput 0 becomes "Video In 1". The reply reaches onConfigureResponse, which
	 * fetches settings again.
	 */
	public void switchInput(int toInput)
	{
		Configure config = new Configure();
		EncoderSettings settings = new EncoderSettings();
		
		if (isVersionAtLeast("3.0.0"))
		{
			settings.videoInput = toInput;
			config.setCommandType(300);
		}
		else
		{
			// -1 selects all inputs
			if (toInput == -1)
			{
				settings.deviceInput = DEFAULT_INPUT_LABEL;
			}
			else
			{
				int realInput = (toInput + 1);
				settings.deviceInput = "Video In " + realInput;
			}
		}
		
		config.setEncoderSettings(settings);
		
		CommandMessage msg = new CommandMessage(config, getVideoLink().streamName, getClientName());
		Log.d("DEC", "sending command to switch to input: " + toInput);
		sendMessage(msg);
	}
	
	public void toggleAutoFocus()
	{
		if (ptzLink != null)
		{
			ptzLink.panLeft();
		}
	}
	
	public void toggleAutoIris()
	{
		if (ptzLink != null)
		{
			ptzLink.zoomOut();
		}
	}
	
	public void toggleBacklight()
	{
		if (ptzLink != null)
		{
			ptzLink.zoomIn();
		}
	}
	
	/**
	 * Passes serverAddress, address, keyType and base64Key to the verifier; keyHash is not passed.
	 * It returns false when no verifier is set.
	 */
	@Override
	public boolean verifyNewServerKey(String address,
		String keyType, String keyHash, String base64Key)
	{
		return (keyVerifier != null) ? keyVerifier.verifyNewServerKey(
			serverAddress, address, keyType, base64Key) : false;
	}
	
	/**
	 * Passes keyHash where the method above passes keyType. It returns false when no verifier is
	 * set.
	 */
	@Override
	public boolean verifyServerKeyChange(String address,
		String keyType, String keyHash, String base64Key)
	{
		return (keyVerifier != null) ? keyVerifier.verifyServerKeyChange(
			serverAddress, address, keyHash, base64Key) : false;
	}
	
	public void vptzReset()
	{
		if (ptzLink != null)
		{
			ptzLink.autoFocus();
		}
	}
	
	public void zoomIn()
	{
		if (ptzLink != null)
		{
			ptzLink.focusFar();
		}
	}
	
	public void zoomOut()
	{
		if (ptzLink != null)
		{
			ptzLink.focusNear();
		}
	}
}
