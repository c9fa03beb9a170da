/*
 * Parses and writes a configuration-change event made of a delete section, an add section and an
 * origin. Parsing walks the DOM recursively: deletions become a flat list of Node2 paths to leaf
 * entries, additions a nested map from Node2 to either trimmed leaf text or a child map, kept in
 * document order. Writing replays these structures through XmlWriter, while reset, copy and clone
 * handle them together with the attributes map inherited from Event.
 */
package com.fennoza.protocol.xml.events;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.utils.config.Node2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Configuration change notification listing added and deleted
 * configuration entries.
 */
public class ConfigChanged extends Event {
	/**
	 * Keys are Node2 labels; values are a String for a leaf or another LinkedHashMap for nested
	 * elements, so iteration order follows the XML.
	 */
	protected Map additions = new LinkedHashMap();
	/**
	 * Each element is a Node2 naming one leaf entry to delete.
	 */
	protected List deletions = new ArrayList();
	protected String origin;

	/**
	 * Builds a Node2 from the enclosing one plus this element's name and optional id, then
	 * recurses into element children. An element with no children, or with a single non-element
	 * child such as text, is a leaf and is added. Example: a camera element with id 2 holding an
	 * empty name element yields one entry for name, built on camera/2.
	 */
	private void collectDeletion(final Node node, final Node2 label) {
		String id = null;
		if (node.hasAttributes()) {
			final Node idAttr = node.getAttributes().getNamedItem("id");
			if (idAttr != null) {
				id = idAttr.getTextContent();
			}
		}

		final Node2 newLabel = new Node2(label, id, node.getNodeName());

		final NodeList children = node.getChildNodes();
		final int numChildren = children.getLength();
		// A single text child is a leaf; text mixed with elements, or whitespace around child
		// elements, takes the recursive branch.
		if (numChildren <= 0
				|| (node.getFirstChild().getNodeType() != Node.ELEMENT_NODE && numChildren <= 1)) {
			// Base case: no child elements-- only text
			deletions.add(newLabel);
		} else {
			for (int i = 0; i < numChildren; ++i) {
				final Node child = children.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					collectDeletion(child, newLabel);
				}
			}
		}
	}

	/**
	 * Adds one entry per element child of node into cnfg: no children maps to "", a single
	 * non-element child maps to its trimmed value, and anything else gets a fresh child map filled
	 * recursively. Example: add containing a with text 1 and b wrapping c with text x gives {a:
	 * "1", b: {c: "x"}}.
	 */
	@SuppressWarnings("unchecked")
	private void collectAddition(final Node node, final Node2 label,
			final Map cnfg) {
		final NodeList nList = node.getChildNodes();
		for (int i = 0; i < nList.getLength(); ++i) {
			final Node currentNode = nList.item(i);

			if (currentNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			String id = null;
			if (currentNode.hasAttributes()) {
				final Node idAttr = currentNode.getAttributes().getNamedItem(
						"id");
				if (idAttr != null) {
					id = idAttr.getNodeValue();
				}
			}

			final Node2 newLabel = new Node2(label, id, currentNode
					.getNodeName());
			if (currentNode.getFirstChild() == null) {
				cnfg.put(newLabel, "");
			} else if (currentNode.getFirstChild().getNodeType() != Node.ELEMENT_NODE
					&& currentNode.getChildNodes().getLength() <= 1) {
				cnfg.put(newLabel, currentNode.getFirstChild().getNodeValue()
						.trim());
			} else {
				final Map cnfgChld = new LinkedHashMap();
				collectAddition(currentNode, newLabel, cnfgChld);
				cnfg.put(newLabel, cnfgChld);
			}
		}
	}

	@Override
	public String eventName() {
		return "config_changed";
	}

	@Override
	public void parseXml(final XmlParser xml) {
		// Clearing first stops a reused instance from merging old entries; this also empties the
		// inherited attributes, and only sequence_number is copied back from the element.
		reset();

		final Node attr2 = xml.getNode().getAttributes().getNamedItem(
				"sequence_number");
		if (null != attr2) {
			attributes.put("sequence_number", attr2.getNodeValue());
		} else {
			attributes.remove("sequence_number");
		}

		final NodeList nl = xml.getNode().getChildNodes();

		for (int i = 0; i < nl.getLength(); ++i) {
			final Node node = nl.item(i);

			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			// Section names match case-insensitively; each element child of delete starts a fresh
			// path with no parent label.
			if (node.getNodeName().equalsIgnoreCase("delete")) {
				final NodeList nList = node.getChildNodes();
				for (int j = 0; j < nList.getLength(); ++j) {
					final Node currentNode = nList.item(j);

					if (currentNode.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					collectDeletion(currentNode, null);
				}
			} else if (node.getNodeName().equalsIgnoreCase("add")) {
				// The add element itself is passed, so its children become the top-level keys.
				collectAddition(node, null, additions);
			} else if (node.getNodeName().equalsIgnoreCase("origin")) {
				origin = Command.getNodeText(node);
			}
		}
	}

	/**
	 * String values become a single element, Map values an open tag with recursive children and an
	 * end tag, and Integer values go through writeInt without the id attribute; id is added only
	 * when the label is non-null. Values of any other type write nothing.
	 */
	@SuppressWarnings("unchecked")
	protected void writeNode(final Node2 curNode, final Object cnfgValue,
			final XmlWriter xml) {
		final Map attributes = new HashMap();
		if (curNode.getLabel() != null) {
			attributes.put("id", curNode.getLabel());
		}

		if (cnfgValue instanceof String) {
			xml.writeElementWithAttributes(curNode.getName(),
					(String) cnfgValue, attributes);
		} else if (cnfgValue instanceof Map) {
			final Map nodeList = (Map) cnfgValue;
			xml.writeStartTag(curNode.getName(), attributes, false);
			for (final Object obj : nodeList.keySet()) {
				final Node2 key = (Node2) obj;
				writeNode(key, nodeList.get(key), xml);
			}

			xml.writeEndTag(curNode.getName());
		} else if (cnfgValue instanceof Integer) {
			xml.writeInt(curNode.getName(), (Integer) cnfgValue);
		}
	}

	@Override
	protected boolean writeXml(final XmlWriter xml) {
		// Returning false makes toXml discard the document, so an event with nothing to add or
		// delete produces null.
		if ((0 == additions.size()) && (0 == deletions.size())) {
			return false;
		}
		if (deletions.size() > 0) {
			xml.writeEmptyElement("delete");
			for (final Object delete : deletions) {
				final Node2 curNode = (Node2) delete;
				final Map attributes = new HashMap();
				attributes.put("id", curNode.getLabel());
				xml.writeStartTag(curNode.getName(), attributes, true);
			}
			xml.writeEndTag("delete");
		}

		if (additions.size() > 0) {
			xml.writeEmptyElement("add");
			for (final Object key : additions.keySet()) {
				writeNode((Node2) key, additions.get(key), xml);
			}
			xml.writeEndTag("add");
		}

		xml.writeElement("origin", origin);
		return true;
	}

	public Map getAdditions() {
		return additions;
	}

	public void reset() {
		attributes.clear();
		additions.clear();
		deletions.clear();
		origin = null;
	}

	/**
	 * Delegating to copy means a subclass that overrides copy also clones as its own type.
	 */
	@Override
	public Object clone() {
		return copy();
	}

	public String getOrigin() {
		return origin;
	}

	/**
	 * The new map and list are fresh containers but share their Node2 keys and nested child maps
	 * with the original, so editing a nested map affects both.
	 */
	public ConfigChanged copy() {
		final ConfigChanged copy = new ConfigChanged();
		copy.attributes = new HashMap(attributes);
		copy.additions = new LinkedHashMap(additions);
		copy.deletions = new ArrayList(deletions);
		copy.origin = origin;

		return copy;
	}
}
