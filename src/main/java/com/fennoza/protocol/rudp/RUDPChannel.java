/*
 * Runs a reliable datagram link on top of UdpChannel: outgoing packets get sequence numbers and
 * wait in the outgoing list until onConnect sends them, and reliable ones then sit in inFlight
 * until an acknowledgement packet drops them. Incoming packets enter through handlePacket, which
 * dispatches by type; data and video go into a reorder buffer, are tracked, and are answered with
 * the set of still-missing sequence numbers. A hello and registration exchange with sequence
 * values 0 to 5 sets the session, remote address and connection. When a crypto manager is present,
 * an XML negotiation read from the reorder buffer must finish before negotiated becomes true and
 * encryption applies. Round-trip estimates from acknowledged packets set the retransmit timeout
 * passed to the RetransmitListener.
 */
package com.fennoza.protocol.rudp;

import com.fennoza.protocol.Packet;
import com.fennoza.protocol.PacketLossListener;
import com.fennoza.protocol.PacketTracker;
import com.fennoza.protocol.ReorderBuffer;
import com.fennoza.protocol.SequenceNumber;
import com.fennoza.protocol.udp.HelloPacket;
import com.fennoza.protocol.udp.KeepAlivePacket;
import com.fennoza.protocol.udp.RegistrationPacket;
import com.fennoza.protocol.udp.RequiredPacketsPacket;
import com.fennoza.protocol.udp.ResetPacket;
import com.fennoza.protocol.udp.RudpDataPacket;
import com.fennoza.protocol.udp.SecureDataPacket;
import com.fennoza.protocol.udp.UdpVideoPacket;
import com.fennoza.protocol.crypto.CryptoManager;
import com.fennoza.protocol.crypto.NegotiationException;
import com.fennoza.protocol.xml.CommandMessage;
import com.fennoza.protocol.xml.CommandResponse;
import com.fennoza.protocol.xml.ProtocolHandler;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.commands.EncryptChannel;
import com.fennoza.protocol.xml.commands.SANegotiation;
import com.fennoza.utils.selector.InterestOpsSetter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * This class allows the system to send data over UDP with 
 * a reliable UDP protocol that uses acknowledgements and 
 * selective retransmits.  
 */
public class RUDPChannel extends UdpChannel implements PacketLossListener
{
	/**
	 * Smoothed round-trip time and its variation in milliseconds; both feed getRetransmitTimeout,
	 * and the starting values 2000 and 0 give a first timeout of 6000.
	 */
	protected int srtt = 2000;
	protected int rttvar = 0;

	/**
	 * Once set by the registration handshake, handlePacket drops packets from any other address;
	 * it is also the destination for send and sendChunk.
	 */
	protected SocketAddress remoteAddress = null;
	protected SequenceNumber sequence;
	/**
	 * Despite its name, holds received packets for in-order delivery to getNextPacket and
	 * writeBytes; every access synchronizes on this object.
	 */
	protected ReorderBuffer sendQueue;
	protected PacketTracker ackManager;
	/**
	 * outgoing is a synchronized list, and onConnect holds its lock while iterating; entries are
	 * removed only after a successful send.
	 */
	protected List outgoing, retransmitQueue;
	/**
	 * Reliable packets already sent, keyed by SequenceNumber in insertion order; handleAck walks
	 * the keys in that order.
	 */
	protected LinkedHashMap inFlight;
	/**
	 * Receives packets in place of sending them whenever there is no DatagramChannel.
	 */
	protected List unsentQueue;
	protected int sessionId = 0;
	protected int remotePort = 0;
	/**
	 * -1 means no id; getNextPacket and writeBytes then skip the retransmit listener callback.
	 */
	protected int channelId = -1;
	/**
	 * Set once the handshake finishes without a crypto manager, or once encryption is agreed;
	 * gates encryptIfNeeded and, without a DatagramChannel, isConnected.
	 */
	protected boolean negotiated = false;
	protected InterestOpsSetter selector = null;
	protected RetransmitListener listener = null;
	
	

	/**
	 * Builds a channel with no DatagramChannel, so sends go to unsentQueue and isConnected follows
	 * negotiated.
	 */
	public RUDPChannel()
	{
		this(null, 0, -1);
	}

