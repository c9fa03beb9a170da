package com.fennoza.protocol.control;

import com.fennoza.protocol.PacketChannel;
import com.fennoza.protocol.crypto.CryptoManager;
import com.fennoza.protocol.rudp.RUDPChannel;
import com.fennoza.protocol.settings.ServerConfig;
import com.fennoza.protocol.xml.CommandMessage;
import com.fennoza.protocol.xml.CommandResponse;
import com.fennoza.protocol.xml.ProtocolHandler;
import com.fennoza.protocol.xml.ReplyResult;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.codec.Decoder;
import com.fennoza.protocol.xml.codec.Encoder;
import com.fennoza.utils.logging.Loggers;
import com.fennoza.utils.selector.SelectableHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class to represent the 'control channel' of a connection.
 * The class provides methods for sending and receiving messages on this channel.
 * 
 */
public class Control implements SelectableHandler {

	/**
	 * Level used for the full XML dumps of traffic read in onAccept and sent in onConnect.
	 */
	public static final Level LOG_LEVEL = Level.FINEST;

	protected PacketChannel channel = null;

	// Handler for incoming admin messages (via selectable IO handling)
	protected MessageHandler messageHandler = null;
	// Handler for incoming admin responses (via selectable IO handling)
	protected ResponseHandler responseHandler = null;
	// Handler for incoming events (via selectable IO handling)
	protected EventHandler eventHandler = null;

	protected String name = null;

	// Each connection can establish its own compression protocol
	protected Encoder compressor = null;
	protected Decoder decompressor = null;

	// A buffer for read operations
	protected byte[] buffer = null;

	// Set to true whenever data has been read
	protected volatile boolean alive = true;

	// for logging debugging / capture information
	protected File logFile = null;


	protected int protocolVersion = -1;

	// When this object was created
	protected long creationTime = 0;

	protected int errorCount = 0;
	protected int retryCount = 0;

	private String clientId = null;
	private String sessionName = null;

	private ByteCountListener byteListener = null;

	// Event logging & tracing
	protected Logger logger;

	// Admin messages, events and responses which are awaiting transmission
	// They
	// are synchronized to cope with simultaneous addition/removal during
	// multiple
	// write operations
	protected Map pendingOutgoing;
	// Response handlers of sent messages, keyed by name-from-to
	protected Map pendingResponses;

	protected ProtocolHandler xmlParser;

	protected long lastWriteTime;
	protected long lastReadTime;

	/**
	 * Construct a control channel around the specified packet channel.
	 * TCP/RUDP-specific operations are delegated to this instance.
	 * @param channel The packet channel to read/write data through.
	 */
	public Control( PacketChannel channel) {

		this.channel = channel;

		logger = Loggers.getLogger();

		// Linked maps keep queue order, so items go out in the order they were queued. Iteration
		// must hold the map's own lock, as onConnect does. Re-queuing the same object keeps its
		// first position and replaces its handler.
		pendingOutgoing = Collections.synchronizedMap( new LinkedHashMap());
		// One handler per key: a second message with the same name, from and to replaces the
		// earlier handler.
		pendingResponses = Collections.synchronizedMap( new LinkedHashMap());

		xmlParser = new ProtocolHandler();

		// establish a buffer to hold the incoming data
		buffer = new byte[ Integer.parseInt( ServerConfig.getSetting( "max_tcp_data_buffer_size"))];

		// One timestamp, so read and write times start at creation and idle time counts from then
		// until the first traffic.
		long time = System.currentTimeMillis();
		creationTime = time;
		lastWriteTime = time;
		lastReadTime = time;

		logger.finest( "Created new Control object");

	} // end method

	/**
	 *
	 * @param log String to write to a log file
	 * @param output true for outgoing traffic, false for incoming
	 */
	private void logTraffic(String log, boolean output) {
		// Traffic is logged only once a client id is set, and never for viewer- or monitor- ids.
		if(clientId != null) {
			if(clientId.startsWith("viewer-") || clientId.startsWith("monitor-"))
				return;
			if(logFile != null) {
				FileWriter writer = null;
				try {
					// Opens the file in append mode on every call.
					writer = new FileWriter(logFile, true);
					writer.write("=======> " + (output ? "OUTGOING" : "INCOMING") + " - " +
							new Date().toString() + "\n" + log + "\n\n");
					writer.flush();
					writer.close();
				} catch(IOException e) {
					if(writer != null) {
						try {
							writer.close();
						} catch(IOException ex) {	}
					}
					// After one write failure, traffic logging stays off for this object.
					logFile = null;
				}
			}
		}
	}

