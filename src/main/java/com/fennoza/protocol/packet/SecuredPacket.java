/*
 * Adds a security association id to a sized packet and frames it behind its own marker, which
 * TcpPacketParser turns back into a SecuredPacket; the id is checked when the packet is built.
 */
package com.fennoza.protocol.packet;

import com.fennoza.protocol.crypto.SecurityAssociation;

public class SecuredPacket extends SizedPacket {
   private int securityAssociationId = 0;

   public SecuredPacket(byte[] data, int securityAssociationId) {
      this(data, 0, data.length, securityAssociationId);
   }

   public SecuredPacket(byte[] data, int off, int len, int securityAssociationId) {
      super(data, off, len);
      // The id must lie between 0 and SecurityAssociation.MAX_ID because it is written as a single
      // header byte; any other value makes construction fail.
      if (securityAssociationId >= 0 && securityAssociationId <= SecurityAssociation.MAX_ID) {
         this.securityAssociationId = securityAssociationId;
      } else {
         throw new IllegalArgumentException("Security assosiation ID must be 8 bit: " + securityAssociationId);
      }
   }

   // 0xCC marker, 16-bit big-endian length, association id, then the data
   @Override
   public byte[] getPayload() {
      if (this.cache == null) {
         this.cache = new byte[this.data.length + 4];
         // -52 is 0xCC as a signed byte; for 300 data bytes the two length bytes are 0x01 and
         // 0x2C.
         this.cache[0] = -52;
         this.cache[1] = (byte)((this.data.length & '\uff00') >> 8);
         this.cache[2] = (byte)this.data.length;
         this.cache[3] = (byte)this.securityAssociationId;
         System.arraycopy(this.data, 0, this.cache, 4, this.data.length);
      }

      return this.cache;
   }

   @Override
   public int getLength() {
      return this.data.length + 4;
   }

   public int getSecurityAssociationId() {
      return this.securityAssociationId;
   }
}