	public RUDPChannel( DatagramChannel dChannel, int session, int channelId)
	{
		super(dChannel, true);
		
		sessionId = session;
		this.channelId = channelId;
		
		sequence = new SequenceNumber(0, RudpDataPacket.SEQUENCE_SIZE);
		// Outgoing data sequence numbers start at a random value.
		sequence.randomize();

		ackManager = PacketTracker.create();
		// With this channel as the listener, packetLost receives the sequences the tracker
		// abandons.
		ackManager.setListener(this);
		
		//UDP reorder buffer, to allow the system to 
		//process UDP packets in the order they were sent
		sendQueue = new ReorderBuffer();

		outgoing = Collections.synchronizedList(new LinkedList());
		retransmitQueue = new LinkedList();
		inFlight = new LinkedHashMap();
		unsentQueue = new LinkedList();
	}


	/** 
	 * This is called when a hello packet is received. A server 
	 * responds with a hello, a client starts the registration.
	 */
	private void handleHello(HelloPacket packet, SocketAddress remote)
	{
		if (packet != null && remote != null)
		{
			if (remote instanceof InetSocketAddress)
			{
				// Session and port are read before the branch, so a server's reply overwrites the
				// client's sessionId, which sendReg and handleReg later use.
				sessionId = packet.getSessionId();
				remotePort = packet.getPort();
				
				InetSocketAddress inetAddr = (InetSocketAddress) remote;

				// This would be an empty Hello pkt with a Session ID of 0
				// that was sent by a client stream that a server
				// received. Respond back with a Hello
				if (sessionId == 0 && remotePort == 0)
				{
					logger.finer("Server received Hello Packet");
					HelloPacket hello = new HelloPacket(channel.socket().getLocalPort(),
							sessionId);
					// The reply is unreliable, so it never enters inFlight for retransmission.
					queuePacket(hello, new SequenceNumber(0), remote, false);

				}
				// This is a Hello packet that a client channel
				// received in-response to the Hello packet
				// it sent. Respond back with a registration
				// packet to the contained port.
				else
				{
					logger.finer("Client received Hello Packet " +
							"response, starting reg pkts");
					// Registration numbers use an 8-bit sequence to match the SequenceNumber(n, 8)
					// keys that handleReg removes from inFlight.
					SequenceNumber seq = new SequenceNumber(0, 8);
					// The registration goes to the port the server announced, not to the port the
					// hello came from.
					InetSocketAddress inetAddr2 = new InetSocketAddress(
					inetAddr.getAddress(), this.remotePort);
					sendReg(seq, inetAddr2, true);
				}
			}
		}
	}

	/**
	 * Answers a received keepalive message with a keepalive response.
	 */
	private void handleKeepAlive(KeepAlivePacket packet, SocketAddress remote)
	{
		if (packet != null && remote != null)
		{
			if (logger.isLoggable(Level.FINER))
			{
				String remoteStr = (channel != null && channel.socket() != null &&
						channel.socket().getRemoteSocketAddress() != null) ? channel.socket().getRemoteSocketAddress().toString() : "null";
									
				logger.finer("Received R-UDP keep alive " +
								((packet.isAcknowledge()) ? "message" : "response") + " from " +
								remoteStr );
			}
			
			// Only acknowledge-flagged keepalives get an answer; responses are just logged.
			if(packet.isAcknowledge())
			{
				KeepAlivePacket response = new KeepAlivePacket(false);
				boolean success = true;
				
				if(channel != null)
				{
					try
					{
						ByteBuffer buf = ByteBuffer.wrap(response.getPayload());
						// The response is sent at once rather than queued; a zero-byte write or an
						// IOException falls back to the outgoing queue as an unreliable packet
						// with a null key.
						int written = channel.send(buf, remote);
						
						if(written == 0)
							success = false;
		
						//remember how much we sent.
						if(written > 0)
							recordSent(written);
					}
					catch(IOException ioe)
					{
						success = false;
					}
					if(success == false)
						queuePacket(response, null, remote, false);
				}
				else
				{
					// Without a DatagramChannel the response is stored, unencrypted, in
					// unsentQueue.
					unsentQueue.add(response);
				}
			}
		}
	}

