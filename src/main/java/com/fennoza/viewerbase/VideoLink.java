/*
 * Runs one stream's video data channel for a ServerLink. OpenStream and RepairStream commands open
 * a UDP or TCP channel that is registered with the connection's selector. onChannelReady is the
 * selector callback: it finishes setup, acknowledges the open command, and drains packets into
 * handleFrame, which passes image data to the connection's listener. Timing runs on shared state:
 * scheduleTimeout arms a 20-second open timeout handled in onOpenTimeout, checkWatchdog compares
 * lastReadTime against 5- and 20-second limits, and handleLinkLost closes the channel, reports a
 * StreamError and re-arms the timeout. closeLink resets the per-channel state, so each new channel
 * starts like a fresh link.
 */
package com.fennoza.viewerbase;

import android.os.SystemClock;
import android.util.Log;

import com.fennoza.protocol.BandwidthAdjuster;
import com.fennoza.protocol.Packet;
import com.fennoza.protocol.PacketChannel;
import com.fennoza.protocol.ReorderBuffer;
import com.fennoza.protocol.crypto.CryptoManager;
import com.fennoza.protocol.settings.ServerConfig;
import com.fennoza.protocol.tcp.BandwidthTcpChannel;
import com.fennoza.protocol.tcp.TcpSetupChannel;
import com.fennoza.protocol.packet.TimestampedPacket;
import com.fennoza.protocol.rudp.BandwidthUdpChannel;
import com.fennoza.protocol.udp.KeepAlivePacket;
import com.fennoza.protocol.udp.UdpVideoPacket;
import com.fennoza.protocol.xml.CommandMessage;
import com.fennoza.protocol.xml.CommandResponse;
import com.fennoza.protocol.xml.ProtocolHandler;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.codec.Decoder;
import com.fennoza.protocol.xml.commands.DropStream;
import com.fennoza.protocol.xml.commands.EncryptionCommand;
import com.fennoza.protocol.xml.commands.OpenStream;
import com.fennoza.protocol.xml.commands.RepairStream;
import com.fennoza.protocol.xml.events.BandwidthAdjust;
import com.fennoza.protocol.xml.events.Status;
import com.fennoza.protocol.xml.events.StreamError;
import com.fennoza.utils.events.EventTimerTask;
import com.fennoza.utils.events.TimerTaskManager;
import com.fennoza.utils.selector.RegistrationException;
import com.fennoza.viewerbase.events.ContinueConnectEvent;
import com.fennoza.viewerbase.events.OpenStreamTimeoutEvent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

/** Utility class which handles the video stream, as well as video repair/resume, bandwidth adjust. 
 *
 */
public class VideoLink implements BandwidthAdjuster {
	/** Name of the stream. */
	public String streamName;
	/** Associated server connection. */
	public ServerLink connection;
	/** Video link listener, for playback messages. */
	public ViewerListener listener;
	/** Channel for stream packet data. */
	public PacketChannel channel;
	/** Most recent open stream command. */
	public OpenStream openStream;
	/** Transport method (udp/tcp). */
	public String transport;
	/** Deferred connection continue. */
	public ContinueConnectEvent continueEvent;
	/** Timeout for open stream or drop. */
	public EventTimerTask timeoutEvent;
	/** Retry count for drop. */
	public int retryCount;

	private ReorderBuffer packetBuffer;
	private int bytesReceived;
	private long lastBitrateTime;
	private boolean firstPacket;
	private long lastReadTime;
	private long lastWriteTime;
	private boolean lossWarned;

	protected byte[] buffer;
	protected Decoder decompressor;
	protected ProtocolHandler xmlParser;
	protected MessageHandler handler;
	private int streamNumber;

