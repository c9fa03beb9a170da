/*
 * Splits a byte stream into TimestampedPacket frames, each holding a marker, a 16-bit length, a
 * 16-bit number and the data. append gathers bytes into one buffer and calls parseBuffer, which
 * queues every complete frame and keeps any incomplete tail for the next append.
 */
package com.fennoza.protocol.packet;

import com.fennoza.protocol.PacketQueue;
import com.fennoza.protocol.ProtocolException;
import com.fennoza.utils.logging.Loggers;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.logging.Level;

public class StreamPacketParser extends PacketQueue {
   protected ByteBuffer buffer = ByteBuffer.allocate(4096);

   public void appendBytes(byte[] data, int offset, int len) throws ProtocolException {
      this.append(ByteBuffer.wrap(data, offset, len));
   }

   public void append(ByteBuffer buf) throws ProtocolException {
      if (buf == null) {
         throw new ProtocolException("ByteBuffer was null");
      } else {
         // When the new bytes do not fit, the held bytes are copied into a buffer sized exactly to
         // held plus incoming, so the buffer grows as needed.
         if (buf.remaining() > this.buffer.remaining()) {
            ((Buffer) this.buffer).flip();
            ByteBuffer tmp = ByteBuffer.allocate(this.buffer.remaining() + buf.remaining());
            tmp.put(this.buffer);
            this.buffer = tmp;
         }

         this.buffer.put(buf);
         this.parseBuffer();
      }
   }

   protected void parseBuffer() {
      ((Buffer) this.buffer).flip();
      if (this.buffer.remaining() > 0) {
         DataInputStream is = toInputStream(this.buffer);

         try {
            while(true) {
               if (is.available() <= 0) {
                  break;
               }

               // skip to the next 0xAA frame marker
               int b = 0;
               while (b != 170 && is.available() > 0) {
                  is.mark(4096);
                  b = is.readUnsignedByte();
                  if (b != 170) {
                     Loggers.getLogger().fine("Parser read unexpected byte: " + (char)b);
                  }
               }

               if (b != 170) {
                  break;
               }

               // Fewer than five bytes after the marker means the frame is incomplete, so the loop
               // stops and those bytes are kept.
               if (is.available() < 5) {
                  break;
               }

               int len = is.readUnsignedShort();
               // A length over 1200 is treated as a false marker: the stream rewinds to the mark
               // before it, skips just that byte and scans on.
               if (len > 1200) {
                  Loggers.getLogger().fine("Parser ignoring large packet size " + len);
                  is.reset();
                  is.readUnsignedByte();
                  continue;
               } else if (len + 2 > is.available()) {
                  break;
               }

               int number = is.readUnsignedShort();
               byte[] data = new byte[len];
               if (is.read(data) == data.length) {
                  TimestampedPacket p = new TimestampedPacket(number, data);
                  this.packets.add(p);
                  // Marking after each complete frame lets the final reset return to the first
                  // unconsumed byte.
                  is.mark(4096);
               }
            }
         } catch (EOFException e) {
            Loggers.getLogger().warning("EOFException caught while parsing");
         } catch (IOException e) {
            Loggers.getLogger().warning("IOException caught while parsing");
         }

         // keep the unparsed remainder for the next append
         try {
            // Example: 12 bytes hold one frame of length 3 (8 bytes) and 4 bytes of the next one;
            // the reset returns to offset 8, the position becomes 12 - 4 = 8, and compact moves
            // those 4 bytes to the front.
            is.reset();
            ((Buffer) this.buffer).position(this.buffer.limit() - is.available());
            this.buffer.compact();
         } catch (IOException e) {
            Loggers.getLogger().log(Level.WARNING, "IOException while sorting out buffers");
            ((Buffer) this.buffer).clear();
         }
      }

   }
}