	/**
	 * Need to check the RequiredPacketPacket and update our 
	 * packet queue accordingly. Remove everything that isn't 
	 * in the RequiredPacketPacket.
	 */
	private void handleAck(RequiredPacketsPacket packet, SocketAddress remote)
	{
		// get all the acks out of the ack packet
		int start = packet.getFirstRequired();
		// The offsets are applied cumulatively; with first required 10 and offsets {2, 3}, the
		// list holds 10, then 10 advanced by 2, then that result advanced by 3.
		int[] offsets = packet.getOffsets();

		ArrayList acks = new ArrayList();
 		
		acks.add(new SequenceNumber(start, 16));
		SequenceNumber seq = new SequenceNumber(start, 16);
		
		for(int i = 0; i < offsets.length; ++i)
		{
			seq = seq.advance(offsets[i]);
			acks.add(seq);
		}

		// remove all the acked pkts, which we
		// identify by the absence from the
		// RequiredPacketPacket
		Iterator keys = inFlight.keySet().iterator();
		SequenceNumber inF = (keys.hasNext()) ? (SequenceNumber) keys.next() : null;
		
		for (Iterator iter = acks.iterator(); iter.hasNext(); )
		{
			SequenceNumber ack = (SequenceNumber) iter.next();
			// For each required number in turn, in-flight entries of the same size for which
			// compare(inF, ack) is positive count as acknowledged and are removed.
			while(inF != null && inF.getSize() == ack.getSize() &&
					 SequenceNumber.compare(inF,ack) > 0)
			{
				PendingPacket pkt = (PendingPacket) inFlight.get(inF);
				// Only packets sent exactly once give an RTT sample, because the ack of a
				// retransmitted packet could belong to either send.
				if (pkt.sendCount == 1)
				{
					int diff = (int) (System.currentTimeMillis() - pkt.lastSentAt);
					if (diff > 0)
					{
						// Both estimates move 3/32 of the way toward the sample, and rttvar uses
						// the already updated srtt; for example, srtt 2000 and diff 1000 give
						// 1906.
						srtt = weightedAverage(srtt, diff);
						rttvar = weightedAverage(rttvar, Math.abs(diff - srtt));
						logger.fine("RTT = " + srtt + " " + diff);
					}
				}
				// Removal goes through the key iterator so the map is not changed underneath it.
				keys.remove();
					
				if(keys.hasNext())
					inF = (SequenceNumber)keys.next();
				else
					inF = null;
				
			}
			// still required, keep it in flight
			if(inF != null && inF.getValue() == ack.getValue())
			{
				inF = (keys.hasNext()) ? (SequenceNumber)keys.next() : null; 
			}
		}
	}

	/**
	 * Passes a received data packet on to the reorder buffer.
	 */
    private void handleXml(RudpDataPacket packet, SocketAddress remote) throws IOException
    {
        try
        {
            sendProtocolData(packet, packet.getSequenceNumber(), remote);
        }
        catch (com.fennoza.protocol.xml.XmlProtocolException ex)
        {
            // XML parse failures surface to the caller as an IOException carrying the message.
            throw new IOException("Caught ParseException: " + ex.getMessage());
        }
    }

