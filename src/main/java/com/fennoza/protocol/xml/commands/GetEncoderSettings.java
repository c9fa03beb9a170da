/*
 * Asks for the settings of one encoder, optionally narrowed by a comma-separated filter.
 * parseRequest splits the filter text into entries through addFilter, and writeRequestFields joins
 * them back into one filter element. parseEvent reads the reply's encoder_name and the first
 * encoder_settings element into an EncoderSettingData, which getSettings returns.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.domain.EncoderSettingData;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Request encoder settings for a certain machine.
 */
public class GetEncoderSettings extends Command
{
  private String encoderName;
  /**
   * Null until addFilter first runs, and it keeps the filter entries in insertion order.
   */
  private List filters;
  private EncoderSettingData settings;

  @Override
  public String getName()
  {
    return "get_encoder_settings";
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

      if (item_name.equalsIgnoreCase("encoder_name")) {
        encoderName = Command.getNodeText(n);
      } else if (item_name.equalsIgnoreCase("filter")) {
        String str_filter = Command.getNodeText(n);

        // Spaces are removed before splitting, so " a, b ,c" becomes "a,b,c" and then a, b and c.
        // An empty text yields a single empty entry, because splitting "" returns one element.
        // Several filter elements all append to the same list.
        str_filter = str_filter.replaceAll(" ", "");

        String[] f = str_filter.split(",");

        for (int j = 0; j < f.length; j++) {
          addFilter(f[j]);
        }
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
    if (filters != null) {
      // Entries are joined with commas and no trailing comma, so [a, b, c] gives "a,b,c". When
      // filters is null, no filter element is written.
      String str_filter = new String();

      for (Iterator i = filters.iterator(); i.hasNext();) {
        str_filter += (String) i.next();
        if (i.hasNext())
          str_filter += ",";
      }

      out.writeElement("filter", str_filter);

      return (true);
    }

    return (true);
  }

  public void clear()
  {
    encoderName = null;
    filters = null;
    settings = null;
  }

  @Override
  public void parseEvent(XmlParser p)
  {
    Node n;
    NodeList params;
    String item_name = null;

    // settings is replaced even when the reply has no encoder_settings element.
    settings = new EncoderSettingData();

    params = p.getChildNodes(p.getReplyNode());

    for (int i = 0; params != null && i < params.getLength(); i++) {
      n = params.item(i);
      item_name = n.getNodeName();

      if (item_name.equalsIgnoreCase("encoder_settings")) {
        settings.parseXml(n);
        // Reading stops at the first encoder_settings, so an encoder_name that comes after it is
        // not read.
        break;
      } else if (item_name.equalsIgnoreCase("encoder_name")) {
        encoderName = Command.getNodeText(n);
      }
    }
  }

  @Override
  protected boolean writeResponseFields(XmlWriter out)
  {
    out.writeElement("encoder_name", encoderName);
    if (settings != null)
      settings.writeXml(out);

    return (true);
  }

  public EncoderSettingData getSettings()
  {
    return settings;
  }

  /**
   * Creates the list on the first call, so writeRequestFields omits the filter until at least one
   * entry has been added.
   */
  public void addFilter(String f)
  {
    if (filters == null)
      filters = new ArrayList();

    filters.add(f);
  }

}
