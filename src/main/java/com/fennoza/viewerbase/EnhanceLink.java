/*
 * Manages one stream's TCP data connection, which runs beside the control link held in control. An
 * open or repair request creates a setup channel, registers it for connect events and starts a
 * 20-second timeout. The selector callbacks onWriteReady and onReadyEvent then move the channel
 * from connecting, through setup, to data flow. Data from the channel goes to the listener, and
 * parsed XML commands go to messageHandler. The stream counts as connected only when both
 * localReady and remoteReady are true. Failures close the channel and then either answer the
 * pending request with unknown_error or report the link lost.
 */
package com.fennoza.viewerbase;

import android.util.Log;

import com.fennoza.protocol.PacketChannel;
import com.fennoza.protocol.crypto.CryptoManager;
import com.fennoza.protocol.settings.ServerConfig;
import com.fennoza.protocol.tcp.TcpChannel;
import com.fennoza.protocol.tcp.TcpSetupChannel;
import com.fennoza.protocol.xml.CommandMessage;
import com.fennoza.protocol.xml.CommandResponse;
import com.fennoza.protocol.xml.ProtocolHandler;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.codec.Decoder;
import com.fennoza.protocol.xml.commands.DropStream;
import com.fennoza.protocol.xml.commands.EncryptionCommand;
import com.fennoza.protocol.xml.commands.OpenStream;
import com.fennoza.protocol.xml.commands.RepairStream;
import com.fennoza.protocol.xml.events.Status;
import com.fennoza.protocol.xml.events.StreamError;
import com.fennoza.utils.events.EventTimerTask;
import com.fennoza.utils.events.TimerTaskManager;
import com.fennoza.utils.selector.RegistrationException;
import com.fennoza.viewerbase.events.OpenStreamTimeoutEvent;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

/**
 * TCP enhance link of a single stream.
 */
public class EnhanceLink{
	
	/* Stream ID */
	public String streamId = null;
	
	/* Control connection */
	public ServerLink control = null;
	
	/* Stream listener */
	public ViewerListener listener = null;
	
	/* Data channel */
	public PacketChannel channel = null;
	
	/* Pending open or repair request */
	public OpenStream openStream = null;
	
	/* Kick count */
	public int kickCount = 0;
	
	public int pendingCount = 0;
	
	/** enhance ready flag */
	public volatile boolean localReady = false;
	/**
	 * Set by a stream_connected status, while localReady is set when setup finishes. Whichever
	 * flag is set second fires onEnhanceConnected, and closeChannel and resetState clear both.
	 */
	public volatile boolean remoteReady = false;
	
	/**
	 * Pending one-shot open timeout, or null; startTimeout replaces it, and cancelTimeout and
	 * onTimeout clear it.
	 */
	public EventTimerTask timeoutEvent = null;
	
	/** input buffer for reads */
	protected byte[] readBuffer = null;
	
	/** un-compresses xml data from server */
	protected Decoder xmlDecompressor = null;
	
	/** Encoded text parser */
	protected ProtocolHandler xmlParser = null;
	
	/* Handler message */
	protected MessageHandler messageHandler = null;
	
	/**
	 * Used by drainChannel; each pass hands the listener this buffer with the count writeBytes
	 * returned.
	 */
	private byte[] scratchBuffer = new byte[1024];
	
	/* Constructor */
	public EnhanceLink(ServerLink owner, MessageHandler msgHandler){
		control = owner;
		// Integer.parseInt throws NumberFormatException if the max_tcp_data_buffer_size setting is
		// missing or not a whole number, so construction fails.
		readBuffer = new byte[Integer.parseInt(ServerConfig.getSetting("max_tcp_data_buffer_size"))];
		xmlParser = new ProtocolHandler();
		// While this stays null, readChannel feeds raw bytes to the parser.
		xmlDecompressor = null;
		messageHandler = msgHandler;
	}
	
	/**
	 * Helper for onChannelReady, passes stream data to the listener
	 * 
	 * @see EnhanceLink#onReadyEvent
	 */
	private void drainChannel(TcpSetupChannel chan) 
		throws IOException {
		
		// The channel is drained only when onAccept returns true; the loop repeats until
		// writeBytes returns 0, then the key goes back to read interest.
		if(chan.onAccept(chan.getSocketChannel())){
			int count = 0;
        	
        	while((count = chan.writeBytes(scratchBuffer)) != 0){
        		listener.onImageDataSized(scratchBuffer, count);
        	}
        	
        	control.setInterestOps(getChannel(), SelectionKey.OP_READ);
		}
	}
	