	/**
	 * Handles a registration packet of the handshake and 
	 * answers with the next registration packet.
	 */
	private void handleReg(RegistrationPacket packet, SocketAddress remote)
		throws IOException
	{
		
		int receivedSessionId = packet.getSessionId();
		// verify the correct session ID is sent in
		// the packet
		if (receivedSessionId != sessionId)
		{
		 	// A packet from another session is rejected before any state changes.
		 	throw new IOException("Wrong Session ID in reg packet, got=" + 
									receivedSessionId +
		 							" expected=" + sessionId);
		}
		
		SequenceNumber seq = packet.getSequenceNumber();
		
		logger.finer("RUDP rcvd REG seq num = " + seq.getValue());
		PendingPacket pkt;
		
		// Values 0 to 5 form the handshake: even values arrive at the server and odd values at the
		// client, and each step after the first removes that side's own previous registration from
		// inFlight, which ends its retransmission. Any other value is ignored.
		switch (seq.getValue())
		{
			case 0 : // server received reg from client
					 // w/sequence 0 and response with seq 1
				sendReg(seq.next(), remote, true);
				break;
				
			case 1 : // client received reg from server
					 // w/sequence 1 and response with seq 2
				pkt = (PendingPacket) inFlight.remove(new SequenceNumber(0, 8));
				sendReg(seq.next(), remote, true);
				break;
				
			case 2 : // server received reg from client
					 // w/sequence 2, complete handshake
					 // reponse with seq 3
				pkt = (PendingPacket) inFlight.remove(new SequenceNumber(1, 8));
				sendReg(seq.next(), remote, true);
				break;
				
			case 3 : // client received reg from server
					 // w/sequnce 3, complete handshake
				pkt = (PendingPacket) inFlight.remove(new SequenceNumber(2, 8));
				if (pkt != null)
				{
					// Measured from the last send of the previous registration, this replaces the
					// 2000 ms default outright rather than averaging.
					srtt = (int) (System.currentTimeMillis() - pkt.lastSentAt);
					logger.info("RUDP Client round trip time = " + srtt);
				}
				// ack a received of a registration packet
				sendReg(seq.next(), remote, true);
				break;
				
			case 4 : // server received ack for reg packet
					 // w/sequence 4, complete handshake
				pkt = (PendingPacket) inFlight.remove(new SequenceNumber(3, 8));
				if (pkt != null)
				{
					srtt = (int) (System.currentTimeMillis() - pkt.lastSentAt);
					logger.info("RUDP Server round trip time = " + srtt);
				}
				
				if( channel != null && !isConnected())
				{
					connectTo(remote);
				}
				
				// remoteAddress must be set before sendBytes below, because with a DatagramChannel
				// sendBytes throws without it.
				remoteAddress = remote;
				
				// ack a received of a registration packet
				sendReg(seq.next(), remote, false);
				if(getCryptoManager() != null)
				{
					CommandMessage init = new CommandMessage(getCryptoManager().createOffer());
					sendBytes(init.getText().getBytes());
				}
				else
				{
					negotiated = true;
				}
				break;
				
			case 5 : // client received ack for reg packet
					 // w/sequence 5, completing handshake completely
				pkt = (PendingPacket) inFlight.remove(new SequenceNumber(4, 8));
						
				if( !isConnected())
					connectTo(remote);
				
				remoteAddress = remote;
				
				// With a crypto manager, the client instead waits for the server's offer, handled
				// in sendProtocolData, before negotiated becomes true.
				if(getCryptoManager() == null)
				{
					negotiated = true;
				}
				break;
		}
	}