	/**
	 * Method used to retrieve the time that read activity last occurred on this object
	 * @return The last read time
	 */
	public long getLastActivityTime()
	{
		// RUDP channels keep their own receive time
		if (channel instanceof RUDPChannel)
			return ((RUDPChannel)channel).getLastReceiveTime();

		return lastReadTime;
	} // end method

	/**
	 * Method used to store the event handler used to handle incoming event messages.
	 * @param handler The handler which will handle event messages
	 */
	public void setEventHandler(EventHandler handler) { this.eventHandler = handler; }

	/**
	 * Method used to store the message handler used to handle incoming admin messages.
	 * @param handler The handler which will handle admin messages
	 */
	public void setMessageHandler(MessageHandler handler) { this.messageHandler = handler; }

	/**
	 * Store the response handler used to handle incoming response messages.
	 * @param handler The handler which will handle response messages
	 */
	public void setResponseHandler(ResponseHandler handler) { this.responseHandler = handler; }

	/**
	 * Method used to send data over the control channel. This class handles the details
	 * of compressing and sending the data over the channel.
	 * @param out A string to send over the channel (in an XML format)
	 * @throws IOException If an error occurs while trying to send the data
	 */
	public void send(String out) throws IOException {

		// A null string is logged and dropped, not thrown.
		if( out == null) {
			logger.warning( "Attempting to send a null string on Control Channel");
		} else {

			byte[] toSend = null;

			if( compressor != null) {
				toSend = compressor.encode( out);
			} else {
				// Uses the platform default charset, as the uncompressed read path does, so both
				// ends must agree.
				toSend = out.getBytes();
			}

			// A null from the encoder sends nothing and counts no bytes.
			if(null != toSend)
			{
				// Counted before sending, so bytes are counted even if sendBytes throws.
				if( byteListener != null) {
					byteListener.onBytesWritten( toSend.length);
				}
				channel.sendBytes( toSend);
			}

		} // end if..else

	} // end method

	/**
	 * Method used to send an event message on the control channel.
	 * It is added to a list of outstanding messages. The bytes will be sent in the next doWrite operation.
	 * @param event The reply-result to send to the client
	 * @return true if the event was queued else false
	 */
	public boolean queueEvent( ReplyResult event) {

		// Only checked with assertions enabled; otherwise a null event just returns false.
		assert( event != null);

		boolean success = false;

		if( event == null) {
			success = false;
		} else {

			// let's get the event details
			logger.finest( "Sending event " + event.getName() + " on Control channel");

			// stick it on the list (to be sent by doWrite)
			pendingOutgoing.put( event, null);

			success = true;

		} // end if..else ( event != null)

		return success;

	} // end method

	/**
	 * Method used to send an admin message on the control channel.
	 * It is added to a list of outstanding messages. The bytes will be sent in the next doWrite operation.
	 * @param message The admin message to send
	 * @param handler The responseHandler to get a reply message once the admin request has been handled
	 * @return true if the message was queued else false
	 */
	public boolean queueMessage( CommandMessage message, ResponseHandler handler) {

		assert( message != null);

		boolean success = false;

		if( message == null) {
			success = false;
		} else {

			// The handler travels with the message and moves to pendingResponses when it is
			// written. A null handler leaves the reply to the default response handler.
			logger.finest( "Sending message '" + message.getName() + "' from " + message.getTo() + " to " + message.getFrom() + " on Control channel");

			// stick it on the list (to be sent by doWrite)
			pendingOutgoing.put( message, handler);

			success = true;

		} // end if..else

		return success;

	} // end method

	/**
	 * Method used to send an admin response message on the control channel.
	 * It is added to a list of outstanding messages. The bytes will be sent in the next doWrite operation.
	 * @return true if the response was queued else false
	 */
	public boolean queueResponse( CommandResponse resp) {

		assert( resp != null);

		boolean success = false;

		if( resp == null) {
			success = false;
		} else {

			// let's get the details of the response
			logger.finest( "Sending response '" + resp.getName() + "' from " + resp.getTo() + " to " + resp.getFrom() + " on Control channel");

			// let's put the reply onto the outgoing messages list
			pendingOutgoing.put( resp, null);

			success = true;

		} // end if..else

		return success;

	} // end method