	/**
	 * Helper for onChannelReady, reads bytes from channel into buffer
	 * @see EnhanceLink#onReadyEvent
	 */
	private void readChannel(TcpSetupChannel chan, Object key) 
		throws IOException {
		
		String data = null;
		
		channel.onAccept(key);
		
		int count = chan.writeBytes(readBuffer);
		
		// A count of zero or less returns without parsing anything.
		if(count > 0){
			
			// With a decoder present, the decompressed text is parsed instead of the raw bytes. A
			// decoder error becomes an IOException, which onChannelReady answers with
			// unknown_error and a channel close.
			if(xmlDecompressor != null){
				try{
					data = xmlDecompressor.decode(readBuffer, 0, count);
					if(data == null){
						Log.w("Enhance", "Failed to decompress xml");
					}
				}catch(XmlProtocolException e){
					throw new IOException("Failed to decompress XML, resetting link: " + e.getMessage());
				}
			}
			
			try
			{
				if(xmlDecompressor == null){
					xmlParser.feed(readBuffer, 0, count);
				}else{
					xmlParser.feed(data);
				}
			}
			catch (XmlProtocolException e)
			{
				Log.w("Enhance", "Control.doRead exception caught " + e);
				throw new IOException(e.getMessage());
			}
			
			// Pulls every complete command the parser holds; when messageHandler is null they are
			// pulled and discarded.
			for (;;)
			{
				CommandMessage msg = xmlParser.nextCommandMessage();
				if (msg == null)
					break;
				if (messageHandler != null){
					/* Encryption commands get the stream name and session attached */
					if(msg.getName().equals("encrypt_channel") || msg.getName().equals("destroy_s_a") 
						|| msg.getName().equals("s_a_negotiation")){

						try
						{
							// The session attached is the channel's available byte count from
							// getPendingBytes; a resolve failure is only logged and the message is
							// still dispatched.
							msg.resolveCommand();
							EncryptionCommand command = (EncryptionCommand)msg.getCommand();
							command.setStreamName(streamId);
							command.setSession(getPendingBytes());
						}
						catch(XmlProtocolException e)
						{
							Log.e("DEC", e.getMessage());
						}
					}
					// key must be a SelectionKey here or the cast throws ClassCastException.
					messageHandler.handleMessage(msg, (SelectionKey)key);

				}
			}
			
		}
	}
	
	/**
	 * Only called when initiating a stream
	 * 
	 * @see EnhanceLink#openTcpChannel
	 * @param open
	 * @return null on success, else the error
	 */
	private String tryOpenStream(OpenStream open){
		// Only a TCP open that throws nothing returns null; udp, an unknown transport and
		// swallowed exceptions all give unknown_error.
		String result = "unknown_error";
		
		try
		{
			if (open.getTransport().equals("udp"))
			{
				/* UDP open stream not implemented */
			}
			else if (open.getTransport().equals("tcp"))
			{
				openTcpChannel(open);
				result = null;
			}
		}
		catch (IOException e)
		{
		}
		catch(RegistrationException e)
		{
		}
		
		return result;
	}
	
	private void onChannelReady(Object key){
				
		TcpSetupChannel chan = (TcpSetupChannel)channel;
		
		// Three states by channel flags. A channel that is not set up, closed and not ready is
		// read for XML. Any other channel that is not set up completes setup. A set-up channel
		// carries stream data, where an I/O failure counts as a lost link rather than a failed
		// open.
		if(!chan.isSetup() && chan.isClosed() && !chan.isReady()){
			try{
				readChannel(chan, key);
			}catch(IOException e){
				control.sendResponse(openStream, "unknown_error");
				closeChannel();
			}
		}else if(!chan.isSetup()){
			try
			{
				chan.onAccept(chan.getSocketChannel());
				onChannelOpened();
			}
			catch(IOException exc)
			{
				control.sendResponse(openStream, "unknown_error");
				closeChannel();
			}
		}else{
			/* Normal data processing */
			try{
				drainChannel(chan);
			}catch(IOException e){
				handleLinkLost();
			}
		}
		
	}
	