	/**
	 * Passes a received video data packet on to the reorder buffer.
	 */
	private void handleVideo(UdpVideoPacket packet, SocketAddress remote)
		throws IOException
	{
		try
		{
			logger.finer("Received Video pkt " + packet.getSequenceNumber());
			sendProtocolData(packet, packet.getSequenceNumber(), remote);
		}
		catch (com.fennoza.protocol.xml.XmlProtocolException ex)
		{
			throw new IOException("Caught ParseException: " + ex.getMessage());
		}
	}
	
	
	private void sendProtocolData(Packet p, SequenceNumber seq, SocketAddress remote)
		throws XmlProtocolException, IOException
	{
		synchronized (sendQueue)
		{
			sendQueue.add(p);
		}

		ackManager.track(p, seq);

		// tell the sender which packets are still missing
		Set missing = ackManager.getMissing();

		if (missing.size() > 0)
		{
			// The reply is labelled with the number after the one just received.
			RequiredPacketsPacket rpp =
				new RequiredPacketsPacket(seq.next(), missing);
			
			boolean error = false;
	
			if(channel != null)
			{
				try
				{
					ByteBuffer buf = ByteBuffer.wrap(rpp.getPayload());
					int written = channel.send(buf, remote);
					if(written == 0)
						error = true;
	
					//remember how much we sent.
					if(written > 0)
						recordSent(written);
					
				}
				catch(IOException ioe)
				{
					error = true;
				}
				
				if(error)
				{
					// On failure it is queued unreliable, keyed by that next sequence.
					queuePacket(rpp, seq.next(), remote, false);
				}
			}
			else
			{
				// Without a DatagramChannel it is stored, encrypted only if negotiation has
				// finished.
				Packet encrypted = encryptIfNeeded(rpp);
				unsentQueue.add(encrypted);
			}
		}
		else
		{
			logger.warning("RUDPChannel has no PRP to send");
		}
		
		
		
		// Before negotiation, received XML is consumed here and never reaches getNextPacket; the
		// loop stops at a null or non-data packet, or as soon as negotiated turns true.
		if(!negotiated && getCryptoManager() != null)
		{
			synchronized (sendQueue)
			{
				Packet pkt;
				ProtocolHandler handler = new ProtocolHandler();
				
				do
				{
					pkt = sendQueue.takeNextPacket();
			
					if (pkt instanceof RudpDataPacket)
					{
						sendQueue.removeFirstIfReady();
						// At most one response and one message are taken from the handler for each
						// packet fed.
						handler.feed(pkt.getData());
						CommandResponse cr = handler.nextCommandResponse();
					
						if (cr != null)
						{
							cr.resolveCommand();
							// Only SANegotiation and EncryptChannel are accepted; any other
							// command throws IOException.
							if(cr.getCommand().getClass() == SANegotiation.class)
							{
								handleNegotiationResponse(cr);
							}
							else if(cr.getCommand().getClass() == EncryptChannel.class)
							{
								handleEncryptResponse(cr);
							}
							else
							{
								throw new IOException("RUDP Unexpected XML rsp: "+cr.getCommand().getClass().getName());
							}
						}
						
						CommandMessage cm = handler.nextCommandMessage();
						if(cm != null)
						{
							cm.resolveCommand();
							if(cm.getCommand().getClass() == SANegotiation.class)
							{
								handleNegotiationMessage(cm);
							}
							else if(cm.getCommand().getClass() == EncryptChannel.class)
							{
								handleEncryptMessage(cm);
							}
							else
							{
								throw new IOException("RUDP Unexpected XML msg: "+cm.getCommand().getClass().getName());
							}	
						}
					}
				
				}
				while(!negotiated && pkt instanceof RudpDataPacket);
			}
		}
	}
	
	private void sendReg(SequenceNumber seq, SocketAddress remote,
		boolean isReliable)
	{
		// The packet carries the current sessionId and, when reliable, is keyed in inFlight by its
		// own sequence number.
		RegistrationPacket reg = new RegistrationPacket(seq, 0, sessionId);
		queuePacket(reg, seq, remote, isReliable);
	}


	private void handleEncryptMessage(CommandMessage cm)
	{
		EncryptChannel ec = (EncryptChannel)cm.getCommand();
		String response;

		if(getCryptoManager() != null)
		{
			// negotiated is set before the reply is queued, so encryptIfNeeded may already encrypt
			// the reply when onConnect sends it.
			getCryptoManager().setActiveSA(ec.getSaId());
			negotiated = true;
			response = ec.formatResponse(cm.getFrom(), cm.getTo());
		}
		else
		{
			response = ec.formatErrorResponse(cm.getFrom(), cm.getTo(), "channel_not_secure");
		}
		if(response != null)
		{
			try 
			{
				sendBytes(response.getBytes());
			}
			catch (IOException e) 
			{
				// Send failures are only printed.
				e.printStackTrace();
			}
		}
	}


	private void handleEncryptResponse(CommandResponse cr) throws IOException
	{
		EncryptChannel encry = (EncryptChannel)cr.getCommand();

		if(getCryptoManager() != null)
		{
			// A null getError() is treated as success. Any other value is reported as the error.
			if(cr.getError() == null)
			{
				getCryptoManager().setActiveSA(encry.getSaId());
				negotiated = true;
			}
			else
			{
				throw new IOException("Got an error response from EncryptChannel: "+cr.getError());
			}
		}
	}