	/** VideoLink constructor. 
	 * 
	 * @param connection The connection associated with this video link.
	 * @param handler The network message handler.
	 */
	public VideoLink(ServerLink connection, MessageHandler handler) {
		this.streamName = null;
		this.connection = null;
		this.listener = null;
		this.channel = null;
		this.openStream = null;
		this.transport = "udp";
		this.continueEvent = null;
		this.timeoutEvent = null;
		this.retryCount = 0;
		this.packetBuffer = null;
		this.bytesReceived = 0;
		// The clock fields start at the construction time, so the first bitrate report and
		// watchdog check measure from here.
		this.lastBitrateTime = SystemClock.elapsedRealtime();
		this.firstPacket = true;
		this.lastReadTime = SystemClock.elapsedRealtime();
		this.lastWriteTime = SystemClock.elapsedRealtime();
		this.lossWarned = false;
		this.buffer = null;
		this.decompressor = null;
		this.xmlParser = null;
		this.handler = null;
		this.streamNumber = 0;
		
		this.connection = connection;
		this.packetBuffer = new ReorderBuffer();
		// The buffer size is read from a setting that must parse as an integer, or
		// Integer.parseInt throws here.
		this.buffer = new byte[Integer.parseInt(ServerConfig.getSetting("max_tcp_data_buffer_size"))];
		this.xmlParser = new ProtocolHandler();
		// decompressor starts null, so readFromChannel feeds the raw bytes to the XML parser until
		// it is set.
		this.decompressor = null;
		this.handler = handler;
	}
	
	/**
	 * Reached from onChannelReady only for a TCP channel that is not set up, is closed and is not
	 * ready. It pulls up to buffer.length bytes, optionally decompresses them, feeds them to the
	 * parser, and hands each complete command message to the handler. Parse and decompression
	 * errors are rethrown as IOException, which onChannelReady turns into handleLinkLost.
	 */
	private void readFromChannel(TcpSetupChannel channel, Object key) throws IOException {
		this.channel.onAccept(key);
		int count = channel.writeBytes(this.buffer);
		if (count > 0) {
			String data = null;
			// decompress the data if necessary:
			if (this.decompressor != null) {
				try {
					data = this.decompressor.decode(this.buffer, 0, count);
					if (data == null) {
						Log.w("PTZ", "Failed to decompress xml");
					}
				} catch (XmlProtocolException e) {
					throw new IOException("Failed to decompress XML, resetting link: " + e.getMessage());
				}
			}

			CommandMessage message = null;
			// parse the data for xml:
			try {
				if (this.decompressor == null) {
					this.xmlParser.feed(this.buffer, 0, count);
				} else {
					this.xmlParser.feed(data);
				}
			} catch (XmlProtocolException e) {
				Log.w("PTZ", "Control.doRead exception caught " + e);
				throw new IOException(e.getMessage());
			}

			// The parser can hold partial input between calls, so every complete message it can
			// yield now is drained. With no handler set, the messages are discarded.
			while ((message = this.xmlParser.nextCommandMessage()) != null) {
				if (this.handler != null) {
					// handle encryption messages specially:
				    if (message.getName().equals("s_a_negotiation") 
				    		|| message.getName().equals("encrypt_channel") 
				    		|| message.getName().equals("destroy_s_a"))  {
				    	// Encryption commands are tagged with this stream's name and the channel's
				    	// cipher flags before dispatch. If resolving fails, the error is logged
				    	// and the message is still passed on.
				    	try {
					    	message.resolveCommand();
					    	EncryptionCommand command = (EncryptionCommand) message.getCommand();
					    	command.setStreamName(this.streamName);
					    	command.setSession(this.getFlags());
				    	} catch (XmlProtocolException e) {
				    		Log.e("DEC", e.getMessage());
				    	}
				    }
					this.handler.handleMessage(message, (SelectionKey) key);
				}
			}
		}		
	}
	
	/**
	 * Passes one frame on and restarts the watchdog clock. onVideoStarted fires on the first frame
	 * after a close, and again on the first frame after a stall warning.
	 */
	private void handleFrame(Packet packet) {
		byte[] data = packet.getData();
		if (this.connection.getListener() != null) {
			this.connection.getListener().onImageData(data);
		}
		if (this.firstPacket || this.lossWarned) {
			this.firstPacket = false;
			this.lossWarned = false;
			this.listener.onVideoStarted();
		}
		// This timestamp is what checkWatchdog measures silence against.
		this.lastReadTime = SystemClock.elapsedRealtime();
	}
	
