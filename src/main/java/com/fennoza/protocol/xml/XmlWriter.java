/*
 * Builds indented XML text in a buffer, two spaces per nesting level. Opening calls raise the
 * depth and end calls lower it, so a header, its elements and the matching end tag must be written
 * in that order. getXml returns everything written so far. Values and attribute text are appended
 * as given, without escaping.
 */
package com.fennoza.protocol.xml;

import java.util.Iterator;
import java.util.Map;

import com.fennoza.utils.random.ByteEncoder;

public class XmlWriter {

  protected int depth = 0;
  protected final int openMode = 1;
  protected final int closeMode = 2;
  protected final int noneMode = 0;
  protected StringBuffer buffer = new StringBuffer();
  protected String tag = "";

  public XmlWriter() {

  }

  public String getXml() {
    return buffer.toString();
  }

  /**
   * Close mode lowers the depth before indenting and open mode raises it after, so a start tag and
   * its end tag line up: a header at depth 0 has no indent, its children get two spaces, and the
   * end tag returns to none. Depth never drops below 0.
   */
  protected void adjustIndent(int nMode) {
    if (nMode == closeMode) {
      --depth;
    }
    if (depth < 0) {
      depth = 0;
    }

    for (int i = 0; i < depth; ++i) {
      buffer.append("  ");
    }

    if (nMode == openMode) {
      ++depth;
    }
  }

  public void writeRaw(String text) {
    buffer.append(text);
    if (!text.endsWith("\n")) {
      buffer.append("\n");
    }
  }

  /**
   * Masking with 0xff writes the byte unsigned: (byte) -1 becomes "255".
   */
  public void writeByte(String elementName, byte nValue) {
    writeElement(elementName, "" + (nValue & 0xff));
  }

  public void writeDouble(String elementName, double dValue) {
    // The value -200 writes nothing; the int, long and boolean writers skip it the same way.
    if (dValue != -200.0) {
      writeElement(elementName, String.valueOf(dValue));
    }
  }

  public void writeInt(String elementName, int nValue) {
    if (nValue != -200) {
      writeElement(elementName, Integer.toString(nValue));
    }
  }

  public void writeLong(String elementName, long value) {
    if (value != -200L) {
      writeElement(elementName, Long.toString(value));
    }
  }

  public void writeElement(String elementName, String sValue) {
    writeElementWithAttributes(elementName, sValue, null);
  }

  /**
   * Opens the root element with from, to and, when given, version, all in single quotes, and
   * raises the depth; close it with endTag using the same name.
   */
  public void writeHeader(String responseName, String from, String to, String version) {
    adjustIndent(openMode);

    buffer.append("<" + responseName);

    buffer.append(" from='" + from + "' to='" + to + "'");
    if (version != null) {
      buffer.append(" version='" + version + "'");
    }

    buffer.append(">\n");
  }

  /**
   * A null value writes nothing at all. Attribute values must be Strings, each written in single
   * quotes, and the whole element sits on one line at the current depth.
   */
  public void writeElementWithAttributes(String elementName, String sValue, Map attr) {
    if (sValue != null) {

      adjustIndent(noneMode);
      buffer.append("<");
      buffer.append(elementName);

      Iterator i;
      if (attr != null && attr.size() > 0) {
        i = attr.keySet().iterator();
        Object key, value;
        while (i.hasNext()) {
          key = i.next();
          value = attr.get(key);
          String name = key.toString();
          String val = ((String) value).toString();
          buffer.append(" " + name + "='" + val + "'");
        }
      }

      buffer.append(">");

      buffer.append(sValue);

      buffer.append("</");
      buffer.append(elementName);
      buffer.append(">");
      buffer.append("\n");
    }
  }

  public void startTagWithAttributes(String tagName, Map attr) {
    startTagWithEmpty(tagName, attr, false);
  }

  public void startTagWithEmpty(String tagName, Map attr, boolean empty) {
    // Only the most recent tag name is kept, so endCurrentTag closes the last started tag; a
    // nested start overwrites it.
    tag = tagName;
    writeStartTag(tag, attr, empty);
  }

  public void startTag(String tagName, boolean empty) {
    tag = tagName;
    writeEmptyStartTag(tag, empty);
  }

  public void endCurrentTag() {
    writeEndTag(tag);
  }

  public void endTag(String tagName) {

    adjustIndent(closeMode);

    buffer.append("</" + tagName + ">\n");
  }

  public void writeBoolean(String elementName, int bValue) {
    if (bValue != -200) {
      // Zero writes "false" and any other value except -200 writes "true".
      writeElement(elementName, bValue != 0 ? String.valueOf(true) : String.valueOf(false));
    }
  }

  public void writeCData(String elementName, String sValue) {
    if (sValue != null) {
      ByteEncoder b64enc = new ByteEncoder();
      // The string's bytes in the platform default charset are encoded with ByteEncoder before
      // writing.
      writeElement(elementName, b64enc.encode(sValue.getBytes()));
    }
  }

  public void writeStartTag(String elementName, Map attr, boolean emptyTag) {
    // A self-closing tag leaves the depth unchanged, since nothing will close it.
    adjustIndent(emptyTag ? noneMode : openMode);

    buffer.append("<");
    buffer.append(elementName);

    if (attr != null && attr.size() > 0) {
      String key;
      String value;
      for (Iterator i = attr.keySet().iterator(); i.hasNext();) {
        key = (String) i.next();
        if (key != null) {
          value = (String) attr.get(key);
          if (value != null) {
            buffer.append(" " + key + "='" + value + "'");
          }
        }
      }
    }

    if (emptyTag) {
      buffer.append("/");
    }

    buffer.append(">");
    buffer.append("\n");
  }

  public void writeEmptyStartTag(String elementName, boolean emptyTag) {
    writeStartTag(elementName, null, emptyTag);
  }

  public void startElement(String tagName) {
    startTag(tagName, false);
  }

  public void writeCDataElement(String elementName, String sValue) {
    // Null writes nothing and an empty value writes an empty element; any other value goes inside
    // one CDATA section as given.
    if (sValue == null || sValue.length() == 0) {
      writeElementWithAttributes(elementName, sValue, null);
    } else {
      writeElementWithAttributes(elementName, "<![CDATA[" + sValue + "]]>", null);
    }
  }

  public void writeBooleanElement(String elementName, boolean sValue) {
    writeElement(elementName, sValue ? "true" : "false");
  }

  public void writeEmptyElement(String elementName) {
    writeEmptyStartTag(elementName, false);
  }

  public void writeEndTag(String elementName) {
    adjustIndent(closeMode);

    buffer.append("</");
    buffer.append(elementName);
    buffer.append(">");
    buffer.append("\n");
  }
}
