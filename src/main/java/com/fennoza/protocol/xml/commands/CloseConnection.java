/*
 * Handles the close_connection request, which carries a single profile name. parseRequest reads it
 * from the profile child through parseProfiles, writeRequestFields writes it back, and parseEvent
 * only clears it; the response body is empty.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CloseConnection extends Command {
	// Request fields
	protected String profile;

	public CloseConnection() {
	}

	@Override
	public String getName() {
		return ("close_connection");
	}

  @Override
  public void parseRequest(XmlParser parser) throws XmlProtocolException {
    parseProfiles(parser.getChildNodes(parser.getCurrentNode()), parser);
  }

  /**
   * Resets the profile first; other element names are ignored and, when profile appears more than
   * once, the last one is kept.
   */
  protected void parseProfiles(NodeList profiles, XmlParser parser) throws XmlProtocolException {
    Node node;
    clearProfile();
    for (int i = 0; i < profiles.getLength();i++) {
      node = profiles.item(i);
      if (node.getNodeName().equals("profile")) {
        profile = parser.getText(node);
      }
    }
  }

  @Override
  protected boolean writeRequestFields(XmlWriter w) {
    // Written unconditionally, including when no profile element was parsed and the field is null.
    w.writeElement("profile", profile);
    return true;
  }

	public void clearProfile() {
		profile = null;
	}

	@Override
	public void parseEvent(XmlParser parser) {
		clearProfile();
	}

	@Override
	protected boolean writeResponseFields(XmlWriter w) {
		return (true);
	}
}
