package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class implementing the definition of a single alarm output.
 * 
 */
public class AlarmOutputData implements Data {
	/**
	 * The id of the alarm output
	 */
	public int outputId = -200;
	/**
	 * Name of the alarm output
	 */
	public String name = null;
	/**
	 * Trigger Name
	 */
	public String trigger = null;
	/**
	 * Name of the state whether the output is opened or closed
	 */
	public String state = null;
	/**
	 * Mode
	 */
	public String mode = null;

	/**
	 * Constructor.
	 */
	public AlarmOutputData() {
	}

	/**
	 * Creates a copy of this object.
	 */
	public AlarmOutputData copy() {
		// This is a field-by-field copy. Unset -200 and null values carry over.
		AlarmOutputData rc = new AlarmOutputData();
		rc.outputId = this.outputId;
		rc.name = this.name;
		rc.trigger = this.trigger;
		rc.state = this.state;
		rc.mode = this.mode;
		return rc;
	}

	/**
	 * Writes this object to xml. This writes the outer most tag for the data.
	 */
	@Override
	public void writeXml(XmlWriter writer) {
		// An outputId of -200 means no id. For such an output nothing is written, not even the
		// outer tag.
		if (this.outputId != -200) {
			HashMap attributes = new HashMap();
			attributes.put("id", Integer.toString(this.outputId));
			writer.writeStartTag("alarm_output", attributes, false);
			writer.writeElement("name", this.name);
			writer.writeElement("trigger", this.trigger);
			writer.writeElement("state", this.state);
			writer.writeElement("mode", this.mode);
			writer.writeEndTag("alarm_output");
		}
	}

	/**
	 * Parses this object out of the top level node passed in.
	 */
	@Override
	public boolean parseXml(Node node) {
		boolean rc = false;
		// This returns true for any alarm_output node. Fields missing from the XML keep their
		// previous values.
		if (node != null && node.getNodeName().equals("alarm_output")) {
			rc = true;
			NamedNodeMap attrs = node.getAttributes();
			// The id attribute is optional, and outputId is left unchanged without it.
			Node idNode = attrs.getNamedItem("id");
			if (idNode != null) {
				this.outputId = Command.parseInt(idNode.getNodeValue());
			}
			// Parse the child nodes for this type
			NodeList children = node.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node aNode = children.item(i);
				// Only element children are read, and unknown names are ignored.
				if (aNode.getNodeType() == Node.ELEMENT_NODE) {
					String name = aNode.getNodeName();
					if (name.equals("name")) {
						this.name = Command.getNodeText(aNode);
					} else if (name.equals("trigger")) {
						this.trigger = Command.getNodeText(aNode);
					} else if (name.equals("state")) {
						this.state = Command.getNodeText(aNode);
					} else if (name.equals("mode")) {
						this.mode = Command.getNodeText(aNode);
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
