/*
 * Carries the change_login_name request, which holds an old_name and a new_name. parseRequest
 * clears both names before reading them, and writeRequestFields returns false unless both are set,
 * which makes formatRequest and formatEvent return null. The event and response carry no fields.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChangeLoginName extends Command {
	private String oldName;
	private String newName;

	public ChangeLoginName() {
	}

	@Override
	public String getName() {
		return ("change_login_name");
	}

  @Override
  public void parseRequest(XmlParser parser) throws XmlProtocolException {
		Node child;

		// Clearing first means a request missing one element leaves that name null instead of
		// keeping a value from an earlier parse.
		clearNames();

		NodeList children = parser.getCurrentNode().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			child = children.item(i);

			// When an element name repeats, the later occurrence overwrites the earlier one.
			if (child.getNodeName().equals("old_name")) {
				oldName = parser.getText(child);
			} else if (child.getNodeName().equals("new_name")) {
				newName = parser.getText(child);
			}
		}
	}

	@Override
	protected boolean writeRequestFields(XmlWriter w) {
		if ((oldName == null) || (newName == null)) {
			return ( false);
		}
		w.writeElement("old_name", oldName);
		w.writeElement("new_name", newName);

		return ( true);
	}

	public void clearNames() {
		oldName = null;
		newName = null;
	}

	@Override
	public void parseEvent(XmlParser parser) {
	}

	@Override
	protected boolean writeResponseFields(XmlWriter w) {
		return ( true);
	}

}