	private String openStreamChannel(OpenStream command) {
		String error = null;
		try {
			// streamNumber is the viewer timeout from the command, clamped at 0, and later
			// reported through onVideoChannelConnected.
			this.streamNumber = command.getViewerTimeout();
			if (this.streamNumber < 0) {
				this.streamNumber = 0;
			}
			// Returns null on success. An unknown transport such as "sctp", or any IO or
			// registration failure, gives "unknown_error".
			if (command.getTransport().equals("udp")) {
				this.connectUdp(command);
			} else if (command.getTransport().equals("tcp")) {
				this.connectTcp(command);
			} else {
				// ignore, non supported stream is denied
				error = "" + "unknown_error";
			}
		} catch (IOException e) {
			Log.i("DEC", "IOException: " + e.getMessage());
			error = "" + "unknown_error";
		} catch (RegistrationException e) {
			Log.i("DEC", "RegisterChannelException: " + e.getMessage());
			error = "" + "unknown_error";
		}
		return error; 
	}
	
	private void connectTcp(OpenStream command) throws RegistrationException, IOException {
		BandwidthTcpChannel channel = new BandwidthTcpChannel(this);
		// Encrypted links use port 9301 and plain links 9300. The CryptoManager is attached before
		// connect so the whole stream is covered.
		Log.i("LNK", "Connecting tcp channel to " + this.connection.getServerAddress() + (this.connection.getEncrypted() ? ":9301" : ":9300"));
		if (this.connection.getEncrypted()) {
			CryptoManager encryptor = new CryptoManager(this.connection);
			channel.setSecurity(encryptor);
		}
		channel.connect(this.connection.getServerAddress(), this.connection.getEncrypted() ? 9301 : 9300);
		// openStream is kept so onChannelReady can acknowledge this exact command once setup
		// finishes.
		this.openStream = command;
		this.channel = channel;
		// OP_CONNECT is needed for the non-blocking connect to complete, and this link is the
		// registration's attachment.
		this.connection.registerChannel(this.getSelectableChannel(), SelectionKey.OP_CONNECT | SelectionKey.OP_READ, this);
	}
	
	private void connectUdp(OpenStream command) throws RegistrationException, IOException {
		BandwidthUdpChannel channel = new BandwidthUdpChannel(false);
		if (this.connection.getEncrypted()) {
			CryptoManager encryptor = new CryptoManager(this.connection);
			channel.setCryptoManager(encryptor);
		}
		// Port 0 binds an ephemeral local port.
		channel.bindPort(0);
		channel.setListener(this.connection);
		Log.i("LNK", "Connecting udp channel to " + this.connection.getServerAddress() + ":" + command.getPort());
		channel.register(command.getSession(), new InetSocketAddress(this.connection.getServerAddress(), command.getPort()));
		this.openStream = command;
		this.channel = channel;
		this.connection.registerChannel(this.getSelectableChannel(), SelectionKey.OP_READ, this);
		// The continue event fires after 100 ms; resumeUdp reschedules the same event until the
		// channel reports connected.
		this.continueEvent = new ContinueConnectEvent(this.streamName);
		TimerTaskManager.getInstance().scheduleOnce(this.connection, this.continueEvent, 100l);
	}
	
	private void handleLinkLost() {
		Log.w("LNK", "videoLinkLost");
		// Closed links have no selectable channel, so repeated loss reports after the first do
		// nothing.
		if (this.getSelectableChannel() != null) {
			this.closeLink();
			StreamError event = new StreamError();
			event.setStream(this.streamName);
			this.connection.sendEvent(event);
			// Re-arming the open timeout means that, without a repair, onOpenTimeout eventually
			// runs for this stream.
			this.scheduleTimeout();
			if (this.listener != null) {
				this.listener.onVideoLost();
			}
		}
	}
	
