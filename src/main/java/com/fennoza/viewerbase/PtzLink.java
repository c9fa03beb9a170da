/*
 * Runs one TCP side channel that carries pan, tilt, zoom, focus, iris and preset commands for a
 * named stream, alongside a ServerLink. An open or repair request makes connectChannel open a
 * setup channel and register it with the connection. send and onWritable then drive that channel
 * through its setup handshake, flush queued command packets and pass server XML to the message
 * handler. Connected is reported only after both the local setup (onChannelOpened) and the
 * server's stream_connected status (onStatus) have arrived, in either order. Lost links, drops and
 * a 20-second open timer all reset state through closePtzChannel and usually request the stream
 * again.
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
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * PTZ control link to the server.
 */
public class PtzLink {
  private final static String LOG_TAG_DEC = "DEC";
  private final static String LOG_TAG_LINK = "LNK";
  /**
   * Used in StreamError events, timeout events, re-requests and encryption commands, but not
   * assigned anywhere in this class.
   */
  public String streamName = null;
  public ServerLink connection = null;
  public ViewerListener listener = null;
  public PacketChannel channel = null;
  public OpenStream openStream = null;
  // Number of drops with reason "kicked" that are expected
  public int kickCount = 0;
  /**
   * getSpeed returns this value, so it sets the speed bits of every command packet.
   */
  public int ptzAddress = 0;

  public String lastCommand = null;

  /**
   * onChannelOpened sets localReady and onStatus sets remoteReady. Both must be true for
   * onPtzConnected and isActive.
   */
  public volatile boolean localReady = false;
  public volatile boolean remoteReady = false;
  /**
   * Holds the pending open-timeout task. It is null when no timer is scheduled.
   */
  public EventTimerTask openTimeout = null;
  /**
   * Holds the PacketBuffer entries queued by sendCommand. flushPending removes and sends one entry
   * per writable notice.
   */
  List pendingCommands = null;

  /**
   * Receives incoming bytes in readResponse. It is sized once, in the constructor, from the
   * max_tcp_data_buffer_size setting.
   */
  protected byte[] readBuffer = null;
  /**
   * Null unless assigned from outside. While it is null, readResponse feeds raw bytes straight to
   * xmlControl.
   */
  protected Decoder xmlDecompressor = null;
  // Decodes the commands received from the server.
  protected ProtocolHandler xmlControl = null;
  // Application protocol handler
  protected MessageHandler handler = null;

  /**
   * When true, sendCommand replaces the speed with -3 for every command.
   */
  private boolean speedLimited = false;

  public PtzLink(
      ServerLink in_connection,
      MessageHandler in_receiver
  ) {
    this.connection = in_connection;
    pendingCommands = Collections.synchronizedList( new LinkedList<>());
    // Integer.parseInt throws NumberFormatException if the setting is not an integer, so
    // construction fails.
    readBuffer = new byte[Integer.parseInt( ServerConfig.getSetting( "max_tcp_data_buffer_size"))];
    this.xmlControl = new ProtocolHandler();
    xmlDecompressor = null;
    this.handler = in_receiver;
  }
  
  /**
   * Does anything only while a channel exists, so a second loss after the close is ignored. It
   * closes the channel, sends a StreamError to the server, restarts the open timer so
   * onOpenTimeout re-requests the stream, and then notifies the listener.
   */
  private void handleLinkLost() {
    Log.w( LOG_TAG_LINK, "ptzLinkLost");
    if (getChannel() != null) {
      closePtzChannel();
      StreamError error = new StreamError();
      error.setStream( streamName);
      connection.sendEvent( error);
      startOpenTimeout();
      if (listener != null)
        listener.onPtzLinkLost();
    }
  }
  
