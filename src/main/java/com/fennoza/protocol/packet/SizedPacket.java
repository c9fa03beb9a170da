/*
 * Wraps a packet's data in a length-prefixed frame that TcpPacketParser recognises by its first
 * byte; SecuredPacket extends it with an extra id byte.
 */
package com.fennoza.protocol.packet;

import com.fennoza.protocol.Packet;

public class SizedPacket extends Packet {
   public SizedPacket(byte[] data) {
      super(data);
   }

   public SizedPacket(byte[] data, int off, int len) {
      super(data, off, len);
   }

   // 0xBB marker, 16-bit big-endian length, then the data
   @Override
   public byte[] getPayload() {
      // The framed bytes are built on the first call and the cached array is returned after that;
      // -69 is 0xBB as a signed byte.
      if (this.cache == null) {
         this.cache = new byte[this.data.length + 3];
         this.cache[0] = -69;
         this.cache[1] = (byte)((this.data.length & '\uff00') >> 8);
         this.cache[2] = (byte)this.data.length;
         System.arraycopy(this.data, 0, this.cache, 3, this.data.length);
      }

      return this.cache;
   }

   @Override
   public int getLength() {
      return this.data.length + 3;
   }
}
