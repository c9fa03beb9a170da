/*
 * Handles the capture_info command, whose request is empty and whose event reply describes the
 * current input, resolution, frame rate and formats, the list of available inputs and the
 * supported capability ranges. parseEvent hands each reply child to parseNode, which stores simple
 * values directly and passes the nested inputs and capabilities elements to dedicated parsers.
 * writeResponseFields serializes the same data back in a fixed order. Neither list is cleared by
 * parsing, so parsing a second reply into the same object appends to what is already there.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.CaptureCapabilities;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CaptureInfo extends Command {
	// Response fields
	protected String currentInput = null;
	protected String currentVideoFormat = null;
	protected String currentAnalogFormat = null;
	protected int  currentWidth = -200;
	protected int  currentHeight = -200;
	protected int	currentFps = -200;
	/**
	 * Holds input names as Strings; capabilities holds CaptureCapabilities objects, one per analog
	 * format.
	 */
	protected List inputs = new LinkedList();
	protected List capabilities = new LinkedList();

	public CaptureInfo() {
	}

	@Override
	public String getName() {
		return ("capture_info");
	}

	@Override
	public void parseRequest(XmlParser parser) {
	}

	/**
	 * Each name is tested separately and unknown names are ignored; numeric text that fails to
	 * parse is stored as -200.
	 */
	protected void parseNode(XmlParser parser, Node node) throws XmlProtocolException {
		String nodeName;

		nodeName = node.getNodeName();
		if (nodeName.equals("current_width")) {
			currentWidth = parseInt(parser.getText(node));
		}
		if (nodeName.equals("current_height")) {
			currentHeight = parseInt(parser.getText(node));
		}
		if (nodeName.equals("current_fps")) {
			currentFps = parseInt(parser.getText(node));
		}
		if (nodeName.equals("current_input")) {
			currentInput = parser.getText(node);
		}
		if (nodeName.equals("current_video_format")) {
			currentVideoFormat = parser.getText(node);
		}
		if (nodeName.equals("current_analog_format")) {
			currentAnalogFormat = parser.getText(node);
		}
		if (nodeName.equals("inputs")) {
			parseInputs(parser, node);
		}
		if (nodeName.equals("capabilities")) {
			parseCapabilities(parser, node);
		}
	}

	@Override
	protected boolean writeRequestFields(XmlWriter w) {
		return true;
	}

	@Override
	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		Node node;
		NodeList childs = parser.getChildNodes( parser.getReplyNode() );

		for (int i=0; i < childs.getLength(); i++ ) {
			node = childs.item(i);
			parseNode(parser, node);
		}
	}

	/**
	 * Non-element children such as whitespace text are skipped, but any element other than input
	 * rejects the whole list with an exception, leaving inputs read before it already added.
	 */
	protected void parseInputs(XmlParser parser, Node node) throws XmlProtocolException {
		NodeList inputsList = parser.getChildNodes(node);

		for (int j=0;j<inputsList.getLength();++j) {
			Node input = inputsList.item(j);
			if (input.getNodeType() == Node.ELEMENT_NODE) {
				if (!input.getNodeName().equals("input")) {
					throw new XmlProtocolException("Invalid XML in device inputs");
				} else {
					inputs.add(parser.getText(input));
				}
			}
		}
	}


	@Override
	protected boolean writeResponseFields(XmlWriter w) {
		Iterator it;
		CaptureCapabilities capability;

		w.writeElement("current_input", currentInput);
		w.writeInt("current_width", currentWidth);
		w.writeInt("current_height", currentHeight);
		w.writeInt("current_fps", currentFps);
		w.writeElement("current_video_format", currentVideoFormat);
		w.writeElement("current_analog_format", currentAnalogFormat);
		w.writeEmptyElement("capabilities");
		for ( it = capabilities.iterator(); it.hasNext(); ) {
			capability = (CaptureCapabilities) it.next();
			w.writeEmptyElement("capability");
			w.writeInt("min_width", capability.minWidth);
			w.writeInt("max_width", capability.maxWidth);
			w.writeInt("width_granularity", capability.widthGranularity);
			w.writeInt("min_height", capability.minHeight);
			w.writeInt("max_height", capability.maxHeight);
			w.writeInt("height_granularity", capability.heightGranularity);
			w.writeInt("max_frame_rate", capability.maxFrameRate);
			w.writeInt("min_frame_rate", capability.minFrameRate);
			w.writeElement("analog_formats", capability.analogFormat);
			w.writeEndTag("capability");
		}
		w.writeEndTag("capabilities");
		w.writeEmptyElement("inputs");
		for ( it = inputs.iterator(); it.hasNext(); ) {
			w.writeElement("input", (String) it.next());
		}
		w.writeEndTag("inputs");
		return (true);
	}

	/**
	 * Collects all fields into one template object before deciding how many entries to add; a
	 * capability without an analog_formats element adds nothing to the list.
	 */
	protected void parseCapability(XmlParser parser, Node node) throws XmlProtocolException {
		NodeList capabilitiesList = parser.getChildNodes(node);
		CaptureCapabilities currentCapability = new CaptureCapabilities();
		String formatsList=null;
		String formats[];
		CaptureCapabilities realCapability=null;

		for (int j=0;j<capabilitiesList.getLength();++j) {
			Node cap = capabilitiesList.item(j);
			if (cap.getNodeType() == Node.ELEMENT_NODE) {
				if (cap.getNodeName().equals("max_width")) {
					currentCapability.maxWidth = parseInt(parser.getText(cap));
				}

				if (cap.getNodeName().equals("max_height")) {
					currentCapability.maxHeight = parseInt(parser.getText(cap));
				}

				if (cap.getNodeName().equals("min_width")) {
					currentCapability.minWidth = parseInt(parser.getText(cap));
				}

				if (cap.getNodeName().equals("min_height")) {
					currentCapability.minHeight = parseInt(parser.getText(cap));
				}

				if (cap.getNodeName().equals("width_granularity")) {
					currentCapability.widthGranularity = parseInt(parser.getText(cap));
				}

				if (cap.getNodeName().equals("height_granularity")) {
					currentCapability.heightGranularity = parseInt(parser.getText(cap));
				}

				if (cap.getNodeName().equals("max_frame_rate")) {
					currentCapability.maxFrameRate = parseInt(parser.getText(cap));
				}

				if (cap.getNodeName().equals("min_frame_rate")) {
					currentCapability.minFrameRate = parseInt(parser.getText(cap));
				}

				if (cap.getNodeName().equals("analog_formats")) {
					formatsList=parser.getText(cap);
				}
			}
		}
		// Puts a reversed range back in order: max 5 and min 30 become max 30 and min 5.
		if (currentCapability.maxFrameRate < currentCapability.minFrameRate) {
			int t;
			t = currentCapability.maxFrameRate;
			currentCapability.maxFrameRate = currentCapability.minFrameRate;
			currentCapability.minFrameRate = t;
		}

		if (formatsList != null) {
			// One capability entry per comma-separated analog format
			formats = formatsList.split(",\\s*");
			int i;
			for (i=0;i<formats.length;i++) {
				try {
					realCapability = (CaptureCapabilities) currentCapability.clone();
				} catch (CloneNotSupportedException ex) {
					ex.printStackTrace();
					realCapability = null;
				}
				realCapability.analogFormat = formats[i];
				capabilities.add(realCapability);
			}
		}
	}

	/**
	 * Whitespace and other non-element nodes are skipped, while any element not named capability
	 * throws; capabilities parsed before that element stay in the list.
	 */
	protected void parseCapabilities(XmlParser parser, Node node) throws XmlProtocolException {
		Node	newChild;
		NodeList capabilitiesList = parser.getChildNodes(node);

		for (int j = 0; j < capabilitiesList.getLength(); ++j) {
			newChild = capabilitiesList.item(j);
			if (newChild.getNodeType() == Node.ELEMENT_NODE) {
				if (!newChild.getNodeName().equals("capability")) {
					throw (new XmlProtocolException("Invalid XML in device list"));
				}
				parseCapability(parser, newChild);
			}
		}
	}
}
