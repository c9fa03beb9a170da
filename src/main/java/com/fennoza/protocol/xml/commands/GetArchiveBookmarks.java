/*
 * Asks for the bookmarks of one archive, identified by an encoder name and an input number.
 * parseRequest reads those two values after clear() resets them. parseEvent collects the reply's
 * archive_bookmark elements as ArchiveBookmark objects, which writeResponseFields writes back and
 * getBookmarks exposes.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.domain.ArchiveBookmark;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Request the bookmarks of a certain archive.
 */
public class GetArchiveBookmarks extends Command
{
  private String encoderName;
  private int input;
  /**
   * Null until a reply is parsed or after clear(). getBookmarks returns this list object itself.
   */
  private List bookmarks = null;

  @Override
  public String getName()
  {
    return "get_archive_bookmarks";
  }

  @Override
  public void parseRequest(XmlParser p)
  {
    Node n;
    NodeList params;
    String item_name = null;

    clear();

    params = p.getChildNodes(p.getCurrentNode());

    for (int i = 0; params != null && i < params.getLength(); i++) {
      n = params.item(i);
      item_name = n.getNodeName();

      // Request element names are matched ignoring case, so ENCODER_NAME is accepted too.
      if (item_name.equalsIgnoreCase("encoder_name")) {
        encoderName = Command.getNodeText(n);
      } else if (item_name.equalsIgnoreCase("input")) {
        input = Command.getNodeInt(n);
      }
    }

  }

  public void setEncoderName(String encoderName)
  {
    this.encoderName = encoderName;
  }

  @Override
  protected boolean writeRequestFields(XmlWriter out)
  {
    out.writeElement("encoder_name", encoderName);
    // If no input element was read after clear(), the value written here is -200.
    out.writeInt("input", input);
    return (true);
  }

  public void clear()
  {
    bookmarks = null;
    encoderName = null;
    input = -200;
  }

  @Override
  public void parseEvent(XmlParser p)
  {
    Node n;
    NodeList params;
    String item_name = null;

    // Each reply starts a new list, so bookmarks from an earlier reply are dropped. Unlike the
    // request side, names here are matched case-sensitively.
    bookmarks = new LinkedList();

    params = p.getChildNodes(p.getReplyNode());

    for (int i = 0; params != null && i < params.getLength(); i++) {
      n = params.item(i);
      item_name = n.getNodeName();

      if (item_name.equals("archive_bookmark")) {
        ArchiveBookmark item = new ArchiveBookmark();

        // A bookmark whose parseXml fails is left out.
        if (item.parseXml(n)) {
          bookmarks.add(item);
        }
      }
    }
  }

  @Override
  protected boolean writeResponseFields(XmlWriter out)
  {
    // Both branches return true. A null list simply writes no bookmarks.
    if (bookmarks != null) {
      Iterator it = bookmarks.iterator();
      ArchiveBookmark item;

      while (it.hasNext()) {
        item = (ArchiveBookmark)it.next();
        item.writeXml(out);
      }

      return (true);
    } else {
      return (true);
    }
  }

  public List getBookmarks()
  {
    return bookmarks;
  }
}