	public void checkConnection() {
		try {
			// onRead returning true on a TCP channel means it has something to act on: an open
			// channel gets the switch-stream setup, and a closed one has its write interest
			// re-armed.
			if (this.channel != null && this.channel.onRead(this.channel) && this.channel instanceof BandwidthTcpChannel) {
				if (!this.channel.isClosed()) {
					this.switchStream();
				} else {
					this.connection.setInterestOps(this.getSelectableChannel(), SelectionKey.OP_READ | SelectionKey.OP_WRITE);
				}
			}
		} catch (IOException e) {
			Log.i("DEC", "IOException: " + e.getMessage());
			this.handleLinkLost();
		}
	}

	/**
	 * retryCount absorbs drops: while retries remain, a drop only decrements it. A "kicked" drop
	 * with no retries left cancels the timeout and reports onVideoKicked.
	 */
	public void onDropStream(DropStream command) {
		// The channel is closed whatever the reason; retryCount only decides what follows. For
		// example, with retryCount 2, the first two drops just count down to 0, and the third
		// either reports a kick or requests the stream again after 5000.
		this.closeLink();
		if (command.getReason().equals("kicked")) {
			if (this.retryCount > 0) {
				this.retryCount -= 1;
			} else {
				if (this.timeoutEvent != null) {
					this.timeoutEvent.cancel();
					this.timeoutEvent = null;
				}
				if (this.listener != null) {
					this.listener.onVideoKicked();
				}
			}
		} else {
			// not kicked - request the same stream again if no retries remain
			if (this.retryCount > 0) {
				this.retryCount -= 1;
			} else {
				this.connection.requestVideoStream(this.streamName, 5000);
			}
		}
	}
	
	public void onOpenStream(OpenStream command) {
		// Any previous channel is closed before the new one is opened. The timeout is armed even
		// after a failure, so the stream ends up in onOpenTimeout unless it connects.
		this.closeLink();
		String reason = this.openStreamChannel(command);
		if (reason != null) {
			Log.w("LNK", "Failed to open video stream: " + reason);
			this.closeLink();
			this.connection.sendResponse(command, reason);
		}
		this.scheduleTimeout();
	}
	
	public void onRepairStream(RepairStream command) {		
		// Same sequence as onOpenStream except that a failed repair is not closed a second time.
		this.closeLink();
		String reason = this.openStreamChannel(command);
		if (reason != null) {
			Log.w("LNK", "Failed to repair stream: " + reason);
			this.connection.sendResponse(command, reason);
		}
		this.scheduleTimeout();
	}

	public void onStatus(Status event) {
	}

	public void setListener(ViewerListener listener2) {
		this.listener = listener2;
	}