	/**
	 * Called when initiating stream or requesting repair stream
	 * @param open
	 * @throws RegistrationException
	 * @throws IOException
	 */
	private void openTcpChannel(OpenStream open)
		throws RegistrationException, IOException{
			
			// An encrypted control link gets a CryptoManager and port 9301; otherwise the port is
			// 9300.
			TcpSetupChannel setup = new TcpSetupChannel(new TcpChannel());
			
			/* Check for encryption from control */
			if(control.getEncrypted()){
				setup.setSecurity(new CryptoManager(control));
			}
			
			setup.connect(control.getServerAddress(), 
					control.getEncrypted() ? 9301 : 9300); 
			
			// This link is the registration attachment. channel and openStream are assigned only
			// after connect and registration succeed, so a throw leaves the previous values.
			control.registerChannel(setup.getChannel(), SelectionKey.OP_CONNECT, this);
			channel = setup;
			openStream = open;
			startTimeout();
	}

	
	private void handleLinkLost(){
		
		Log.w("LNK", "EnhanceLinkLost");
		
		// Acts only while a channel exists, so a repeated failure after closeChannel does nothing.
		// The timeout is restarted after closeChannel has cancelled it, so a fresh 20-second
		// timeout runs while the link is down.
		if(getChannel() != null){
			closeChannel();
			
			/* Notify the server of link lost for this stream */
			StreamError err = new StreamError();
			err.setStream(streamId);
			control.sendEvent(err);
			
			startTimeout();
			
			/* Propagate state change to listener */
			if(listener != null){
				listener.onEnhanceLinkLost();
			}
		}
	}

	
	private void flushWrite(){
		
		TcpSetupChannel chan = (TcpSetupChannel)channel;
		
		// Before setup, a connect failure answers the pending open with unknown_error; after setup
		// it counts as a lost link. Either way, a true onConnect switches the key to read
		// interest.
		if(!chan.isSetup()){
			try{
				if(chan.onConnect(chan)){
					control.setInterestOps(chan.getChannel(), SelectionKey.OP_READ);
				}
			}catch(IOException e){
				control.sendResponse(openStream, "unknown_error");
				closeChannel();
			}
		}else{
			try{
				if(channel.onConnect(channel)){
					control.setInterestOps(getChannel(), SelectionKey.OP_READ);
				}
			}catch(IOException e){
				handleLinkLost();
			}
		}
	}
	
	public void flushOutput(){
		
		
		try
		{
			// When onRead(null) is true, an open channel gets the switch-stream-id setup and a
			// closed one gets write and read interest.
			if(channel.onRead(null)){ 
				if(!channel.isClosed()){
					sendSwitchStreamId();
				}else{
					control.setInterestOps(getChannel(), (SelectionKey.OP_WRITE | SelectionKey.OP_READ));
				}
			}
		} catch (IOException e)
		{
			handleLinkLost();
		} 
	}
	
	public void onDropStream(DropStream drop){
		// The channel is closed first whatever the reason. Kicks are absorbed while kickCount is
		// above zero: with kickCount 2, two kicks are absorbed and the third cancels the timeout
		// and notifies the listener. Any other reason asks the control link for the stream again
		// with 5000 as the second argument.
		closeChannel();
		
		if(drop.getReason().equals("kicked")){
			if(kickCount > 0){
				kickCount--;
			}else{
				cancelTimeout();
				if(listener != null){
					listener.onEnhanceKicked();
				}
			}
		}else{
			control.requestEnhanceStream(streamId, 5000);
		}
	}
	
	public void onOpenStream(OpenStream open){
		
		String status = tryOpenStream(open);
		// Only failures are answered here; a successful open is answered from onChannelOpened once
		// setup finishes.
		if(status != null){
			Log.w("LNK", "Failed to open enhance stream: " + status);
			control.sendResponse(open, status);
		}
	}
	
	public void onRepairStream(RepairStream repaired){
		
		String status = tryOpenStream(repaired);
		if(status != null){
			Log.w("LNK", "Failed to repair stream: " + status);
			control.sendResponse(repaired, status);
		}
	}

	public void onRemoteStatus(Status status)
	{
		// Statuses other than stream_connected are ignored.
		if(status.getState().equals("stream_connected")){
			Log.i("DEC","Enhance remote link up");
			remoteReady = true;
			if(localReady && remoteReady){
				if(listener != null){
					listener.onEnhanceConnected();
				}else{
					Log.i("DEC", "enhance listener is null");
				}
			}else{
				Log.i("DEC", "Local state = " + (localReady ? "true" : "false") + 
						" remote state = " + (remoteReady ? "true" : "false"));
			}
		}
	}
	
	public void setListener(ViewerListener theListener){
		this.listener = theListener;
	}
	
	public void onReadyEvent(Object key){
		if(channel != null &&  channel instanceof TcpSetupChannel){
			onChannelReady(key);
		}
	}
	