  /**
   * Before setup completes, each writable notice advances the setup handshake, and interest drops
   * to read once onConnect reports done. After setup, each notice sends one queued packet. Write
   * interest stays on until onConnect succeeds with an empty queue, so a burst of commands goes
   * out over several notices.
   */
  private void flushPending() {
	// The cast assumes a TcpSetupChannel, which onWritable checks before calling.
	TcpSetupChannel setup = (TcpSetupChannel) channel;
    if (!setup.isSetup()) {
      try {
        if (setup.onConnect( setup))
          connection.setInterestOps( setup.getChannel(), SelectionKey.OP_READ);
      }
      catch(IOException e) {
        connection.sendResponse( openStream, "unknown_error");
        closePtzChannel();
      }
    }
    else {
      try {
        if (!pendingCommands.isEmpty()) {
          PacketBuffer packet = (PacketBuffer) pendingCommands.remove( 0);
          channel.sendBytes( packet.data);
          if (channel.onConnect( channel) && pendingCommands.isEmpty())
            connection.setInterestOps( getChannel(), SelectionKey.OP_READ);
        }
        else
          connection.setInterestOps( getChannel(), SelectionKey.OP_READ);
      }
      catch(IOException e) {
        handleLinkLost();
      }
    }
  }

  /**
   * Drops the command without notice if button is outside 0..2 or preset_number is outside 0..15.
   * The flags byte packs the preset in bits 4-7, speed in bits 2-3 and button in bits 0-1. For
   * example, preset 5, speed 1 and button 2 give 0x50|0x04|0x02 = 0x56. A limited speed of -3
   * (0xFD) keeps only bits 01 there, the same as speed 1.
   */
  private void sendCommand(
      byte command,
      byte button,
      byte speed,
      byte tilt,
      byte preset_number
  ) {
    if (button >= 0 && button <= 2 && preset_number >= 0 && preset_number <= 15) {
      byte flags = 0x0;

      if (speedLimited)
        speed = -3;

      flags = (byte) (flags | (byte) (preset_number << 4 & 0xf0));
      flags = (byte) (flags | (byte) (speed << 2 & 0xc));
      flags = (byte) (flags | (byte) (button & 3));

      // Header byte 0xAA, command, packed flags and tilt; newer servers also get the speed
      PacketBuffer packet = new PacketBuffer();
      if (!connection.isVersion3OrLater())
        packet.data = new byte[] { (byte) 170, command, flags, tilt};
      else
        packet.data = new byte[] { (byte) 170, command, flags, tilt, speed };
      pendingCommands.add( packet);
      // Write interest makes the next writable notice run flushPending for this packet.
      connection.setInterestOps( getChannel(), SelectionKey.OP_READ | SelectionKey.OP_WRITE);
    }
  }

  /**
   * Reads into readBuffer and decodes through the decompressor if one is set, otherwise feeds the
   * raw bytes. Every complete CommandMessage is then handed to the handler with the selection key.
   * Protocol errors are rethrown as IOException, so callers treat them like socket failures.
   */
  private void readResponse(
      TcpSetupChannel chat,
      Object key
  ) throws IOException {
    channel.onAccept( key);
    int len = chat.writeBytes( readBuffer);
    if (len > 0) {
      String xml = null;
      if (xmlDecompressor != null)
        try {
          xml = xmlDecompressor.decode( readBuffer, 0, len);
          if (xml == null)
            Log.w("PTZ", "Failed to decompress xml");
        }
        catch(XmlProtocolException e) {
          throw new IOException( "Failed to decompress XML, resetting link: " + e.getMessage());
        }
      try {
        if (xmlDecompressor == null)
          xmlControl.feed( readBuffer, 0, len);
        else
          xmlControl.feed( xml);
      }
      catch(XmlProtocolException e) {
        Log.w( "PTZ", "Control.doRead exception caught " + e);
        throw new IOException(e.getMessage());
      }
      // Loops until nextCommandMessage returns null, so several messages from one read are each
      // dispatched.
      while (true) {
        CommandMessage command = xmlControl.nextCommandMessage();
        if (command == null)
          break;
        if (handler != null) {
          // Encryption commands need the stream name and session of this link
          if (command.getName().equals( "s_a_negotiation") || command.getName().equals( "encrypt_channel") ||
              command.getName().equals( "destroy_s_a")) {
            // A failed resolve is only logged. The command is still dispatched, without the stream
            // name and session set.
            try {
              command.resolveCommand();
              EncryptionCommand negotiation = (EncryptionCommand) command.getCommand();
              negotiation.setStreamName( streamName);
              negotiation.setSession( getChannelId());
            }
            catch(XmlProtocolException e) {
              Log.e( "DEC", e.getMessage());
            }
          }
          handler.handleMessage( command, (SelectionKey) key);
        }
      }
    }
  }

