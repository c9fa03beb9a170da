/*
 * Accumulates received text and cuts complete <message>, <response> and <event> elements out of
 * it. Each kind has a one-chunk slot, and extract fills empty slots from the buffer after every
 * append and every take. Repeated take calls therefore hand out queued chunks one by one until
 * null. Bytes are decoded with the platform charset, and an incomplete trailing sequence is kept
 * for the next append. All public methods share the instance lock.
 */
package com.fennoza.protocol.xml;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class XmlStreamBuffer {

  protected StringBuffer buffer;
  protected String message;
  protected String response;
  protected String event;

  private final CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
      .onMalformedInput(CodingErrorAction.REPLACE)
      .onUnmappableCharacter(CodingErrorAction.REPLACE);
  private byte[] pending = new byte[0];

  public XmlStreamBuffer() {
    buffer = null;
    message = null;
    response = null;
    event = null;

    reset();
  }

  /**
   * A slot is filled only when empty, with the text from the first opening tag of its kind to the
   * first matching closing tag after it, and the cut text is removed from the buffer; an element
   * still missing its closing tag stays until more data arrives.
   */
  private void extract() {
    if (message == null) {
      int nStartAt = buffer.indexOf("<message");
      if (nStartAt >= 0) {
        int nStopAt = buffer.indexOf("</message>", nStartAt);
        if (nStopAt >= 0) {
          nStopAt += "</message>".length();

          message = buffer.substring(nStartAt, nStopAt);
          buffer.delete(nStartAt, nStopAt);
        }
      }
    }

    if (response == null) {
      int nStartAt = buffer.indexOf("<response");
      if (nStartAt >= 0) {
        int nStopAt = buffer.indexOf("</response>", nStartAt);
        if (nStopAt >= 0) {
          nStopAt += "</response>".length();

          response = buffer.substring(nStartAt, nStopAt);
          buffer.delete(nStartAt, nStopAt);
        }
      }
    }

    if (event == null) {
      int nStartAt = buffer.indexOf("<event");
      if (nStartAt >= 0) {
        int nStopAt = buffer.indexOf("</event>", nStartAt);
        if (nStopAt >= 0) {
          nStopAt += "</event>".length();

          event = buffer.substring(nStartAt, nStopAt);
          buffer.delete(nStartAt, nStopAt);
        }
      }
    }

    int nMessageTag = buffer.indexOf("<message");
    int nResponseTag = buffer.indexOf("<response");
    int nEventTag = buffer.indexOf("<event");

    // When no opening tag of any kind remains, the leftover text is discarded, except a trailing
    // piece that may be the start of one.
    if (buffer.length() > 0 && nMessageTag == -1 && nResponseTag == -1 && nEventTag == -1) {
      // "xx<mes" keeps "<mes" because it can begin "<message"; "xx<b" cannot begin any of them, so
      // the whole buffer is emptied.
      int nLastOpen = buffer.lastIndexOf("<");
      if (nLastOpen >= 0 && isTagStart(buffer.substring(nLastOpen))) {
        buffer.delete(0, nLastOpen);
      } else {
        buffer = new StringBuffer();
      }
    } else {
      if (buffer.length() > 0) {
        if (nMessageTag == -1) {
          nMessageTag = 0;
        }

        if (nResponseTag == -1) {
          nResponseTag = 0;
        }

        if (nEventTag == -1) {
          nEventTag = 0;
        }

        // Missing tags count as 0, so the minimum is above 0 only when all three opening tags are
        // found past the start; for example with "<message" at 5 and no other tag, nothing is
        // deleted.
        int nTagToRemove = Math.min(nMessageTag, Math.min(nResponseTag, nEventTag));

        if (nTagToRemove > 0) {
          buffer.delete(0, nTagToRemove);
        }
      }

    }
  }

  private static boolean isTagStart(String tail) {
    return "<message".startsWith(tail) || "<response".startsWith(tail)
        || "<event".startsWith(tail);
  }

  /**
   * Pending bytes from the last call are prepended, and decoding without end of input leaves an
   * incomplete sequence in the input, which is saved. With a UTF-8 default charset, a two-byte
   * character split across two appends yields nothing the first time and the character the second.
   * The output holds the byte count times the decoder's maximum chars per byte, plus one.
   */
  private String decode(byte[] text, int start, int length) {
    ByteBuffer in = ByteBuffer.allocate(pending.length + length);
    in.put(pending);
    in.put(text, start, length);
    in.flip();
    CharBuffer out = CharBuffer.allocate((int) (in.remaining() * decoder.maxCharsPerByte()) + 1);
    decoder.reset();
    decoder.decode(in, out, false);
    pending = new byte[in.remaining()];
    in.get(pending);
    out.flip();
    return out.toString();
  }

  public synchronized void reset() {
    buffer = new StringBuffer();
    pending = new byte[0];
    message = null;
    response = null;
    event = null;
  }

  public synchronized void append(String text) {
    if (text == null || text.length() < 1) {
      return;
    }

    buffer.append(text);
    // Caps the buffer at 1048576 chars by dropping the oldest text: at 1048600 chars the first 24
    // go.
    if (buffer.length() > 1024 * 1024) {
      int nDelAt = buffer.length() - 1024 * 1024;

      if (nDelAt > 0) {
        buffer.delete(0, nDelAt);
      }
    }
    extract();
  }

  public synchronized void append(byte[] text) {
    if (text == null || text.length < 1) {
      return;
    }
    append(decode(text, 0, text.length));
  }

  public synchronized void append(byte[] text, int start, int length) {
    if (text == null || text.length < 1) {
      return;
    }
    append(decode(text, start, length));
  }

  public synchronized String takeMessage() {
    String res = message;

    message = null;
    extract();

    return res;
  }

  public synchronized String takeResponse() {
    String res = response;

    response = null;
    extract();

    return res;
  }

  public synchronized String takeEvent() {
    String res = event;

    event = null;
    extract();

    return res;
  }
}