	/**
	 * Selector callback that reads the available data from the channel, parses it and
	 * passes the received events, messages and responses on to their handlers.
	 * @param context Passed on to the underlying channel
	 * @return boolean Returns true if the data was handled, false if the channel is not connected or not ready
	 * @throws IOException Thrown if the data can not be read, decompressed or parsed
	 */
	public boolean onAccept(Object context) throws IOException
	{
		if (!channel.isConnected()) return false;

		// Connection is checked again because the channel's own accept step may leave it
		// disconnected.
		if (channel.onAccept(context) && channel.isConnected())
		{
			lastReadTime = System.currentTimeMillis();
			int bytesRead = channel.writeBytes(buffer);
			logger.finest( "Read " + bytesRead + " bytes on control channel");
			// With zero or fewer bytes nothing is parsed, but the queues below are still drained.
			if( bytesRead > 0) {

				if( byteListener != null) {
					byteListener.onBytesRead( bytesRead);
				}

				try {

					String dataBlob = null;

					if( decompressor != null) {
						// A null result is only logged.
						dataBlob = decompressor.decode( buffer, 0, bytesRead);
						if( dataBlob == null) {
							logger.warning( "Failed to decompress xml");
						}
					} else {
						dataBlob = new String( buffer, 0, bytesRead);
					}
					logger.log( LOG_LEVEL, "read XML:\n" + dataBlob);
					lastReadTime = System.currentTimeMillis();
					alive = true;
					// process the incoming data blob
					try {
						// A parse error reaches the selector as an IOException.
						if( decompressor == null) {
							xmlParser.feed( buffer, 0, bytesRead);
						} else {
							xmlParser.feed( dataBlob);
						}
					} catch( XmlProtocolException xmlPE) {
						logger.warning( "Control.doRead exception caught " + xmlPE);
						throw( new IOException( xmlPE.getMessage()));
					} // end try..catch

				} catch( XmlProtocolException xe) {
					// Decoder failures are likewise turned into IOException.
					throw( new IOException( "Failed to decompress XML, resetting link: " + xe.getMessage()));
				} // end try..catch

			} // end if

			// All events are handled first, then messages, then responses, whatever order they
			// arrived in.
			ReplyResult event = null;

			// Handle the events (on the event thread)
			while( ( event = xmlParser.nextEventReply()) != null) {
				logger.finer( "Control.doRead handling event: " + event.getName());
				logTraffic(event.getText(), false);
				// With no handler set, items are still taken off the parser and discarded.
				if( eventHandler != null) {
					eventHandler.handleEvent( event);
				}
			} // end whlie

			CommandMessage msg = null;

			// Handle the incoming messages (on the event thread)
			while( ( msg = xmlParser.nextCommandMessage()) != null) {
				logger.finer( "Control.doRead handling message: " + msg.getName());
				logTraffic(msg.getText(), false);
				if( messageHandler != null) {
					messageHandler.handleMessage( msg);
				}
			} // end while

			CommandResponse resp = null;

			// Handle incoming responses
			while( ( resp = xmlParser.nextCommandResponse()) != null) {

				logger.finer( "Control.doRead handling respnse: " + resp.getName());
				logTraffic(resp.getText(), false);

				// key under which the matching message stored its handler
				String key = resp.getName() + "-" + resp.getTo() + "-" + resp.getFrom();

				// Check if there was a custom response-handler registered for this response
				ResponseHandler handler = null;

				// The handler is removed, so it serves one response; later matches use the default
				// handler.
				if( pendingResponses.containsKey( key)) {
					handler = (ResponseHandler)pendingResponses.remove( key);
				}

				// fall back on the default response handler if necessary.
				if( handler == null) {
					handler = responseHandler;
				}
				if( handler!=null) {
					handler.handleResponse( resp);
				}

			} // end while
			// True even when no bytes were read.
			return true;
		}
		return false;
	} // end method

	/**
	 * Returns the time that the last write occurred, to determine if a connection has timed-out or not.
	 * @return The time when the last write operation was issued to this object
	 */
	public long getLastWriteTime()
	{
		return lastWriteTime;

	} // end method

