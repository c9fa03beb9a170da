/*
 * Carries the get_features exchange: the request carries at most a sequence_number attribute, and
 * the reply holds feature elements that are parsed into Feature objects in the features list.
 * parseEvent copies the reply's sequence_number into extraParams, then walks each element child of
 * the reply node and collects its feature children through collectFeatures and addFeature.
 * writeResponseFields writes the same list back out inside a features element. The list is shared
 * by parsing and writing; parseRequest empties it first, but parseEvent does not, so repeated
 * replies add to it unless clearFeatures is called.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.settings.Feature;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetFeatures extends Command {
	
	/**
	 * Holds Feature objects in reply order; the list is untyped, so items are cast back to Feature
	 * when written.
	 */
	protected List features = new LinkedList();
	
	
	public String getName() {
		return "get_features";
	}

	@Override
	public void parseRequest(XmlParser parser) {
		clearFeatures();
		Node attr = parser.getCurrentNode().getAttributes().getNamedItem("sequence_number");
		// The key is removed when the attribute is absent, so a sequence number from an earlier
		// message is not carried into this one.
		if(attr!=null) {
			extraParams.put("sequence_number", attr.getNodeValue());
		} else {
			extraParams.remove("sequence_number");
		}
	}

	@Override
	protected boolean writeRequestFields(XmlWriter writer) {
		return true;
	}
	
	
	public void clearFeatures() {
		features.clear();
	}
	
	protected void addFeature(XmlParser parser, Node currentNode) {
		Feature descriptor = new Feature();
		descriptor.parseXml(currentNode);
		// A feature with a null or empty name is dropped, so it never appears in the list or in
		// the written response.
		if(descriptor.getName()!=null && descriptor.getName().length() > 0) {
			features.add(descriptor);
		}
	}
	
	/**
	 * Looks two levels down: for each element in nodes it scans that element's children, so a
	 * feature element must sit inside a wrapper element under the reply node to be collected.
	 */
	private void walkNodes(XmlParser parser, NodeList nodes) {
		NodeList children=null;
		Node ton = null;
		int i;

		for (i=0;i<nodes.getLength(); i++) {
			ton = nodes.item(i);
			if (ton.getNodeType()== Node.ELEMENT_NODE) {
				children=parser.getChildNodes(ton);
				collectFeatures(parser, children);
			}
		}
	}
	
	private void collectFeatures(XmlParser parser, NodeList list) {
		for(int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			if(child.getNodeName().equals("feature")) {
				addFeature(parser, child);
			}
		}
	}
	
	public void parseEvent(XmlParser parser) {
		Node attr = parser.getReplyNode().getAttributes().getNamedItem("sequence_number");
		if(attr!=null) {
			extraParams.put("sequence_number", attr.getNodeValue());
		} else {
			extraParams.remove("sequence_number");
		}
		NodeList nodes=null;

		nodes=parser.getChildNodes(parser.getReplyNode());
		walkNodes(parser, nodes);
	}
	
	private void writeFeatures(XmlWriter writer) {
		if(null == features || null == writer) {
			return;
		}
		writer.writeEmptyElement("features");
		Iterator it = features.iterator();
		Feature feature = null;
		while(it.hasNext()) {
			feature = (Feature) it.next();
			feature.writeXml(writer);
		}
		writer.writeEndTag("features");
	}

	@Override
	protected boolean writeResponseFields(XmlWriter writer) {
		writeFeatures(writer);
		return true;
	}

}
