/*
 * Splits TCP bytes into SizedPacket and SecuredPacket frames, choosing the type by the marker byte
 * and taking the secured frame's association id from the byte after its length. Like
 * StreamPacketParser, append gathers bytes and parseBuffer queues each complete frame, leaving an
 * incomplete tail in the buffer for the next append.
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

public class TcpPacketParser extends PacketQueue {
   /**
    * Starts empty, so the first append always allocates a buffer exactly the size of the incoming
    * bytes.
    */
   private ByteBuffer buffer = ByteBuffer.allocate(0);

   public void append(ByteBuffer buf) throws ProtocolException {
      if (buf == null) {
         throw new ProtocolException("ByteBuffer was null");
      } else {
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

               // skip to the next frame marker (0xBB sized, 0xCC secured)
               int b;
               // The mark is set before each byte is read, so a reset returns to the marker of the
               // frame being tried.
               for(b = 0; b != 187 && b != 204 && is.available() > 0; b = is.readUnsignedByte()) {
                  is.mark(4096);
               }

               if (b != 187) {
                  if (b != 204) {
                     break;
                  }

                  // Fewer than four bytes after a 0xCC marker cannot hold the length, the
                  // association id and any data, so the loop stops and keeps them.
                  if (is.available() < 4) {
                     break;
                  }

                  int len = is.readUnsignedShort();
                  // Both frame kinds reject lengths over 2048 the same way: rewind to the marker,
                  // drop that single byte and rescan.
                  if (len > 2048) {
                     Loggers.getLogger().fine("Parser ignoring large packet size " + len);
                     is.reset();
                     is.readUnsignedByte();
                     continue;
                  } else if (len > is.available()) {
                     break;
                  }

                  int associationID = is.readUnsignedByte();
                  byte[] data = new byte[len];
                  if (is.read(data) == data.length) {
                     SecuredPacket p = new SecuredPacket(data, associationID);
                     this.packets.add(p);
                     is.mark(4096);
                  }
               } else {
                  // A sized frame needs at least three bytes after its marker before its length is
                  // read.
                  if (is.available() < 3) {
                     break;
                  }

                  int len = is.readUnsignedShort();
                  if (len > 2048) {
                     Loggers.getLogger().warning("TCP Parser ignoring large packet size " + len);
                     is.reset();
                     is.readUnsignedByte();
                     continue;
                  } else if (len > is.available()) {
                     break;
                  }

                  byte[] data = new byte[len];
                  if (is.read(data) == data.length) {
                     SizedPacket p = new SizedPacket(data);
                     this.packets.add(p);
                     is.mark(4096);
                  }
               }
            }
         } catch (EOFException e) {
            Loggers.getLogger().warning("EOFException caught while parsing");
         } catch (IOException e) {
            Loggers.getLogger().warning("IOException caught while parsing");
         }

         // keep the unparsed remainder for the next append
         try {
            // Rewinds to the last mark and moves the unread bytes to the buffer's front; compact
            // leaves the position after them, so the next put appends to them.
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
