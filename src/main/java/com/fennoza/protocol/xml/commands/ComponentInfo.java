/*
 * Handles the component_info command, whose request is empty and whose event reply is a flat set
 * of named elements. parseEvent stores each element's text under its tag name, a repeated name
 * overwriting the earlier value, and the getters read the product, version, model and virtual_ptz
 * entries. writeResponseFields writes every stored entry back as an element.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComponentInfo extends Command {
	private HashMap properties = new HashMap();

	public ComponentInfo() {
	}

	@Override
	public String getName() {
		return ("component_info");
	}

	@Override
	public void parseRequest(XmlParser parser) {
	}

	@Override
	protected boolean writeRequestFields(XmlWriter w) {
		return (true);
	}

	public String getProduct() {
		return ( (String) properties.get("product"));
	}

	public String getVersion() {
		return ( (String) properties.get("version"));
	}

	public String getModel() {
		return ( (String) properties.get("model"));
	}

	/**
	 * A stored "true" in any letter case gives 1, any other stored text gives 0, and a missing
	 * entry gives -200.
	 */
	public int getVirtualPtzFlag() {
		String value = (String) properties.get("virtual_ptz");
		if (value != null) {
			return ( value.equalsIgnoreCase("true") ? 1 : 0);
		}
		return ( -200);
	}

	@Override
	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		Node node;
		String name;
		NodeList childs = parser.getChildNodes( parser.getReplyNode());
		for (int i = 0; (childs != null) && (i < childs.getLength()); i++) {
			node = childs.item(i);
			if ( (node == null) || (node.getNodeType() != Node.ELEMENT_NODE)) {
				continue;
			}
			name = node.getNodeName();
			properties.put(name, parser.getText(node));
		}
	}

	@Override
	protected boolean writeResponseFields(XmlWriter w) {
		// HashMap iteration order is unspecified, so the elements may come out in a different
		// order from the one in which they were received.
		Iterator it = properties.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			w.writeElement(key, (String) properties.get(key));
		}
		return (true);
	}
}