	/**
	 * Selector callback that sends all queued messages, responses and events
	 * and then passes the call on to the underlying channel.
	 * @param context Passed on to the underlying channel
	 * @return boolean Returns true if the channel handled the call else false
	 * @throws IOException Thrown if any errors occur with the write operation (generally this
	 * indicates that the client has disconnected)
	 */
	public boolean onConnect(Object context) throws IOException
	{
		// Only checked with assertions enabled; the test below does the real work.
		assert( channel.isConnected());

		if (!channel.isConnected())
		{
			return false;
		}
		// handle outgoing messages
		if( !pendingOutgoing.isEmpty()) {

			// (if something else is sending event messages too)
			synchronized( pendingOutgoing) {

				// let's get all the queued messages
				Set keys = pendingOutgoing.keySet();
				// Queue calls from other threads block until this flush ends. If send throws, the
				// current item and those after it stay queued.
				Iterator msgIt = keys.iterator();

				// write out every queued message
				while( msgIt.hasNext()) {

					// Items of any other type are removed without being sent.
					Object request = msgIt.next();

					// Determine whether to send a CommandMessage, CommandResponse or a ReplyResult
					if (request instanceof CommandMessage)
					{
						CommandMessage message = (CommandMessage)request;

						// let's get the details of the message
						String msg = message.getText();

						// logging out the message information
						logger.log( LOG_LEVEL, "Sending message:\n" + msg);

						// send the message
						send( msg);

						//update the list of pending responses
						// store this message with its handler
						String key = message.getName() + "-" + message.getFrom() + "-" + message.getTo();
						// Must run before msgIt.remove, while the handler is still in
						// pendingOutgoing.
						pendingResponses.put( key, (ResponseHandler)pendingOutgoing.get( message));

						logTraffic( msg, true);

					} else if( request instanceof CommandResponse) {

						// let's get the details of the response
						String resp = ((CommandResponse)request).getText();

						// A response with no text is dropped from the queue unsent.
						if( resp == null) {
							logger.finest( "Response generated a null response string.");
							msgIt.remove();
							continue;
						}

						logger.log( LOG_LEVEL, "Sending response:\n" + resp);

						// Send the respone
						send( resp);

						logTraffic( resp, true);

					} else if( request instanceof ReplyResult) {

						// let's get the event details
						String event = ((ReplyResult)request).getText();

						logger.log( LOG_LEVEL, "Sending event:\n" + event);

						// send the event
						send( event);

						logTraffic( event, true);

					} // end if..else ( our request is a command message instance)

					// remove this message from the outgoing list
					msgIt.remove();

				} // end while ( there exists messages and no errors)

			} // end synchronized

		} // end if

		// lastWriteTime moves only when the channel reports success, not when queued items are
		// sent.
		if (channel.onConnect(context))
		{
			lastWriteTime = System.currentTimeMillis();
			return true;
		}

		return false;

	} // end method

	/**
	 * Checks to see if a channel is currently connected.
	 * @return True if the channel connected else false
	 */
	public boolean isConnected() { return channel.isConnected(); }

	/**
	 * Passes the call on to the underlying channel.
	 * @param attachment Passed on to the underlying channel
	 * @return boolean The channel's result, or false if there is no channel
	 * @throws IOException Thrown if any errors occur in the channel
	 */
	public boolean onRead(Object attachment) throws IOException
	{
		// False when there is no channel.
		return channel != null ? channel.onRead( attachment) : false;

	} // end method

	/**
	 * @return boolean The readiness state of the underlying channel
	 */
	public boolean isReadable() { return channel.isReady(); }

	/**
	 * Returns the status for the control channel.
	 * @return boolean The closed state of the underlying channel
	 */
	public boolean isWritable() { return channel.isClosed(); }

	/**
	 * Method that retrieves the monitor object of the underlying channel.
	 * @return The monitor object in use by this connection, if applicable
	 */
	public CryptoManager getCryptoManager() { return channel.getCryptoManager(); }

	public void onClose()
	{
		if (channel != null)
		{
			channel.onClose();
		}
	}

	/**
	 * Retrieves the underlying socket/datagramsocket associated with the read/write operations.
	 * @return SelectableChannel The Socketchannel/DatagramChannel associated with the stream (depending on which was used)
	 */
	public SelectableChannel getChannel() { return channel != null ? channel.getChannel() : null; }
}