  /**
   * Returns null on success, otherwise an error code for the response. Only tcp transport opens a
   * channel. udp, any other transport, and IO or registration failures all give unknown_error.
   */
  private String tryOpenStream(
      OpenStream in_request
  ) {
    String error = "unknown_error";
    try {
      if (in_request.getTransport().equals("udp")) {
        error = "unknown_error";
      }
      else if (in_request.getTransport().equals("tcp")) {
        connectChannel( in_request);
        error = null;
      }
      else
        error = "unknown_error";
    }
    catch(IOException e) {
      error = "unknown_error";
    }
    catch(RegistrationException e) {
      error = "unknown_error";
    }
    return error;
  }

  /**
   * Chooses a step by setup state. A channel that is not set up, is closed and is not ready reads
   * a server response. Any other channel that is not set up completes setup and calls
   * onChannelOpened. A channel already set up only runs onAccept. Failures before setup answer the
   * open request with unknown_error, and failures after setup count as a lost link.
   */
  private void writeData(
      Object key
  ) {
	TcpSetupChannel setup = (TcpSetupChannel) channel;
    if (!setup.isSetup() && setup.isClosed() && !setup.isReady()) {
      try {
        readResponse( setup, key);
      }
      catch(IOException e) {
        connection.sendResponse( openStream, "unknown_error");
        closePtzChannel();
      }
    }
    else if (!setup.isSetup()) {
      try {
        setup.onAccept( setup.getSocketChannel());
        onChannelOpened();
      }
      catch(IOException e) {
        connection.sendResponse( openStream, "unknown_error");
        closePtzChannel();
      }
    }
    else {
      try {
        setup.onAccept( setup.getSocketChannel());
      }
      catch(IOException e) {
        handleLinkLost();
      }
    }
  }

  /**
   * Uses port 9301 with a CryptoManager when the connection is encrypted, and 9300 otherwise.
   * channel and openStream are assigned only after connect and register return, so an exception
   * leaves the earlier values in place. The open timer then covers a connect that never finishes.
   */
  private void connectChannel(
      OpenStream stream
  ) throws RegistrationException, IOException {
    TcpSetupChannel chat = new TcpSetupChannel( new TcpChannel());
    if (connection.getEncrypted())
      chat.setSecurity( new CryptoManager( connection));
    chat.connect(  connection.getServerAddress(), connection.getEncrypted() ? 9301 : 9300);
    connection.registerChannel( chat.getChannel(), SelectionKey.OP_CONNECT, this);

    channel = chat;
    openStream = stream;
    
    startOpenTimeout();
  }
  
  /**
   * Returns null while no channel is open.
   */
  public CryptoManager getEncryptor() {
    return channel != null ? channel.getCryptoManager() : null;
  }

  /**
   * When onRead reports true, sends the switch-stream message if the channel is not closed,
   * otherwise re-arms read and write interest. An IOException counts as a lost link.
   */
  public void resumeWrite() {
    try {
      if (channel.onRead( null)) {
        if (!channel.isClosed())
          // Send the switch stream message now
          sendSwitchStream();
        else
          connection.setInterestOps( getChannel(), SelectionKey.OP_READ | SelectionKey.OP_WRITE);
      }
    }
    catch(IOException e) {
      handleLinkLost();
    }
  }

  /**
   * Command -128 (0x80) carries pan in the tilt byte. The byte cast wraps values outside
   * -128..127.
   */
  public void setPan(
      int pan
  ) {
    sendCommand(
        (byte) -128,
        (byte) 0,
        (byte) getSpeed(),
        (byte) pan,
        (byte) 0
    );
  }

