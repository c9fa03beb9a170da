/*
 * A numbered packet whose number, limited to 16 bits, travels in the frame header that
 * StreamPacketParser decodes back into a TimestampedPacket.
 */
package com.fennoza.protocol.packet;

import com.fennoza.protocol.NumberedPacket;

public class TimestampedPacket extends NumberedPacket {
   public TimestampedPacket(int ts, byte[] data) {
      super(ts, data);
      // The range check runs after super because Java requires the super call first; it keeps ts
      // within the two header bytes, 0 to 65535.
      if (ts > 65535) {
         throw new IllegalArgumentException("time_stamp is too large: " + ts);
      } else if (ts < 0) {
         throw new IllegalArgumentException("time_stamp was < 0: " + ts);
      }
   }

   // 0xAA marker, 16-bit length, 16-bit time stamp, then the data
   @Override
   public byte[] getPayload() {
      if (this.cache == null) {
         this.cache = new byte[this.data.length + 5];
         // -86 is 0xAA as a signed byte; a number of 513 is written as the bytes 0x02 and 0x01.
         this.cache[0] = -86;
         this.cache[1] = (byte)((this.data.length & '\uff00') >> 8);
         this.cache[2] = (byte)this.data.length;
         this.cache[3] = (byte)((this.number & '\uff00') >> 8);
         this.cache[4] = (byte)this.number;
         System.arraycopy(this.data, 0, this.cache, 5, this.data.length);
      }

      return this.cache;
   }

   @Override
   public int getLength() {
      return this.data.length + 5;
   }
}
