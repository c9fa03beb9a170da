/*
 * Carries a list_archive_files command. The request has optional start and end times, and the
 * reply has a digest, a salt and a series of file entries. Each file is split across three
 * parallel lists (names, durations, sizes) that addFile grows together, so index i in every list
 * describes the same file. writeResponseFields depends on this by advancing the three iterators in
 * step.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.TimeStamp;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListArchiveFiles extends Command {
  private TimeStamp startTime;
  private TimeStamp endTime;

  /**
   * All three lists stay null until the first addFile call; filled only through addFile, they
   * always keep equal lengths.
   */
  private List fileNames;
  private List fileDurations;
  private List fileSizes;
  private String digest;
  private String salt;

  public ListArchiveFiles()
  {
    startTime     = null;
    endTime       = null;
    fileNames     = null;
    fileDurations = null;
    fileSizes     = null;
  }

  /**
   * Collects name, duration and size from the file element's children, with -1 marking a value not
   * seen. The file is added only when all three were found, so an incomplete entry is dropped
   * without error.
   */
  private void parseFile(XmlParser parser,Node fileNode)
  throws XmlProtocolException
  {
    String name = null;
    int duration = -1;
    int size = -1;
    NodeList children = parser.getChildNodes(fileNode);
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      short type = child.getNodeType();
      if (type == Node.ELEMENT_NODE) {
        String nodeName = child.getNodeName();
        if (nodeName.equals("name")) {
          name = parser.getText(child);
        } else if (nodeName.equals("duration")) {
          duration = parseInt(parser.getText(child));
        } else if (nodeName.equals("size")) {
          size = parseInt(parser.getText(child));
        }
      }
    }
    if ((name != null) && (size != -1) && (duration != -1)) {
      addFile(name,duration,size);
    }
  }

  @Override
  public String getName()
  {
    return ("list_archive_files");
  }

  @Override
  public void parseRequest(XmlParser parser)
  throws XmlProtocolException
  {
    NodeList fields = parser.getChildNodes(parser.getCurrentNode());
    for (int i = 0; (fields != null) && (i < fields.getLength()); i++) {
      Node field = fields.item(i);
      String nodeName = field.getNodeName();
      // A time that parseDateTime rejects is ignored, and any earlier value is kept.
      if (nodeName.equals("start_time")) {
        TimeStamp ts = new TimeStamp();
        boolean result = ts.parseDateTime(parser.getText(field));
        if (result)
          startTime = ts;
      } else if (nodeName.equals("end_time")) {
        TimeStamp ts = new TimeStamp();
        boolean result = ts.parseDateTime(parser.getText(field));
        if (result)
          endTime = ts;
      }
    }
  }

  public void addFile(String name,int duration,int size)
  {
    if (fileNames == null)
      fileNames = new LinkedList();
    if (fileDurations == null)
      fileDurations = new LinkedList();
    if (fileSizes == null)
      fileSizes = new LinkedList();

    fileNames.add(name);
    fileDurations.add(Integer.valueOf(duration));
    fileSizes.add(Integer.valueOf(size));
  }

  @Override
  protected boolean writeRequestFields(XmlWriter writer)
  {
    if (startTime != null)
      writer.writeElement("start_time",startTime.formatDateTime());
    if (endTime != null)
      writer.writeElement("end_time",endTime.formatDateTime());
    return true;
  }

  @Override
  public void parseEvent(XmlParser parser)
  throws XmlProtocolException
  {
    NodeList fields = parser.getChildNodes(parser.getReplyNode());
    for (int i = 0; (fields != null) && (i < fields.getLength()); i++) {
      Node field = fields.item(i);
      String nodeName = field.getNodeName();
      if (nodeName.equals("file")) {
        parseFile(parser,field);
      } else if (nodeName.equals("digest")) {
        digest = parser.getText(field);
      } else if (nodeName.equals("salt")) {
        salt = parser.getText(field);
      }
    }
  }

  @Override
  protected boolean writeResponseFields(XmlWriter writer)
  {
    // Returns false when no file was ever added or when the list lengths differ. Otherwise it
    // writes digest and salt first, then every file.
    if ((fileNames != null) && (fileSizes != null) &&
        (fileDurations != null)) {
      if ((fileNames.size() != fileSizes.size()) ||
          (fileNames.size() != fileDurations.size())) {
        return false;
      }
      writer.writeElement("digest",digest);
      writer.writeElement("salt",salt);

      Iterator nameIt = fileNames.iterator();
      Iterator durIt  = fileDurations.iterator();
      Iterator sizeIt = fileSizes.iterator();
      while (nameIt.hasNext()) {
        // Each file element is opened with writeEmptyElement and closed with writeEndTag, with
        // name, duration and size written in between.
        writer.writeEmptyElement("file");
        String fileName = (String)nameIt.next();
        Integer duration = (Integer)durIt.next();
        Integer fileSize = (Integer)sizeIt.next();
        writer.writeElement("name",fileName);
        writer.writeInt("duration",duration.intValue());
        writer.writeInt("size",fileSize.intValue());
        writer.writeEndTag("file");
      }
      return true;
    }
    return false;
  }
}
