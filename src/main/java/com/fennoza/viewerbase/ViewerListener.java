/*
 * Callback interface through which the viewer reports events to its host. These include video,
 * PTZ, enhance and archive session states, control-connection progress and failures, and the
 * results of server requests. Most methods carry no data and only signal that a state was reached;
 * the others deliver replies, settings, images, lists or flags. Every implementer must define
 * every method, so adding one here means changing all implementations.
 */
package com.fennoza.viewerbase;

import com.fennoza.protocol.domain.EncoderSettingData;
import com.fennoza.protocol.settings.Profile;
import com.fennoza.protocol.xml.CommandResponse;
import com.fennoza.protocol.xml.ReplyResult;
import com.fennoza.protocol.xml.commands.ComponentInfo;
import com.fennoza.protocol.xml.data.EncoderSettings;

import java.util.List;
import java.util.Map;

/** A listener that is passed a range of viewer events */
public interface ViewerListener {
    /**
     * Each outcome has its own method rather than a status argument, so an implementer reacts to a
     * case by what is written in that method.
     */
    public void onVideoStarted();
    public void onVideoStalled();
    public void onVideoNotAvailable();
    public void onVideoKicked();
    public void onVideoLost();
    public void onVideoOpenFailed();
    public void onPtzConnected();
    public void onPtzInUse();
    public void onPtzKicked();
    public void onPtzLinkLost();
    public void onPtzOpenFailed();
    public void onDecoderKeepingUp();
    public void onDecoderTooSlow();
    public void onEnhanceLinkLost();
    public void onEnhanceConnected();
    public void onEnhanceOpenFailed();
    public void onEnhanceKicked();
    public void onResolveFailed();
    public void onEnhanceInUse();
    public void onArchivePlaybackStarted();
    public void onArchivePositionSet();
    public void onArchivePlaybackStopped();

    /**
     * Data-carrying callbacks start here; from this point each method passes the received value.
     */
    public void onTimestamp(long timestamp);
    public void onProfileReceived(Profile event);
    public void onEncoderSettingData(EncoderSettingData data);
    public void onResponse(ReplyResult response);
    public void onComponentInfo(ComponentInfo componentInfo);
    public void onEncoderSettings(EncoderSettings settings);
    public void onCaptureFrameReply(CommandResponse response);
    /**
     * Reports that the server asks for a new password: the reason, the minimum length, and whether
     * a non-letter, a number and an upper-case letter are required.
     */
    public void onPasswordUpdateRequired(String reason, int minLength, boolean requiresNonAlpha, boolean requiresNumber, boolean requiresUpper);
    public void onResourceLocked(String resource, String status);
    public void onAccountError(String serverAddress, String username, String error);
    /**
     * videoEncoders and pendingEncoders are raw Lists, so their element type is not checked by the
     * compiler and implementers must cast.
     */
    public void onSearchResults(String serverName, List videoEncoders, List pendingEncoders, long lastUpdate);

    public void onBookmarksLoaded(List list);
    /**
     * Each availability query delivers its data together with an error string rather than
     * throwing, so implementers check both arguments.
     */
    public void onAvailableDays(List list, String error);
    public void onAvailableHours(Map map, String error);
    /**
     * Receives JPEG bytes; onImageDataSized passes the same kind of data plus the source width.
     */
    public void onImageData(byte jpeg[] );
    public void onImageDataSized(byte[] jpeg, int sourceWidth);
    public void onVideoChannelConnected(int streamNumber);
    public void onBandwidth(int level);
    public void onEnhanceFrameError(CommandResponse error);
    public void onResourceReleased(String resource, String status);
    public void onAvailableMinutes(Map values, String error);
    public void onInputPtzChanged(boolean ptzEnabled);
    public void onStoreFrameReply(CommandResponse response);
    public void onArchiveError(String status);
    /**
     * Each save result arrives as a boolean, with no reason attached.
     */
    public void onPresetSaved(boolean saved);
    public void onReleaseEnhanceReply(CommandResponse commandResponse);
    public void onStreamConfigSaved(boolean saved);
    public void onDeepSleepSaved(boolean enabled);
    public void onMultipleInputsChanged(boolean multipleInputs);
    public void onMuteChanged(boolean mute);
    public void onAudioEnabledChanged(boolean audioEnabled);
    public void onVirtualPtzChanged(boolean virtualPtz);
    /**
     * Control-connection progress callbacks, followed by its failure and video-request progress
     * callbacks.
     */
    public void onConnectionPending();
    public void onControlHandshaking();
    public void onControlConnected();
    public void onSeek();
    public void onControlConnectFailed();
    public void onAuthFailed();
    public void onSaNegotiationFailed();
    public void onControlLinkLost();
    public void onOpeningVideo();
    public void onRequestingVideo();
    public void onRepairingVideo();
}