	public boolean sendMessage(CommandResponse msg){
		
		boolean success = false;
		if(msg != null){
			// Assumes channel is a non-null TcpSetupChannel; only a null msg returns false without
			// sending.
			TcpSetupChannel chan = (TcpSetupChannel)channel;
			chan.sendBytes(msg.getText().getBytes());
			control.setInterestOps(getChannel(), 
					(SelectionKey.OP_WRITE | SelectionKey.OP_READ));
			success = true;
		}
		return success;
	}
	
	public void sendSwitchStreamId(){
		
		// Does nothing without a pending open or repair request, since that request's session is
		// what setupChannel is given.
		if(openStream != null){
		
			try{
				Log.i("DEC", "Enhance link connected, sending switch stream id " + openStream.getSession());
				((TcpSetupChannel)this.channel).setupChannel(openStream.getSession());
				control.setInterestOps(getChannel(), 
						(SelectionKey.OP_WRITE | SelectionKey.OP_READ));
			}catch(IOException ex){
				handleLinkLost();
			}
		}
			
	}
	
	public void startTimeout(){
		
		// Cancelling the previous event keeps at most one timeout held in timeoutEvent; the new
		// one is scheduled once, 20000 ms ahead, on control.
		if(timeoutEvent != null){
			timeoutEvent.cancel();
		}
		timeoutEvent = TimerTaskManager.getInstance().scheduleOnce(control, new OpenStreamTimeoutEvent(streamId), 
				20000L);
	}
	
	public void cancelTimeout()
	{
		if (timeoutEvent != null){
			timeoutEvent.cancel();
			timeoutEvent = null;
		}
	}
	
	public void onWriteReady(){
		
		if(channel != null &&  channel instanceof TcpSetupChannel){
			flushWrite();
		}
	}

	public void onChannelOpened(){
		
		try
		{
			
			// Only a true finishSetup marks the local side ready and sends the success response to
			// the pending request.
			if(((TcpSetupChannel)channel).finishSetup()){
				Log.i("DEC","TCP Enhance channel opened");
				cancelTimeout();
				localReady = true;
				if(localReady && remoteReady){
					if(listener != null){
						listener.onEnhanceConnected();
					}else{
						Log.i("DEC", "Enhance Listener is null");
					}
				}else{
					Log.i("DEC", "Local state = " + (localReady ? "true" : "false") + 
							" remote state = " + (remoteReady ? "true" : "false"));
				}
				
				control.sendResponse(openStream);
			}
			
		} catch (IOException e)
		{
			Log.e("DEC", e.getMessage());
			control.sendResponse(openStream, "unknown_error");
			closeChannel();
		}
	}
	
	public boolean isActive(){
		
		// Needs a connected channel plus both ready flags.
		return channel != null && channel.isConnected() && localReady && remoteReady;
	}
	
	public void closeChannel(){
		Log.i("DEC", "EnhanceLink.closeEnhanceChannel");
		// The channel is deregistered from control before onClose. The timeout and both flags are
		// reset even when no channel was open.
		if(channel != null){
			control.removeChannel(channel.getChannel());
			channel.onClose();
			channel = null;
		}
		cancelTimeout();
		localReady = false;
		remoteReady = false;
	}
	
	public void resetState(){
		Log.i("DEC", "EnhanceLink.resetState");
		// Unlike closeChannel, this leaves the channel in place and also zeroes kickCount.
		kickCount = 0;
		localReady = false;
		remoteReady = false;
		cancelTimeout();
	}
	
	public SelectableChannel getChannel(){
		SelectableChannel channel2 = null;
		if(channel != null){
			channel2 = channel.getChannel();
		}
		return channel2;
	}
	
	public void onLinkError(){
		handleLinkLost();
	}
	
	public void onTimeout()
	{
		
		// Cleared first because the event has already fired. A present, connected channel is left
		// alone; otherwise the open counts as failed and the stream is requested again.
		timeoutEvent = null;
		if (channel == null || !channel.isConnected())
		{
			Log.w("LNK", "Timeout opening enhance stream: " + streamId);
			closeChannel();
			if(listener != null){
				listener.onEnhanceOpenFailed();
			}
			control.requestEnhanceStream(streamId);
		}
	}
	
	public void onCloseRequested(){
		
	}
	
	public int getPendingBytes(){
		// Zero without a channel; readChannel attaches this value as the session of encryption
		// commands.
		return channel != null ? channel.getAvailable() : 0; 
	}
	
	public CryptoManager getEncryptor(){
		if(channel != null){
			return channel.getCryptoManager();
		}else{
			return null;
		}
	}
}