	/**
	 * Selector callback for the data channel. The open command is acknowledged, and onVideoChannelConnected
	 * reported, only once: for TCP when setup finishes, and for UDP on the change from not
	 * connected to connected.
	 */
	public void onChannelReady(Object key) {
		// wasConnected defaults to true, so only the UDP branch can detect the
		// not-connected-to-connected change.
		boolean wasConnected = true;
		try {
		if (this.channel instanceof BandwidthTcpChannel) {
			BandwidthTcpChannel temp = (BandwidthTcpChannel) this.channel;
			// A channel that is set up, open or ready is pumped here; only a closed, not-ready
			// channel that is not set up goes to readFromChannel.
			if (temp.isSetup() || !temp.isClosed() || temp.isReady()) {
				this.channel.onAccept(this.channel);
				if (!((BandwidthTcpChannel) this.channel).isSetup() ) {
					// Until finishSetup succeeds the method returns early, skipping the packet
					// drain and the interest update.
					if (!((BandwidthTcpChannel) this.channel).finishSetup()) {
						return;
					}
					// channel is open:
					Log.i("LNK", "TCP Video channel is now connected");
					// The watchdog clock restarts at connect time, so time spent setting up does
					// not count as silence.
					this.lastReadTime = SystemClock.elapsedRealtime();
					connection.sendResponse(this.openStream);
					this.listener.onVideoChannelConnected(this.streamNumber);
				}
			} else {
				this.readFromChannel((BandwidthTcpChannel) this.channel, key);
			}
		} else if (this.channel instanceof BandwidthUdpChannel) {
			wasConnected = this.channel.isConnected();
			this.channel.onAccept(this.channel);
			if (!wasConnected && this.channel.isConnected()) {
				Log.i("LNK", "UDP Video channel is now connected");
				this.lastReadTime = SystemClock.elapsedRealtime();
				this.connection.sendResponse(this.openStream);
				this.listener.onVideoChannelConnected(this.streamNumber);
			}
		}
		// loop while there are packets available:
			Packet packet = null;
			while (true) {
				// UDP video packets are counted and go into the reorder buffer; timestamped TCP
				// packets are counted and passed straight on. Both feed bytesReceived for
				// reportBitrate, and keep-alives are only logged.
				packet = this.channel.getNextPacket();
				if (packet == null) {
					break;
				} 
				if (packet instanceof UdpVideoPacket) {
					this.bytesReceived += packet.getData().length;
					this.packetBuffer.add(packet);
				} else if (packet instanceof TimestampedPacket) {
					this.bytesReceived += packet.getData().length;
					this.handleFrame(packet);
				} else if (packet instanceof KeepAlivePacket) {
					Log.i("LNK", "Received KeepAlivePacket");
				}
			}
			while (true) {
				// Frames leave the reorder buffer in the order it releases them, until it has none
				// ready.
				packet = this.packetBuffer.takeNextPacket();
				if (packet == null) {
					break;
				}
				this.packetBuffer.removeFirstIfReady();
				this.handleFrame(packet);
			}
			// Read and write interest are re-armed after every pass so pending output is flushed.
			this.connection.setInterestOps(this.getSelectableChannel(), SelectionKey.OP_READ | SelectionKey.OP_WRITE);
		} catch (IOException e) {
			Log.i("DEC", "IOException: " + e.getMessage());
			this.handleLinkLost();
		}
	}

	public boolean sendXml(CommandResponse message) {
		if (message != null) {
			// Only a TCP data channel carries XML. The write interest lets flushChannel push the
			// bytes, and the method always returns false.
			if (this.channel instanceof BandwidthTcpChannel) {
				((BandwidthTcpChannel) this.channel).sendBytes(message.getText().getBytes());
				this.connection.setInterestOps(this.getSelectableChannel(), SelectionKey.OP_READ | SelectionKey.OP_WRITE);
			}
		}
		return false;
	}
	
	/** Bandwidth adjust the video link. 
	 * 
	 */
	public void adjustBandwidth(int bwLimit) {
		BandwidthAdjust adjust = new BandwidthAdjust();
		adjust.setBandwidth(bwLimit);
		adjust.setStream(this.streamName);
		// The bandwidth change goes out as an event on the server connection, not on the data
		// channel.
		this.connection.sendEvent(adjust);
	}
	
	/** Send stream switch command for TCP video. 
	 */
	public void switchStream() {
		if (this.openStream != null) {
			if (this.channel != null && this.channel instanceof BandwidthTcpChannel) {
				try {
					Log.i("DEC", "PTZ link connected, sending switch stream id " + this.openStream.getSession());
					((TcpSetupChannel)this.channel).setupChannel(this.openStream.getSession());
					this.connection.setInterestOps(this.getSelectableChannel(), SelectionKey.OP_READ | SelectionKey.OP_WRITE);
				} catch (IOException ex) {
					this.handleLinkLost();
				}
			}
		}
	}
	
