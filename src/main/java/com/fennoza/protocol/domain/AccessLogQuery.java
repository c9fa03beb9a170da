/*
 * Extends the paged query with an access-log date range, a parameter filter and result rows,
 * filling the body hooks PagedQuery calls when writing and reading XML. writeBody emits the
 * daterange, then the params, then each result row; readBody reads those same elements back. Zero
 * times and null fields mean unset, which is the state reset() returns to.
 */
package com.fennoza.protocol.domain;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccessLogQuery extends PagedQuery {
   /**
    * Zero means no bound, and writeBody leaves the matching attribute out.
    */
   private long startTime;
   private long endTime;
   private AccessLogInfo params;
   /**
    * Raw list of AccessLogInfo rows; it stays null until readBody sees a result element.
    */
   private List results;

   public AccessLogQuery() {
   }

   public AccessLogQuery(AccessLogQuery copy) {
      super(copy);
      this.startTime = copy.startTime;
      this.endTime = copy.endTime;
      if (copy.params != null) {
         // params is assigned by reference, so both queries share one AccessLogInfo, while results
         // gets a new list holding the same row objects.
         this.params = copy.params;
      }

      if (copy.results != null) {
         this.results = new ArrayList(copy.results);
      }

   }

   public AccessLogQuery copyQuery() {
      return new AccessLogQuery(this);
   }

   @Override
   public void reset() {
      super.reset();
      this.params = null;
      this.results = null;
      this.startTime = 0L;
      this.endTime = 0L;
   }

   @Override
   protected void writeBody(XmlWriter writer) {
      // The daterange element appears only when at least one bound is set; with start 0 and end
      // 500 it carries only end="500".
      if (this.startTime != 0L || this.endTime != 0L) {
         Map attr = new Hashtable();
         if (this.startTime != 0L) {
            attr.put("start", Long.valueOf(this.startTime).toString());
         }

         if (this.endTime != 0L) {
            attr.put("end", Long.valueOf(this.endTime).toString());
         }

         writer.writeStartTag("daterange", attr, true);
      }

      if (this.params != null) {
         writer.writeEmptyElement("params");
         this.params.writeXml(writer);
         writer.writeEndTag("params");
      }

      this.writeResults(writer);
   }

   @Override
   protected boolean readBody(Node n) {
      NodeList nl = n.getChildNodes();

      for(int i = 0; nl != null && i < nl.getLength(); ++i) {
         Node child = nl.item(i);
         if (child.getNodeType() == 1) {
            String nodeName = child.getNodeName();
            if (nodeName.equalsIgnoreCase("params")) {
               this.params = new AccessLogInfo();
               this.params.parseXml(child);
            } else if (nodeName.equalsIgnoreCase("daterange")) {
               NamedNodeMap attr = child.getAttributes();
               // A missing start or end attribute leaves the current value untouched rather than
               // zeroing it.
               Node startNode = attr.getNamedItem("start");
               if (startNode != null) {
                  this.startTime = Command.getNodeLong(startNode);
               }

               Node endNode = attr.getNamedItem("end");
               if (endNode != null) {
                  this.endTime = Command.getNodeLong(endNode);
               }
            } else if (nodeName.equalsIgnoreCase("result")) {
               AccessLogInfo row = new AccessLogInfo();
               row.parseXml(child);
               // Rows are appended to any already held; call reset() first to start from an empty
               // result set.
               if (this.results == null) {
                  this.results = new ArrayList();
               }

               this.results.add(row);
            }
         }
      }

      return true;
   }

   @Override
   public PagedQuery copy() {
      return this.copyQuery();
   }

   protected void writeResults(XmlWriter writer) {
      if (this.results != null) {
         for (AccessLogInfo row : (List<AccessLogInfo>) this.results) {
            writer.writeEmptyElement("result");
            row.writeXml(writer);
            writer.writeEndTag("result");
         }
      }

   }
}