  /**
   * Handles a dropped stream.  Expected kicks are only counted, any other
   * kick reports the link as lost and other reasons request the stream again.
   * 
   * @param ds
   */
  public void onStreamDropped(DropStream ds) {
    // Closes the channel before checking the reason, so every drop ends the current channel.
    closePtzChannel();
    if (ds.getReason().equals("kicked")) {
      // Each positive count absorbs one kicked drop without notifying the listener.
      if (kickCount > 0)
        kickCount--;
      else {
        cancelOpenTimeout();
        if (listener != null)
          listener.onPtzKicked();
      }
    }
    else
      connection.requestPTZStream( streamName, 5000);
  }

  /**
   * On success nothing is sent here. onChannelOpened sends the success response once setup
   * finishes.
   */
  public void onOpenStream(
      OpenStream request
  ) {
    String error = tryOpenStream( request);
    if (error != null) {
      Log.w( LOG_TAG_LINK, "Failed to open ptz stream: " + error);
      connection.sendResponse( request, error);
    }
  }

  /**
   * 
   * @param repair
   */
  public void onRepairStream(
      RepairStream repair
  ) {
    // Takes the same path as onOpenStream, with the RepairStream used as the open request.
    String error = tryOpenStream( repair);
    if (error != null) {
      Log.w( LOG_TAG_LINK, "Failed to repair stream: " + error);
      connection.sendResponse( repair, error);
    }
  }

  public void onStatus(
      Status status
  ) {
    // Either this or onChannelOpened may arrive last, so both check the two flags. The listener's
    // onPtzConnected call is how "connected" is reported.
    if (status.getState().equals("stream_connected")) {
      Log.i(LOG_TAG_DEC, "PTZ remote link up");
      // Other states are ignored. remoteReady is cleared only by closePtzChannel or resetState.
      remoteReady = true;
      if (localReady && remoteReady) {
        // Tell the listener we are connected!
        if (listener != null)
          listener.onPtzConnected();
        else
          Log.i(LOG_TAG_DEC, "PTZ listener is null");
      }
      else
        Log.i(LOG_TAG_DEC, "Local state = " + (localReady ? "true" : "false") + " remote state = " + (remoteReady ? "true" : "false"));
    }
  }
  
  /**
   * @param in_listener
   */
  public void setListener(ViewerListener in_listener) {
    listener = in_listener;
  }
  
  /**
   * Called on selector readiness. It does nothing when there is no TCP setup channel.
   */
  public void send(Object key) {
    if (channel != null && channel instanceof TcpSetupChannel)
      writeData( key);
  }

  public void setSpeedLimited(
      boolean status
  ) {
    speedLimited  = status;
  }
  
  /**
   * Returns false only for a null response. It assumes channel is a non-null TcpSetupChannel. The
   * bytes come from String.getBytes in the platform default charset.
   */
  public boolean sendXml(
      CommandResponse response
  ) {
    boolean sent = false;
    if (response != null) {
      ((TcpSetupChannel) channel).sendBytes( response.getText().getBytes());
      connection.setInterestOps( getChannel(), SelectionKey.OP_READ | SelectionKey.OP_WRITE);
      sent = true;
    }
    return sent;
  }
  
  /**
   * This sends a switch stream message with the id of the opened stream, once
   * this link has connected.
   */
  public void sendSwitchStream() {
    // Does nothing until connectChannel has set openStream. It passes that stream's session to
    // setupChannel and arms write interest.
    if (openStream != null) {
      try {
        Log.i( LOG_TAG_DEC, "PTZ link connected, sending switch stream id " + openStream.getSession());
        ((TcpSetupChannel) channel).setupChannel( openStream.getSession());
        connection.setInterestOps( getChannel(), SelectionKey.OP_READ | SelectionKey.OP_WRITE);
      }
      catch(IOException e) {
        handleLinkLost();
      }
    }
  }
  
  /**
   * The value travels in sendCommand's button argument, so anything outside 0..2 is dropped.
   * setZoom, setFocus and setIris share this limit.
   */
  public void setTilt(
      int tilt
  ) {
    sendCommand(
        (byte) 4,
        (byte) tilt,
        (byte) getSpeed(),
        (byte) 0,
        (byte) 0
    );
  }
  