	public void flushChannel() {
		try {
			// Requires a non-null channel. When onConnect returns true, write interest is dropped
			// and only read interest is kept.
			if (this.channel.onConnect(this.channel)) {
				this.connection.setInterestOps(this.getSelectableChannel(), SelectionKey.OP_READ);
			}
			this.lastWriteTime = SystemClock.elapsedRealtime();
		} catch (IOException e) {
			Log.i("DEC", "IOException: " + e.getMessage());
			this.handleLinkLost();
		}
	}

	/**
	 * Resets the counters and the reorder buffer so the next channel behaves like a new link, with
	 * onVideoStarted firing on its first frame.
	 */
	public void closeLink() {
		Log.i("DEC", "Video Link Closed");
		if (this.timeoutEvent != null) {
			this.timeoutEvent.cancel();
		}
		if (this.channel != null) {
			// The channel is removed from the selector before it is closed. Nulling the field
			// makes getSelectableChannel return null, which stops handleLinkLost from acting
			// again.
			this.connection.removeChannel(this.channel.getChannel());
			this.channel.onClose();
			this.channel = null;
		}
		this.bytesReceived = 0;
		this.lastBitrateTime = SystemClock.elapsedRealtime();
		this.firstPacket = true;
		this.lastReadTime = SystemClock.elapsedRealtime();
		this.lastWriteTime = SystemClock.elapsedRealtime();
		this.lossWarned = false;
		this.packetBuffer.clear();
	}
	
	/** Cancel timeout. 
	 * 
	 */
	public void cancelTimeout() {
		// Zeroing retryCount makes the next drop act at once instead of counting down.
		this.retryCount = 0;
		if (this.timeoutEvent != null) {
			this.timeoutEvent.cancel();
			this.timeoutEvent = null;
		}
	}
	
	public void resumeUdp() {
		try {
			// Only a UDP channel that is not yet connected is nudged: a keep-alive, then the
			// continue event again after 100 ms. Once connected, the loop stops.
			if (this.channel != null && this.channel instanceof BandwidthUdpChannel && !this.channel.isConnected()) {
				((BandwidthUdpChannel)this.channel).sendKeepAlive();
				TimerTaskManager.getInstance().scheduleOnce(this.connection, this.continueEvent, 100l);
			}
		} catch (IOException e) {
			Log.w("DEC", "Failed to open UDP Video: " + e.getMessage());
			this.closeLink();
			// A failed resume is answered like a failed open: an error response, then a fresh
			// timeout.
			this.connection.sendResponse(this.openStream, "unknown_error");
			this.scheduleTimeout();
		}
	}

	/** Set timeout task. 
	 * 
	 */
	public void scheduleTimeout() {
		// A pending timeout is cancelled first, so at most one is outstanding; the new one fires
		// after 20 seconds.
		if (this.timeoutEvent != null) {
			this.timeoutEvent.cancel();
		}
		this.timeoutEvent = TimerTaskManager.getInstance().scheduleOnce(this.connection, new OpenStreamTimeoutEvent(this.streamName), 20000l);
	}

	/** Return the underlying channel, any subclass. 
	 * 
	 * @return The SelectableChannel for this stream link.
	 */
	public SelectableChannel getSelectableChannel() {
		return this.channel != null ? this.channel.getChannel() : null;
	}

	/**Link was lost, handle cleanup.
	 * 
	 */
	public void onLinkLost() {
		this.handleLinkLost();
	}

	public void onOpenTimeout() {
		// The fired event is forgotten first. A channel that connected in the meantime makes the
		// rest a no-op.
		this.timeoutEvent = null;
		if (this.channel == null || !this.channel.isConnected()) {
			boolean transportError = false;
			// A UDP channel with request sequence 0 and a nonzero last request time is reported as
			// "unsupported_transport" rather than "unknown_error".
			if (this.channel instanceof BandwidthUdpChannel
					&& ((BandwidthUdpChannel) this.channel).getRequestSequence() == 0
					&& ((BandwidthUdpChannel) this.channel).getLastRequestTime() > 0) {
				transportError = true;
				this.transport = "udp";
			}
			Log.w("LNK", "Timeout opening video stream: " + this.streamName);
			this.closeLink();
			if (this.listener != null) {
				this.listener.onVideoOpenFailed();
			}
			// The first timeout answers the stored open command and re-arms the timer. The next
			// timeout, with openStream now null, requests the stream again after 5000.
			if (this.openStream != null) {
				this.connection.sendResponse(this.openStream, transportError ? "unsupported_transport" : "unknown_error");
				this.openStream = null;
				this.scheduleTimeout();
			} else {
				// start over:
				this.connection.requestVideoStream(this.streamName, 5000);
			}
		}
	}

