/*
 * Holds access-log parameters as a map from small integer keys to values and converts it to and
 * from XML param elements. parseXml walks the element children named param, keeps only keys 1 to 7
 * through parseActionId, and stores each through putParam, which turns key 1 into a long. writeXml
 * emits every Integer key back as a param element with a key attribute. copy, clone and the copy
 * constructor all build a new instance over a new Hashtable holding the same entries.
 */
package com.fennoza.protocol.domain;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.data.Data;
import com.fennoza.utils.logging.ValueMap;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccessLogInfo extends ValueMap implements Data {
   /**
    * Same order as AccessLogAction, with spaces in place of underscores; keep the
    * two in step.
    */
   private static final String[] actionNames = new String[]{"CONNECT ENCODER", "CONNECT VIEWER", "CONNECT MANAGER", "CONNECT MONITOR", "CONNECT WEB API", "DISCONNECT ENCODER", "DISCONNECT VIEWER", "DISCONNECT MONITOR", "DISCONNECT MANAGER", "DISCONNECT WEB API", "PUBLISH VIDEO STREAM", "PUBLISH DATA STREAM", "UNPUBLISH STREAM", "START STREAM", "STOP STREAM", "START DATA STREAM", "STOP DATA STREAM", "MAX ENCODERS", "MAX VIEWERS", "MAX COMPONENTS", "INVALID AUTH", "UNKNOWN", "ARCHIVE CONTROL", "ARCHIVE DOWNLOAD", "ENCODER CONFIGURE", "REPAIR ENCODER CONNECTION", "REPAIR VIEWER CONNECTION"};

   public AccessLogInfo() {
   }

   public AccessLogInfo(AccessLogInfo o) {
      // The Hashtable copy constructor puts the entries into a new table, so later puts on either
      // object do not affect the other; the values themselves are shared.
      this.map = new Hashtable(o.map);
   }

   // returns -1 for anything outside 1..7
   private int parseActionId(String s) {
      int i = -1;

      // Non-numeric text also ends at -1 because the NumberFormatException is swallowed; for
      // example "3" gives 3, while "9" and "x" give -1.
      try {
         i = Integer.parseInt(s);
         if (i <= 0 || i >= 8) {
            i = -1;
         }
      } catch (NumberFormatException e) {
      }

      return i;
   }

   private void putParam(int action, String val) {
      switch (action) {
         // Key 1 must hold a number: "42" is stored as 42L, while "abc" makes the method return
         // without storing anything for that key.
         case 1:
            long l = 0L;

            try {
               l = Long.parseLong(val);
            } catch (NumberFormatException e) {
               return;
            }

            this.put(action, l);
            break;
         default:
            this.put(action, val);
      }

   }

   public AccessLogInfo copy() {
      return new AccessLogInfo(this);
   }

   @Override
   public void writeXml(XmlWriter writer) {
      Iterator i = this.keys();
      Map attr = new Hashtable();

      while(i.hasNext()) {
         Object next = i.next();
         // Only Integer keys are written and any other keys in the map are skipped; one attribute
         // map is cleared and refilled for each entry.
         if (next instanceof Integer) {
            Integer key = (Integer)next;
            String val = this.get(key);
            attr.clear();
            attr.put("key", key.toString());
            writer.writeElementWithAttributes("param", val, attr);
         }
      }

   }

   @Override
   public boolean parseXml(Node n) {
      NodeList nl = n.getChildNodes();

      for(int i = 0; nl != null && i < nl.getLength(); ++i) {
         Node child = nl.item(i);
         // Node type 1 is an element node, so text and comment children are ignored; the tag match
         // is case-insensitive.
         if (child.getNodeType() == 1 && child.getNodeName().equalsIgnoreCase("param")) {
            String value = Command.getNodeText(child);
            int key = this.parseActionId(Command.getNodeText(child.getAttributes().getNamedItem("key")));
            if (key != -1) {
               this.putParam(key, value);
            }
         }
      }

      // Always reports success, even when every param was dropped.
      return true;
   }

   @Override
   public Object clone() {
      return this.copy();
   }

   public enum AccessLogAction {
      CONNECT_ENCODER,
      CONNECT_VIEWER,
      CONNECT_MANAGER,
      CONNECT_MONITOR,
      CONNECT_WEB_API,
      DISCONNECT_ENCODER,
      DISCONNECT_VIEWER,
      DISCONNECT_MONITOR,
      DISCONNECT_MANAGER,
      DISCONNECT_WEB_API,
      PUBLISH_VIDEO_STREAM,
      PUBLISH_DATA_STREAM,
      UNPUBLISH_STREAM,
      START_STREAM,
      STOP_STREAM,
      START_DATA_STREAM,
      STOP_DATA_STREAM,
      MAX_ENCODERS,
      MAX_VIEWERS,
      MAX_COMPONENTS,
      INVALID_AUTH,
      UNKNOWN,
      ARCHIVE_CONTROL,
      ARCHIVE_DOWNLOAD,
      ENCODER_CONFIGURE,
      REPAIR_ENCODER_CONNECTION,
      REPAIR_VIEWER_CONNECTION
   }
}
