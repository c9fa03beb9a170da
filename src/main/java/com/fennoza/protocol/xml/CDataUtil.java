/*
 * Wraps text in CDATA sections for XML output, splitting around every "]]>" so each section stays
 * well formed; byte arrays are first turned into text with ByteEncoder.
 */
package com.fennoza.protocol.xml;

import com.fennoza.utils.random.ByteEncoder;

public class CDataUtil {
  /**
   * Each "]]>" is split off so no section contains it. "a]]>b" becomes
   * "<![CDATA[a]]]]>&gt;<![CDATA[b]]>", which parses back to "a]]>b".
   */
  public static String escapeCData(String str) {
    if (str.length() == 0) {
      return "<![CDATA[]]>";
    }

    StringBuffer buf = new StringBuffer();
    // The -1 limit keeps trailing empty pieces, so "a]]>" splits to "a" and "", and the loop still
    // writes the escape for that final "]]>".
    String[] pieces = str.split("]]>", -1);

    int i;
    for (i = 0; i < pieces.length - 1; i++) {
      buf.append("<![CDATA[");
      buf.append(pieces[i]);
      buf.append("]]]]>&gt;");
    }
    if (pieces[pieces.length - 1].length() == 0) {
      buf.append("<![CDATA[]]>");
    } else {
      buf.append("<![CDATA[");
      buf.append(pieces[pieces.length - 1]);
      buf.append("]]>");
    }

    return buf.toString();
  }

  public static String escapeCData(byte[] bytes) {
    if (bytes.length == 0) {
      return "<![CDATA[]]>";
    }

    ByteEncoder b64enc = new ByteEncoder();
    String str = b64enc.encode(bytes);
    return escapeCData(str);
  }

}