	/** Send bandwidth report. 
	 * 
	 */
	public void reportBitrate() {
		int bitrate = 0;
		long now = SystemClock.elapsedRealtime();
		if (this.lastBitrateTime == 0) {
			this.lastBitrateTime = now;
		}
		// For example, 250,000 bytes over 2000 ms gives 250,000 * 8000 / 2000 = 1,000,000 bits per
		// second. The 8000L makes the product a long so it cannot overflow int.
		long duration = now - this.lastBitrateTime;
		if (duration > 0) {
			bitrate = (int) (this.bytesReceived * 8000L / duration);
		}
		// The counter and clock are reset on each call, so every report covers only the interval
		// since the previous one.
		this.bytesReceived = 0;
		this.lastBitrateTime = now;
		int buffered = 0;
		// The listener gets the channel's own getBandwidth value, or 0 when there is no channel.
		if (this.channel != null) {
			if (this.channel instanceof BandwidthUdpChannel) {
				buffered = ((BandwidthUdpChannel)this.channel).getBandwidth();
			} else if (this.channel instanceof BandwidthTcpChannel) {
				buffered = ((BandwidthTcpChannel)this.channel).getBandwidth();
			}
		}
		if (this.listener != null) {
			this.listener.onBandwidth(buffered);
		}
	}

	/** Check link status.
	 * 
	 */
	public void checkWatchdog() {
		// Runs only while connected. After 5 s with no frame (once video has started), onVideoStalled
		// fires once, and a keep-alive is sent on each check. Example: 7 s of silence gives
		// onVideoStalled plus a keep-alive; 21 s gives link loss.
		if (this.channel != null && this.channel.isConnected()) {
			long now = SystemClock.elapsedRealtime();
			if (!this.firstPacket && !this.lossWarned) {
				if (now - this.lastReadTime > 5000) {
					// stalling connection
					this.lossWarned = true;
					this.listener.onVideoStalled();
				}
			}
			// This limit applies even before the first frame, so a connected channel that never
			// delivers video is failed 20 seconds after connecting.
			if (now - this.lastReadTime > 20000) {
				// TOO long since last video, kill it
				Log.i("DEC", "Too long since video read, failing link");
				this.handleLinkLost();
			} else if (now - this.lastReadTime >  5000) {
				// keep the link alive
				this.sendKeepAlive();
			}
		}
	}

	public void sendKeepAlive() {
		try {
			KeepAlivePacket packet = new KeepAlivePacket(true);
			this.channel.send(packet);
			// onConnect is called right after queueing the keep-alive so it is flushed without
			// waiting for the selector.
			this.channel.onConnect(this.channel);
		} catch (IOException e) {
			Log.i("DEC", "IOException: " + e.getMessage());
			this.handleLinkLost();
		}
	}
	
	/** Return the CryptoManager for this link. 
	 * 
	 * @return The CryptoManager or null if none.
	 */
	public CryptoManager getEncryptor() {
		return (this.channel != null) ? this.channel.getCryptoManager() : null;
	}
	
	/** Return the cipher flags for this link. 
	 * 
	 * @return The cipher suite set in use on this link.
	 */
	public int getFlags() {
		// These flags are also set as the session of incoming encryption commands in
		// readFromChannel; they are 0 when there is no channel.
		return this.channel != null ? this.channel.getAvailable() : 0;
	}
}
