package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class implementing the definition of a single alarm input.
 * 
 */
public class AlarmInputData implements Data {
	/**
	 * The id of the alarm input
	 */
	public int inputId = -200;
	/**
	 * Name of the alarm input
	 */
	public String name = null;
	/**
	 * Whether the input is enabled
	 */
	public int enabled = -200;
	/**
	 * Trigger name
	 */
	public String trigger = null;
	/**
	 * Name of the open state
	 */
	public String openName = null;
	/**
	 * Name of the closed state
	 */
	public String closedName = null;
	/**
	 * Debounce time
	 */
	public int debounce = -200;

	/**
	 * Constructor.
	 */
	public AlarmInputData() {
	}

	/**
	 * Creates a copy of this object.
	 */
	public AlarmInputData copy() {
		// This is a field-by-field copy. The -200 values that mark unset fields carry over as they
		// are.
		AlarmInputData rc = new AlarmInputData();
		rc.inputId = this.inputId;
		rc.name = this.name;
		rc.enabled = this.enabled;
		rc.trigger = this.trigger;
		rc.openName = this.openName;
		rc.closedName = this.closedName;
		rc.debounce = this.debounce;
		return rc;
	}

	/**
	 * Writes this object to xml. This writes the outer most tag for the data.
	 */
	@Override
	public void writeXml(XmlWriter writer) {
		// An inputId of -200 marks an unset input. For such an input nothing is written, not even
		// the outer alarm_input tag.
		if (this.inputId != -200) {
			HashMap attributes = new HashMap();
			attributes.put("id", Integer.toString(this.inputId));
			writer.writeStartTag("alarm_input", attributes, false);
			writer.writeElement("name", this.name);
			// Enabled is an int flag with the same -200 default. It is read back through
			// parseBooleanFlag.
			writer.writeBoolean("enabled", this.enabled);
			writer.writeElement("trigger", this.trigger);
			writer.writeElement("open_name", this.openName);
			writer.writeElement("closed_name", this.closedName);
			writer.writeInt("debounce", this.debounce);
			writer.writeEndTag("alarm_input");
		}
	}

	/**
	 * Parses this object out of the top level node passed in.
	 */
	@Override
	public boolean parseXml(Node node) {
		boolean rc = false;
		// This returns false only for null or a different tag. Any alarm_input returns true.
		// Fields absent from the XML keep their current values, so parsing into a reused object
		// mixes old and new data.
		if (node != null && node.getNodeName().equals("alarm_input")) {
			rc = true;
			NamedNodeMap attrs = node.getAttributes();
			// The id attribute is optional. Without it inputId is left unchanged, and if it is
			// still -200 writeXml skips the object.
			Node idNode = attrs.getNamedItem("id");
			if (idNode != null) {
				this.inputId = Command.parseInt(idNode.getNodeValue());
			}
			// Parse the child nodes for this type
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node aNode = children.item(i);
				// Unknown element names are ignored.
				if (aNode.getNodeType() == Node.ELEMENT_NODE) {
					String name = aNode.getNodeName();
					if (name.equals("name")) {
						this.name = Command.getNodeText(aNode);
					} else if (name.equals("enabled")) {
						this.enabled = Command.parseBooleanFlag(Command.getNodeText(aNode));
					} else if (name.equals("trigger")) {
						this.trigger = Command.getNodeText(aNode);
					} else if (name.equals("open_name")) {
						this.openName = Command.getNodeText(aNode);
					} else if (name.equals("closed_name")) {
						this.closedName = Command.getNodeText(aNode);
					} else if (name.equals("debounce")) {
						this.debounce = Command.getNodeInt(aNode);
					}
				}
			}

		}
		return rc;
	}
	
	/**
	 * Creates a clone.
	 */
	@Override
	public Object clone() {
		return this.copy();
	}

}
