/*
 * Performs a stream-switch handshake on a TCP channel before it carries stream data. setupChannel
 * queues a SwitchStream request naming the session id through the inherited sendBytes and flushes
 * it. finishSetup is then polled to drain received bytes, parse the first command response, and
 * mark the channel set up once a SwitchStream reply without an error arrives. Subclasses check
 * isSetup to decide whether received bytes are stream data.
 */
package com.fennoza.protocol.tcp;

import com.fennoza.protocol.xml.CommandMessage;
import com.fennoza.protocol.xml.CommandResponse;
import com.fennoza.protocol.xml.ProtocolHandler;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.commands.SwitchStream;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * tcp/TcpSetupChannel.java
 * Transmits data over a TCP channel.  It queues up outgoing data and tracks
 * incoming data.
 */
public class TcpSetupChannel extends TcpChannel
{
	/**
	 * Starts true when built from an already connected socket, so such channels skip the
	 * handshake; setupChannel and finishSetup throw once it is true.
	 */
	protected boolean setupComplete = false;
	protected int streamId = 0;
	
	public TcpSetupChannel()
	{
		this((SocketChannel)null);
	}

	/**
	 * Carries over the old channel's socket and CryptoManager, so framing and encryption continue;
	 * with a null old channel both are null.
	 */
	public TcpSetupChannel(TcpChannel oldChannel){
		this(
			oldChannel != null?
				oldChannel.getSocketChannel():
				null
		);
		setSecurity(
			oldChannel != null? oldChannel.getCryptoManager() : null
		);
	}
	
	public TcpSetupChannel(SocketChannel setChannel){
		super(setChannel);
		setupComplete = setChannel != null && setChannel.isConnected();
	}
	
	public boolean setupChannel(int requestedId) throws IOException{
		if(!isConnected()) throw new IOException("SetupChannel failed, Channel is not connected");
		if(setupComplete) throw new IOException("Channel is already setup");
		streamId = requestedId;
		SwitchStream message = new SwitchStream();
		message.setSession(requestedId);
		byte[] data = new CommandMessage(message).getText().getBytes();
		// sendBytes wraps the request in sized or secured frames when a CryptoManager is assigned,
		// and sends it raw otherwise.
		sendBytes(data);
		// Flush the queued switch_stream request to the socket.
		return super.onConnect(null);
	}
	
	public int getBandwidth() {
		return 0;
	}
	
	@Override
	public int getAvailable() {
		// Reports the requested stream id, which is zero until setupChannel is called, rather than
		// send capacity.
		return streamId;
	}
	
	public boolean isSetup() {
		return setupComplete;
	}
	
	public boolean finishSetup() throws IOException {
		boolean retVal = false;
		if(!isConnected()) throw new IOException("FinishSetup failed, Channel is not connected");
		if(setupComplete) throw new IOException("Channel is already setup");
		
		byte[] data = new byte[1024];
		// Drains at most 1024 bytes from the receive buffer; zero means nothing has arrived yet,
		// so the method returns false and callers poll again.
		int received = writeBytes(data);
		if (received < 0) {
			throw new IOException("Socket has closed");
		}else{
			if (received != 0) {
				ProtocolHandler handler = new ProtocolHandler();
				CommandResponse incomingCommand = null;
				// Parse the response 
				try {
					handler.feed(data, 0, received);
					incomingCommand = handler.nextCommandResponse();
					if (incomingCommand != null) {
						incomingCommand.resolveCommand();
					}
				} catch (XmlProtocolException e) {
					throw new IOException("Failed to parse a response");
				}
				if (incomingCommand != null && incomingCommand.getCommand() != null) {
					if (incomingCommand.getCommand() instanceof SwitchStream) {
						if (incomingCommand.getError() == null) {
							if (incomingCommand.getCommand() instanceof SwitchStream && incomingCommand.getError() == null) {
								retVal = true;
							}else{
								retVal = false;
							}
							setupComplete = retVal;
						}else{
							throw new IOException(
								"Received error from switch_stream response: " +
								incomingCommand.getError()
							);
						}
					}else{
						throw new IOException(
							"Received unexpected response: " +
							incomingCommand.getName()
						);
					}
				}else{
					// Bytes arrived but no complete response was parsed, so the setup state is
					// left unchanged and polling continues.
					retVal = setupComplete;
				}
			}
		}
		return retVal;
	}
}
