/*
 * Asks for the camera presets of one encoder input. parseRequest reads encoder_name and input, and
 * writeRequestFields writes them back. parseEvent collects each presets element of the reply into
 * a CameraPresetData list, which writeResponseFields writes out in order.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.CameraPresetData;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Get the camera presets available for an input of an encoder.
 */
public class GetCameraPresetInfo extends Command
{
  private List presets;
  private String encoderName;
  private int input;

  @Override
  public String getName()
  {
    return "get_preset_info";
  }

  public GetCameraPresetInfo()
  {
    super();
  }

  @Override
  public void parseRequest(XmlParser p)
  {
    NodeList params;
    String paramName;

    params = p.getChildNodes(p.getCurrentNode());
    // Names are matched ignoring case. No reset happens first, so an absent element keeps its
    // earlier value.
    for (int i = 0; params != null && i < params.getLength(); ++i) {
      Node n = params.item(i);
      paramName = n.getNodeName();
      if (paramName.equalsIgnoreCase("encoder_name")) {
        encoderName = Command.getNodeText(n);
      } else if (paramName.equalsIgnoreCase("input")) {
        input = Command.getNodeInt(n);
      }
    }
  }

  @Override
  protected boolean writeRequestFields(XmlWriter out)
  {
    out.writeElement("encoder_name", encoderName);
    out.writeInt("input", input);
    return true;
  }

  @Override
  public void parseEvent(XmlParser p)
  {
    // Each reply starts a new list. Every element named presets becomes one entry, and an entry
    // whose parseXml fails is dropped.
    presets = new LinkedList();

    NodeList nodes = p.getChildNodes(p.getReplyNode());
    for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
      Node n = nodes.item(i);
      if (n.getNodeName().equals("presets")) {
        CameraPresetData preset = new CameraPresetData();
        if (preset.parseXml(n))
          presets.add(preset);
      }
    }
  }

  @Override
  protected boolean writeResponseFields(XmlWriter out)
  {
    // Returns false only when no reply has been parsed, leaving presets null. An empty list still
    // returns true.
    if (presets != null) {
      Iterator it = presets.iterator();
      CameraPresetData preset;

      while (it.hasNext()) {
        preset = (CameraPresetData) it.next();
        preset.writeXml(out);
      }

      return (true);
    } else
      return (false);
  }

}