	private int weightedAverage(int last, int update)
	{
		// Computes (29*last + 3*update) / 32 with a shift, since + binds tighter than >>; for
		// example, last 2000 and update 1000 give 61000 >> 5 = 1906.
		int retval = last*29 + update*3 >>5;
		return retval;
	}


	private void handleNegotiationMessage(CommandMessage cm)
	{
		SANegotiation sa = (SANegotiation)cm.getCommand();

		SANegotiation rsp=null; 
		if(getCryptoManager() != null)
		{
			try
			{
				// A NegotiationException leaves rsp null, so no reply is sent.
				rsp = getCryptoManager().handleNegotiationStrict(sa);
			}
			catch(NegotiationException ne)
			{
				ne.printStackTrace();
			}
			if(rsp != null)
			{
				try 
				{
					sendBytes(rsp.formatResponse(cm.getFrom(), cm.getTo()).getBytes());
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			// Without a crypto manager, the peer gets a channel_not_secure error.
			String err = sa.formatErrorResponse(cm.getFrom(), cm.getTo(), "channel_not_secure");
			if(err != null)
			{
				try 
				{
					sendBytes(err.getBytes());
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}


	private void handleNegotiationResponse(CommandResponse cr) throws IOException
	{
		SANegotiation sa = (SANegotiation)cr.getCommand();

		CryptoManager cman = getCryptoManager();
		
		try 
		{
			if(cman != null)
			{
				if(cr.getError() == null)
				{
					// A null counter-offer means agreement is reached, so an EncryptChannel naming
					// the SA, stream and session is sent; otherwise the new offer goes back.
					SANegotiation offer = getCryptoManager().handleNegotiation(sa);
					CommandMessage msg;
					if(offer == null)
					{
						EncryptChannel e = new EncryptChannel();
						e.setSaId(sa.getSaId());
						e.setStreamName(sa.getStreamName());
						e.setSession(sa.getSession());
						msg = new CommandMessage(e);
					}
					else
					{
						msg = new CommandMessage(offer);
					}
						
					sendBytes(msg.getText().getBytes());
				}
				else
				{
					// An error response aborts with IOException; a NegotiationException is
					// rewrapped the same way below.
					throw new IOException("Got an error response from SANegotiation: "+cr.getError());
				}
			}
		}
		catch(NegotiationException ne)
		{
			throw new IOException("Exception thrown while negoitiating encryption: "+ne.getMessage());
		}
	}
	
	
	@Override
	public Packet getNextPacket()
	{
		Packet packet = null;

		synchronized (sendQueue)
		{
			packet = sendQueue.takeNextPacket();
				
			// When nothing is deliverable but the buffer reports a ready packet, the listener is
			// called with sequence 0 and the buffer is left unchanged.
			if(packet == null && sendQueue.hasReadyPacket())
			{
				if (listener != null && channelId != -1)
					listener.onRetransmitTimer(this, channelId, new SequenceNumber(0));
			}
			else
			{
				sendQueue.removeFirstIfReady();
			}
				
		}

		
		return packet;
	}


	protected void queuePacket(Packet packet, SequenceNumber key, SocketAddress remote, boolean reliable)
	{
		// Every packet, reliable or not, waits here until onConnect; write interest is added to
		// read interest on the channel.
		outgoing.add(new PendingPacket(this, packet, key, remote, reliable));
		if(selector != null && getChannel() != null)
		{
			selector.setInterestOps(getChannel(), SelectionKey.OP_WRITE | SelectionKey.OP_READ);
		}
	}

	@Override
	protected void handlePacket(Packet packet, SocketAddress remote)
		throws IOException
	{
		// Once remoteAddress is known, packets from elsewhere are logged and dropped, resets
		// included.
		if (remoteAddress != null && !remoteAddress.equals(remote))
		{
			logger.warning("Ignoring UDP read from unknown remote addr: " +
							remote + ", expected: " + remoteAddress);
		}
		else if (packet instanceof SecureDataPacket)
		{
			handleSecurePacket((SecureDataPacket)packet);
		}
		else if (packet instanceof RudpDataPacket)
		{
			handleXml((RudpDataPacket) packet, remote);
		}
		else if (packet instanceof UdpVideoPacket)
		{
			handleVideo((UdpVideoPacket) packet, remote);
		}
		else if (packet instanceof RegistrationPacket)
		{
			handleReg((RegistrationPacket) packet, remote);
		}
		else if (packet instanceof HelloPacket)
		{
			handleHello((HelloPacket) packet, remote);
		}
		else if (packet instanceof RequiredPacketsPacket)
		{
			handleAck((RequiredPacketsPacket) packet, remote);
		}
		else if (packet instanceof KeepAlivePacket)
		{
			handleKeepAlive((KeepAlivePacket) packet, remote);
		}
		else if (packet instanceof ResetPacket)
		{
			// A reset from the peer ends the link by throwing.
			throw new  IOException("ResetPacket received, dropping link");
		}
		else
		{
			logger.warning("Parsed unexpected packet of type: " + 
										packet.getClass().getName());
		}
	}


	protected boolean sendPending(PendingPacket current)
		throws IOException
	{
		boolean success = false;
		if(channel != null)
		{
			ByteBuffer buf = ByteBuffer.wrap(current.packet.getPayload());
	
			int written = channel.send(buf, current.address);
			// Only a full write counts; a partial or zero write returns false without marking the
			// packet sent, so onConnect stops and keeps this entry for a later call.
			if (written == current.packet.getLength() && written != 0)
			{
				//remember how much we sent.
				if(written > 0)
					recordSent(written);
				current.markSent();
				success = true;
			}
		}
		else
		{
			// Without a DatagramChannel the packet is parked in unsentQueue and counted as sent.
			unsentQueue.add(current.packet);
			current.markSent();
			success = true;
		}
		return success;
	}


	@Override
	public boolean send(Packet packet)
	{
		// Only video and RUDP data are rebuilt with the channel's sequence and made reliable;
		// other types are queued unreliable but still use up a sequence number.
		boolean reliable = false;
		
		if (packet == null)
		{
			throw new IllegalArgumentException("RUDP Channel trying to send null packet");
		}
		else if (packet instanceof UdpVideoPacket)
		{
			packet = new UdpVideoPacket(sequence,
					((UdpVideoPacket) packet).getNumber(),
					packet.getData());
			reliable = true;
		}
		else if (packet instanceof RudpDataPacket)
		{
			packet = new RudpDataPacket(sequence, packet.getData());
			reliable = true;
		}

		// The key is the sequence before it advances, which is the one stamped into a rebuilt
		// packet.
		queuePacket(packet, sequence, remoteAddress, reliable);
		
		sequence = sequence.next();

		return true;
	}

	@Override
	public synchronized boolean onAccept(Object key) throws IOException
	{
		// Without a DatagramChannel there is nothing to accept, so it reports success.
		if(channel != null)
			return super.onAccept(key);
		return true;
	}
	
	@Override
	public boolean sendBytes(byte[] data) throws IOException
	{
		int written = 0;
		
		if(channel != null)
		{
			
			// These checks apply only with a DatagramChannel; without one, data is always queued.
			if(remoteAddress == null)
				throw new IOException("Remote address is null");
		
			if(!isConnected())
				throw new IOException("Socket is not connected");
		}
		
		// split the data into chunks of at most 1400 bytes
		while(written < data.length)
		{
			int toSend = data.length - written;
			int toWrite = toSend < 1400 ? toSend : 1400;
			sendChunk(data, written, toWrite);
			
			written += 1400;
		}
		return true;
	}


	protected boolean sendChunk(byte[] data, int offset, int length) throws IOException
	{		
		// The cap matches the chunk size used by sendBytes.
		if(length > 1400)
			throw new IOException("Packet is too large: "+length);
		Packet p = new RudpDataPacket(sequence, data, offset, length);
		
		queuePacket(p, sequence, remoteAddress, true);
		
		sequence = sequence.next();
		
		return true;
	}
	
	
	@Override
	public int writeBytes(byte[] array)
	{
		int retval = 0;
		int size = 0;

		synchronized (sendQueue)
		{
			ArrayList packets = sendQueue.getReadyPackets();
			// If no packets are ready but the buffer reports a ready packet, the listener is
			// notified and 0 is returned.
			if(packets == null || packets.size() == 0)
			{
				if(sendQueue.hasReadyPacket())
				{
					if (listener != null && channelId != -1)
						listener.onRetransmitTimer(this, channelId, new SequenceNumber(0));
					return retval;
				}
			}

			// the whole data must fit before anything is copied
			for (Iterator vit = packets.iterator(); vit.hasNext();)
			{
				Packet p = (Packet) vit.next();
				size += p.getData().length;
			}
			if (size > array.length)
			{
				// -1 tells the caller the array is too small; nothing has been copied or removed
				// yet.
				return -1;
			}

			for (Iterator vit = packets.iterator(); vit.hasNext();)
			{
				Packet p = (Packet) vit.next();

				byte[] data = p.getData();
				System.arraycopy(data, 0, array, retval, data.length);
				retval += data.length;
			}
			sendQueue.removeExpired();
		}
		// size equals the bytes copied, since retval accumulated the same lengths.
		return size;
		
	}

	
	@Override
	protected Packet encryptIfNeeded(Packet pkt) throws IOException
	{
		// Packets pass through unencrypted until negotiation has finished and isReady holds.
		if(isReady() && negotiated)
			return encrypt(pkt);
		else
			return pkt;
	}

	
	@Override
	public synchronized boolean onConnect(Object key) throws IOException
	{
		// Retransmits go first, and only for entries still in inFlight; acknowledged ones are
		// simply dropped from the queue.
		Iterator iter = retransmitQueue.iterator();
		while(iter.hasNext())
		{
			PendingPacket pp = (PendingPacket) iter.next();
			if(inFlight.containsKey(pp.seqKey))
			{
				logger.finest("RUDP resending packet: "+pp.seqKey);
				// A failed send returns false and leaves this entry and everything after it queued
				// for the next call.
				if(sendPending(pp))
				{
					if (pp.reliable && listener != null)
					{
						listener.onRetransmitTimer(this, getRetransmitTimeout(), pp.seqKey);
					}				
				}
				else
					return false;			
			}	
			iter.remove();
		}
		
		synchronized (outgoing)
		{
			
			for (iter = outgoing.iterator(); iter.hasNext(); )
			{
				PendingPacket current = (PendingPacket) iter.next();

				// Encryption is applied at send time, so packets queued before negotiation
				// finished are encrypted if it has finished by now.
				current.packet = encryptIfNeeded(current.packet);
	
				if(sendPending(current))
				{
					if(current.reliable)
					{
						// Only reliable packets enter inFlight, and only after a full send; a
						// retransmit timer is then requested with the current timeout.
						inFlight.put(current.seqKey, current);
						
						if (listener != null)	
							listener.onRetransmitTimer(this, getRetransmitTimeout(), current.seqKey);
					}
				}
				else
				{
					return false;
				}
					
				iter.remove();
			}

		}
		return true;
	}


	@Override
	public boolean isConnected()
	{
		// Without a DatagramChannel, the link counts as connected once negotiated.
		return channel == null ? negotiated : super.isConnected();
	}


	@Override
	public synchronized void onClose()
	{
		if(channel != null && channel.isConnected())
		{
			try
			{
				// A reset is written to tell the peer before closing; write failures are ignored,
				// so closing always proceeds.
				ByteBuffer buf = ByteBuffer.wrap(new ResetPacket().getPayload());

				recordSent(channel.write(buf));
			}
			catch(IOException ioe)
			{}
		}
		super.onClose();
		
	}
	
	public int getRetransmitTimeout()
	{
		// Three times srtt plus four times rttvar, with a floor of 150 ms; srtt 40 and rttvar 5
		// give 140, which is raised to 150.
		int retval = srtt*3 + rttvar*4;
		if(retval < 150)
			retval = 150;
		return retval;
	}

	@Override
	public void packetLost(ArrayList seqs)
	{
		if(seqs != null)
		{
			synchronized (sendQueue)
			{
				// Abandoned sequences are removed from the reorder buffer while holding its lock.
				sendQueue.removeAll(seqs);
			}
		}
	}
}
