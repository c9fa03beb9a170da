package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.XmlProtocolException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** start archive playback command */
public class StartArchivePlayback extends Command {
	// Request fields
	private String time = null;

	// Event fields
	private int archiveInput = -200;
	/**
	 * Times are exchanged as text in this pattern. One formatter serves both request and event
	 * parsing.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss");

	public StartArchivePlayback() {
		super();
		// Without UTC, parsing and formatting would use the JVM default zone and shift the hour.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public String getName() {
		return "start_archive_playback";
	}


	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException {

		NodeList nodes = parser.getChildNodes(parser.getCurrentNode());
		for (int j = 0; nodes != null && j < nodes.getLength(); j++) {
			Node subnode = nodes.item(j);

			// The last time element wins if several are present.
			if (subnode.getNodeName().equals("time")) {
				try {
					// Try to parse the date and then re-format it so that it
					// is in the canonically correct format.
					Date d = dateFormat.parse(parser.getText(subnode));
					// Parsing then formatting makes the text canonical: single-digit fields come
					// back zero-padded. The default lenient parse rolls out-of-range values into
					// the next field instead of failing.
					time = dateFormat.format(d);
				} catch (ParseException pe) {
					// Not a properly formatted time, so just use the raw text.
					time = parser.getText(subnode);
				}
			}
		}

	}

	public void setTime(String time) {
		this.time = time;
	}

	@Override
	protected boolean writeRequestFields(XmlWriter writer) {
		writer.writeElement("time", time);
		return true;
	}


	public void setArchiveInput(int archiveInput) {
		this.archiveInput = archiveInput;
	}

	@Override
	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		// Events are read from the reply node, while requests are read from the current node.
		NodeList nodes = parser.getChildNodes(parser.getReplyNode());
		for (int j = 0; nodes != null && j < nodes.getLength(); j++) {
			Node subnode = nodes.item(j);
			String nodeName = subnode.getNodeName();

			if (nodeName.equals("time")) {

				try {
					// Try to parse the date and then re-format it so that it
					// is in the canonically correct format.
					Date d = dateFormat.parse(parser.getText(subnode));
					time = dateFormat.format(d);
				} catch (ParseException pe) {
					// Not a properly formatted time, so just use the raw text.
					time = parser.getText(subnode);
				}

			} else if (nodeName.equals("input")) {
				// Parsed from an input element but written back as archive_input. It stays -200
				// when absent.
				archiveInput = parseInt(parser.getText(subnode));
			}

		}
	}

	@Override
	protected boolean writeResponseFields(XmlWriter writer) {
		writer.writeElement("time", time);
		writer.writeInt("archive_input", archiveInput);
		return true;
	}

}
