/*
 * Wraps an ArchiveBookmarkInfo as an archive_bookmark XML element and gives it a readable text
 * form. parseXml hands the node to a fresh info object, writeXml skips output for a bookmark whose
 * index was never set, and toString formats the time in UTC.
 */
package com.fennoza.protocol.domain;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.Data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Node;

public class ArchiveBookmark implements Data {
   private ArchiveBookmarkInfo info = new ArchiveBookmarkInfo();

   public ArchiveBookmark() {
   }

   public ArchiveBookmark(ArchiveBookmark copy) {
      this.info = new ArchiveBookmarkInfo(copy.getInfo());
   }

   public ArchiveBookmarkInfo getInfo() {
      return this.info;
   }

   @Override
   public void writeXml(XmlWriter writer) {
      // An index of -200 means unset, so such a bookmark writes nothing at all.
      if (this.info.getIndex() != -200) {
         writer.writeEmptyElement("archive_bookmark");
         this.info.writeXml(writer);
         writer.writeEndTag("archive_bookmark");
      }

   }

   @Override
   public boolean parseXml(Node n) {
      boolean ret = false;
      if (n != null) {
         // The old info is replaced even when parsing then fails, so a false result leaves a
         // partly filled object.
         this.info = new ArchiveBookmarkInfo();
         ret = this.info.parseXml(n);
      }

      return ret;
   }

   public ArchiveBookmark copy() {
      return new ArchiveBookmark(this);
   }

   @Override
   public Object clone() {
      return this.copy();
   }

   @Override
   public String toString() {
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      // An unset time of -200 ms prints as 1969/12/31-23:59:59.
      String dateText = dateFormat.format(new Date(this.info.getTime()));
      return "ArchiveBookmark: idx = " + this.info.getIndex() + ", encoderId = " + this.info.getEncoderId() + ", cameraInputId = " + this.info.getInput() + ", name = " + this.info.getName() + ", description = " + this.info.getDescription() + ", time = " + dateText;
   }
}
