/*
 * Carries a database_restore command whose request holds one XML element and whose reply has no
 * fields. parseRequest takes the first element child of the request node and serialises it to text
 * with the JAXP Transformer, leaving out the XML declaration. writeRequestFields writes that text
 * back unchanged through writeRaw.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DatabaseRestore extends Command {

	/**
	 * Holds the serialised element and stays null until parseRequest has run, so
	 * writeRequestFields needs parseRequest to have been called first.
	 */
	private StringBuffer input;

	@Override
	public String getName() {
		return "database_restore";
	}

	@Override
	public void parseRequest(XmlParser xml) throws XmlProtocolException {

		Node parent = xml.getCurrentNode();
		NodeList nl = xml.getChildNodes(parent);
		Node itemNode = null;
		// Non-element nodes are skipped; only the first element is kept, and any later ones are
		// ignored.
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			itemNode = nl.item(i);
			break;
		}

		// Any failure while creating or running the transformer is rethrown as
		// XmlProtocolException, which carries only the original message.
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter sw = new StringWriter();
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(itemNode);
			transformer.transform(source, result);
			input = sw.getBuffer();

		} catch (Exception ex) {
			throw new XmlProtocolException(ex.getMessage());
		}

	}

	@Override
	protected boolean writeRequestFields(XmlWriter xml) {
		xml.writeRaw(input.toString());
		return true;
	}

	@Override
	public void parseEvent(XmlParser xml) {
	}

	@Override
	protected boolean writeResponseFields(XmlWriter xml) {
		return true;
	}

}
