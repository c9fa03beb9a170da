/*
 * Carries one archive bookmark's index, name, description, time and encoder details, and reads and
 * writes them as child elements. Numeric fields start at -200 and strings at null to mark unset
 * values; parseXml fills whatever elements are present and succeeds only when both idx and name
 * arrived. Times are kept as epoch milliseconds and exchanged in XML as UTC text in
 * yyyy/MM/dd-HH:mm:ss form.
 */
package com.fennoza.protocol.domain;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.data.Data;
import com.fennoza.utils.logging.Loggers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArchiveBookmarkInfo implements Data {
   // -200 marks a value that has not been set
   private int index = -200;
   private String name = null;
   private String description = null;
   /**
    * Epoch milliseconds; -200 marks this one unset as well.
    */
   private long time = -200L;
   private int encoderId = -200;
   private String encoderName = null;
   private int input = -200;

   public ArchiveBookmarkInfo() {
   }

   public ArchiveBookmarkInfo(ArchiveBookmarkInfo copy) {
      // Field-by-field copy; the String fields are shared, and Java strings cannot change.
      this.index = copy.getIndex();
      this.name = copy.getName();
      this.description = copy.getDescription();
      this.time = copy.getTime();
      this.encoderId = copy.getEncoderId();
      this.encoderName = copy.getEncoderName();
      this.input = copy.getInput();
   }

   public int getIndex() {
      return this.index;
   }

   public void setIndex(int index) {
      this.index = index;
   }

   public void setTime(long time) {
      this.time = time;
   }

   @Override
   public void writeXml(XmlWriter writer) {
      // idx, encoderId and input are written even while still -200; only time is left out when
      // unset.
      writer.writeInt("idx", this.getIndex());
      writer.writeInt("encoderId", this.getEncoderId());
      writer.writeElement("encoder_name", this.getEncoderName());
      writer.writeInt("input", this.getInput());
      writer.writeElement("name", this.getName());
      writer.writeElement("desc", this.getDescription());
      // Only positive times are written: 1000 ms becomes 1970/01/01-00:00:01, while 0 or the -200
      // default produces no time element.
      if (this.getTime() > 0L) {
         SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
         dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
         writer.writeElement("time", dateFormat.format(new Date(this.getTime())));
      }

   }

   public void setName(String name) {
      this.name = name;
   }

   @Override
   public boolean parseXml(Node n) {
      boolean ok = true;
      NodeList nl = n.getChildNodes();

      for(int i = 0; nl != null && i < nl.getLength(); ++i) {
         Node child = nl.item(i);
         // Element names match case-insensitively, and unknown elements are ignored.
         if (child.getNodeType() == 1) {
            String nodeName = child.getNodeName();
            if (nodeName.equalsIgnoreCase("idx")) {
               this.setIndex(Command.getNodeInt(child));
            } else if (nodeName.equalsIgnoreCase("encoderId")) {
               this.setEncoderId(Command.getNodeInt(child));
            } else if (nodeName.equalsIgnoreCase("encoder_name")) {
               this.setEncoderName(Command.getNodeText(child));
            } else if (nodeName.equalsIgnoreCase("input")) {
               this.setInput(Command.getNodeInt(child));
            } else if (nodeName.equalsIgnoreCase("name")) {
               this.setName(Command.getNodeText(child));
            } else if (nodeName.equalsIgnoreCase("desc")) {
               this.setDescription(Command.getNodeText(child));
            } else if (nodeName.equalsIgnoreCase("time")) {
               // A new SimpleDateFormat is made per use because instances are not thread-safe; the
               // zone is forced to UTC so the text matches what writeXml produces.
               SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
               dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
               String dateStr = Command.getNodeText(child);

               try {
                  Date date = dateFormat.parse(dateStr);
                  this.setTime(date.getTime());
               } catch (ParseException e) {
                  Loggers.getLogger().warning("Failed to parse bookmark time: " + dateStr);
               }
            }
         }
      }

      // Succeeds only when both idx and name were found; a bookmark with idx 5 but no name element
      // returns false.
      if (this.getIndex() != -200 && this.getName() != null) {
         return ok;
      } else {
         return false;
      }
   }

   public String getName() {
      return this.name;
   }

   public void setEncoderId(int encoderId) {
      this.encoderId = encoderId;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getDescription() {
      return this.description;
   }

   public void setInput(int input) {
      this.input = input;
   }

   public void setEncoderName(String encoderName) {
      this.encoderName = encoderName;
   }

   @Override
   public Object clone() {
      return this.copy();
   }

   public long getTime() {
      return this.time;
   }

   public int getEncoderId() {
      return this.encoderId;
   }

   public String getEncoderName() {
      return this.encoderName;
   }

   public int getInput() {
      return this.input;
   }

   public ArchiveBookmarkInfo copy() {
      return new ArchiveBookmarkInfo(this);
   }
}