  /**
   * Cancels any earlier timer first, so at most one open timeout is pending. The event captures
   * the current streamName and is scheduled 20000 ms ahead on the connection.
   */
  public void startOpenTimeout() {
    if (openTimeout != null)
      openTimeout.cancel();
    openTimeout = TimerTaskManager.getInstance().scheduleOnce(
        connection,
        new OpenStreamTimeoutEvent(streamName),
        20000L
    );
  }

  public void setZoom(
      int zoom
  ) {
    sendCommand(
        (byte) 8,
        (byte) zoom,
        (byte) getSpeed(),
        (byte) 0,
        (byte) 0
    );
  }
  
  /**
   * The null check makes any further call a no-op.
   */
  public void cancelOpenTimeout() {
    if (openTimeout != null) {
      openTimeout.cancel();
      openTimeout = null;
    }
  }
  
  public void setFocus(
      int focus
  ) {
    sendCommand(
        (byte) 1,
        (byte) focus,
        (byte) getSpeed(),
        (byte) 0,
        (byte) 0
    );
  }

  /**
   * Dispatch a writeable notice.
   */
  public void onWritable() {
    // Also ignores writable notices that arrive after closePtzChannel has nulled the channel.
    if (channel != null && channel instanceof TcpSetupChannel) {
      this.flushPending();
    }
  }

  public void setIris(
      int iris
  ) {
    sendCommand(
        (byte) 2,
        (byte) iris,
        (byte) getSpeed(),
        (byte) 0,
        (byte) 0
      );
  }

  /**
   * Acts only when finishSetup reports done. It then stops the open timer, marks the local side
   * ready, reports connected if the server status already arrived, and answers the open request
   * with success. A setup failure answers with unknown_error and closes the channel.
   */
  public void onChannelOpened() {
    try {
      if (((TcpSetupChannel) channel).finishSetup()) {
        Log.i(LOG_TAG_DEC, "TCP PTZ channel opened");

        cancelOpenTimeout();
        localReady = true;
        if (localReady && remoteReady) {
          // Tell the listener we are connected!
          if (listener != null)
            listener.onPtzConnected();
          else
            Log.i(LOG_TAG_DEC, "PTZ Listener is null");
        }
        else
          Log.i(LOG_TAG_DEC, "Local state = " + (localReady ? "true" : "false") + " remote state = " + (remoteReady ? "true" : "false"));
        connection.sendResponse( openStream);
      }
    }
    catch(IOException e) {
      Log.e(LOG_TAG_DEC, e.getMessage());
      connection.sendResponse( openStream, "unknown_error");
      closePtzChannel();
    }
  }

  /**
   * 
   * @param preset
   */
  public void setPreset(
      int preset
  ) {
    // Command 64 carries the preset in the tilt byte, not in the flags nibble that setPresetNumber
    // uses.
    sendCommand(
        (byte) 64,
        (byte) 0,
        (byte) getSpeed(),
        (byte) preset,
        (byte) 0
    );
  }

  /**
   * 
   * @param preset_number
   */
  public void setPresetNumber(
      int preset_number
  ) {
    // Out-of-range numbers are dropped here. In range, the packet is command 0 with only the
    // preset nibble set.
    if (preset_number > -1 && preset_number < 16) {
      sendCommand(
          (byte) 0,
          (byte) 0,
          (byte) getSpeed(),
          (byte) 0,
          (byte) preset_number
      );
    }
  }

  public boolean isActive() {
    // closePtzChannel clears both the channel and both flags, so this stays false until a new
    // setup and status both arrive.
    return channel != null && channel.isConnected() && localReady && remoteReady;
  }

  /**
   * Reset the fields and close the channel.
   */
  public void closePtzChannel() {
    Log.i( LOG_TAG_DEC, "PTZLink.closePTZChannel");
    // Unregisters the channel from the connection before closing it, then nulls it so later
    // notices are ignored. The flags and timer are reset even when no channel was open. The
    // listener is not told.
    if (channel != null) {
      connection.removeChannel( channel.getChannel());
      channel.onClose();
      channel = null;
    }
    cancelOpenTimeout();
    localReady = false;
    remoteReady = false;
  }

