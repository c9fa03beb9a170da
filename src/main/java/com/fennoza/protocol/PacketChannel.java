package com.fennoza.protocol;

import com.fennoza.protocol.crypto.CryptoManager;
import com.fennoza.utils.selector.SelectableHandler;

import java.io.IOException;

/**
 * Interface for working with packets
 */
public interface PacketChannel extends SelectableHandler {


    public Packet getNextPacket();


    /**
     * Sends a packet to the remote side.
     * @param packet The packet to send.
     * @return true if the packet was sent, false otherwise
     */
    public boolean send(Packet packet);


    /******************************************************************************************
     * Sends bytes to the remote client
     *
     *@param b  The bytes to send
     *@return   false if byte array was not sent, otherwise true.
     */
    public boolean sendBytes(byte[] b) throws IOException;
    /**
     * Unlike sendBytes, this declares no checked IOException, so callers need not catch one.
     */
    public int writeBytes(byte[] b);

    public CryptoManager getCryptoManager();

    public boolean isConnected();
    public boolean isReady();

    public boolean isClosed();

    public int getAvailable();
}
