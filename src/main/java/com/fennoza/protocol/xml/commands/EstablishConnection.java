/*
 * Describes a connection: a connection method, a chosen profile, the list of available profiles,
 * and a location given as latitude and longitude text. parseRequest reads from the current node
 * and parseEvent reads from the reply node, and both go through readProfiles, so request and reply
 * share one layout. writeRequestFields emits the connection method, an available_profiles element
 * holding one profile per entry, and then every extraParams pair as an element. The chosen profile
 * and the coordinates are read but not written here.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Establish connection command
 */
public class EstablishConnection extends Command
{
  protected String[] profiles;
  protected String connectionMethod;
  protected String profile;
  protected String latitude;
  protected String longitude;
  /**
   * Each key is written as an element name with its value as the text, and both are cast to String
   * when written. Nothing in this class fills the map, and clear() resets it to null.
   */
  protected Map extraParams;

  @Override
  public String getName()
  {
    return "establish_connection";
  }

  public EstablishConnection()
  {
    profiles = null;
    connectionMethod = null;
    profile = null;
    latitude = null;
    longitude = null;
    extraParams = null;
  }

  @Override
  public void parseRequest(XmlParser p) throws XmlProtocolException
  {
    readProfiles(p.getChildNodes(p.getCurrentNode()), p);
  }

  // reads the profile and location fields, used for both request and reply
  protected void readProfiles(NodeList params, XmlParser p) throws XmlProtocolException
  {
    Node n;

    // clear() drops profiles, connectionMethod and extraParams from an earlier parse. profile,
    // latitude and longitude are not reset, so they keep old values unless the new node carries
    // them.
    clear();

    for (int i = 0; i < params.getLength(); i++) {
      n = params.item(i);

      String name2 = n.getNodeName();

      if (name2.equals("profile")) {
        profile = p.getText(n);
      }

      if (name2.equals("connection_method")) {
        connectionMethod = p.getText(n);
      }

      // Two passes are made over the children: the first counts profile elements so the array is
      // sized exactly, and the second fills it in document order. For example, children profile,
      // #text, profile give count 2 and an array of two names. A second available_profiles element
      // replaces the array.
      if (name2.equals("available_profiles")) {
        NodeList pl = p.getChildNodes(n);
        int count = 0;
        for (int j = 0; j < pl.getLength(); j++) {
          if (pl.item(j).getNodeName().equals("profile")) {
            count++;
          }
        }
        profiles = new String[count];
        count = 0;
        for (int j = 0; j < pl.getLength(); j++) {
          if (pl.item(j).getNodeName().equals("profile")) {
            profiles[count++] = p.getText(pl.item(j));
          }
        }
      }

      if (name2.equals("latitude")) {
        latitude = p.getText(n);
      }

      if (name2.equals("longitude")) {
        longitude = p.getText(n);
      }
    }
  }

  @Override
  protected boolean writeRequestFields(XmlWriter out)
  {
    out.writeElement("connection_method", connectionMethod);

    // Paired with the writeEndTag below, so the profile elements sit inside available_profiles.
    out.writeEmptyElement("available_profiles");

    // Requires profiles to be non-null. After clear(), or after a parse with no available_profiles
    // element, it is null.
    for (int i = 0; i < profiles.length; i++) {
      out.writeElement("profile", profiles[i]);
    }

    out.writeEndTag("available_profiles");

    if (extraParams != null) {
      // Elements appear in the map's own key order.
      Set s = extraParams.keySet();
      Iterator i = s.iterator();
      String key;

      while (i.hasNext()) {
        key = (String) i.next();
        out.writeElement(key, (String) extraParams.get(key));
      }

      return (true);
    }

    return (true);
  }

  public void clear()
  {
    connectionMethod = null;
    profiles = null;
    extraParams = null;
  }

  @Override
  public void parseEvent(XmlParser p) throws XmlProtocolException
  {
    readProfiles(p.getChildNodes(p.getReplyNode()), p);
  }

  @Override
  protected boolean writeResponseFields(XmlWriter out)
  {
    return true;
  }
}