  /**
   * 
   * @param preset
   */
  public void storePreset(
      int preset
  ) {
    // Queues three packets in order: command 24, a preset-number packet, then command 25. An
    // out-of-range preset queues none of them.
    if (preset > -1 && preset < 16) {
      sendCommand(
          (byte) 24,
          (byte) 0,
          (byte) getSpeed(),
          (byte) 0,
          (byte) 0
      );
      sendCommand(
          (byte) 0,
          (byte) 0,
          (byte) getSpeed(),
          (byte) 0,
          (byte) preset
      );
      sendCommand(
          (byte) 25,
          (byte) 0,
          (byte) getSpeed(),
          (byte) 0,
          (byte) 0
      );
    }
  }

  /**
   * Unlike closePtzChannel, this leaves the channel open and also clears kickCount.
   */
  public void resetState() {
    Log.i( LOG_TAG_DEC, "PTZLink.resetState");
    kickCount = 0;
    localReady = false;
    remoteReady = false;
    cancelOpenTimeout();
  }
  
  public SelectableChannel getChannel() {
    return channel != null ? channel.getChannel() : null;
  }
  
  public void onLinkLost() {
    handleLinkLost();
  }
  
  public void onOpenTimeout() {
    // If this link timed out without connecting, request it again
    openTimeout = null;
    if (channel == null || !channel.isConnected()) {
      Log.w( LOG_TAG_LINK, "Timeout opening ptz stream: " + streamName);
      closePtzChannel();
      if (listener != null)
        listener.onPtzOpenFailed();
      connection.requestPTZStream( streamName);
    }
  }

  public void onReady() {
  }

  public void stop() {
    // Produces exactly the same packet as setPresetNumber(0).
    sendCommand(
        (byte) 0,
        (byte) 0,
        (byte) getSpeed(),
        (byte) 0,
        (byte) 0
    );
  }

  public void focusFar() {
    // Each fixed command from here on queues one packet carrying only its command code, with
    // button, tilt and preset all 0.
    sendCommand(
        (byte) 16,
        (byte) 0,
        (byte) getSpeed(),
        (byte) 0,
        (byte) 0
    );
  }

  public void focusNear() {
    sendCommand(
        (byte) 32,
        (byte) 0,
        (byte) getSpeed(),
        (byte) 0,
        (byte) 0
    );
  }

  public void irisOpen() {
    sendCommand(
        (byte) 20,
        (byte) 0,
        (byte) getSpeed(),
        (byte) 0,
        (byte) 0
    );
  }

  public void irisClose() {
    sendCommand(
        (byte) 21,
        (byte) 0,
        (byte) getSpeed(),
        (byte) 0,
        (byte) 0
    );
  }

  public void zoomOut() {
    sendCommand(
        (byte) 22,
        (byte) 0,
        (byte) getSpeed(),
        (byte) 0,
        (byte) 0
    );
  }

  public void zoomIn() {
    sendCommand(
        (byte) 23,
        (byte) 0,
        (byte) getSpeed(),
        (byte) 0,
        (byte) 0
    );
  }

  public void tiltDown() {
    sendCommand(
        (byte) 17,
        (byte) 0,
        (byte) getSpeed(),
        (byte) 0,
        (byte) 0
    );
  }

  public void panRight() {
    sendCommand(
        (byte) 18,
        (byte) 0,
        (byte) getSpeed(),
        (byte) 0,
        (byte) 0
    );
  }

  public void panLeft() {
    sendCommand(
        (byte) 19,
        (byte) 0,
        (byte) getSpeed(),
        (byte) 0,
        (byte) 0
    );
  }

  public void autoFocus() {
    sendCommand(
        (byte) 29,
        (byte) 0,
        (byte) getSpeed(),
        (byte) 0,
        (byte) 0
    );
  }

  /**
   * Returns ptzAddress. Only its low two bits reach the flags byte, while version 3 or later
   * servers also get the value as the fifth byte.
   */
  public int getSpeed() {
    return ptzAddress;
  }
  
  /**
   * Supplies the session set on encryption commands: the channel's getAvailable value, or 0 when
   * there is no channel.
   */
  public int getChannelId() {
    return channel != null ? channel.getAvailable() : 0;
  }
}
