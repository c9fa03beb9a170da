package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.data.EncoderData;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.XmlProtocolException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** stream info command */
public class StreamInfo extends Command {
	protected List encoders;
	protected boolean filterAll = false;
	protected String encoder = null;
	protected boolean location = false;

	public StreamInfo() {
		super();
		encoders = new LinkedList();
	}

	@Override
	public String getName() {
		return "stream_info";
	}

	/**
	 * Retrieve the fields that are part of a stream info request and store them in the
	 * command.
	 */
	@Override
	public void parseRequest(XmlParser xml) throws XmlProtocolException {
		// This is a request
		NodeList nodes = xml.getChildNodes(xml.getCurrentNode());
		for (int i = 0; i < nodes.getLength(); i++) {
			Node subnode = nodes.item(i);
			String nodeName = subnode.getNodeName();

			if (nodeName.equals("filter")) {
				// Only "all", in any case, turns the filter on. Any other text turns it off.
				filterAll = xml.getText(subnode).equalsIgnoreCase("all");
			} else if (nodeName.equals("encoder")) {
				encoder = xml.getText(subnode);
			} else if (nodeName.equals("location")) {
				// Only "true", in any case, sets the flag. Any other text clears it.
				location = xml.getText(subnode).equalsIgnoreCase("true");
			}
		}
	}

	/**
	 * Write stream info specific request fields.
	 */
	@Override
	protected boolean writeRequestFields(XmlWriter xml) {
		// filter and location are sent only when set, so a false flag is expressed by leaving it
		// out. encoder is always written.
		if (filterAll) {
			xml.writeElement("filter", "all");
		}

		xml.writeElement("encoder", encoder);

		if (location) {
			xml.writeElement("location", "true");
		}

		return true;
	}

	/**
	 * Returns the live list rather than a copy, so callers see encoders added by later parsing.
	 */
	public List getEncoders() {
		return encoders;
	}

	/**
	 * Retrieve the fields that are part of a stream info event and store them in the command.
	 */
	@Override
	public void parseEvent(XmlParser xml) {
		// This is a response
		NodeList nodes = xml.getChildNodes(xml.getReplyNode());
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);

			// Each encoder element is parsed on its own. One that fails to parse is dropped and
			// the rest are still kept. Results are appended to the list built in the constructor.
			if (node.getNodeName().equals("encoder")) {
				EncoderData encoder = new EncoderData();
				if (encoder.parseXml(node)) {
					encoders.add(encoder);
				}
			}
		}
	}

        /**
         * Assign the value of the location flag.
         * @param location The state of the location flag
         */
        public void setLocation(boolean location) {
        	this.location = location;
        }

	/**
	 * Write stream info specific response fields.
	 */
	@Override
	protected boolean writeResponseFields(XmlWriter xml) {
		// LinkedList keeps arrival order, so encoders are written back in the order they were
		// parsed.
		for (Iterator i = encoders.iterator(); i.hasNext();) {
			EncoderData e = (EncoderData) i.next();
			e.writeXml(xml);
		}
		return true;
	}

	/**
	 * Return the encoder name
	 */
	public String getEncoder() {
		return encoder;
	}

	/**
	 * Turn on/off the return of all streams.
	 */
	public void setFilterAll(boolean f) {
		filterAll = f;
	}

    public void setEncoder(final String encoder) {
        this.encoder = encoder;
    }
}
