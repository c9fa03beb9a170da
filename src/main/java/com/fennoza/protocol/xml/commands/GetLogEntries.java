/*
 * Carries a get_log_entries query whose concrete PagedQuery subclass is chosen by the type
 * attribute of a query element and created reflectively. The same parseQuery handles both the
 * request node and the reply node. The response is written with the request writer, so both
 * directions carry an identical query element.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.domain.PagedQuery;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.utils.logging.Loggers;

import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetLogEntries extends Command {


	private PagedQuery query;

	private void parseQuery(Node node) {
		NodeList children = node.getChildNodes();
		for(int i = 0; children != null && i < children.getLength(); i++){
			Node child = children.item(i);
			// Only element children named query, in any letter case, are considered; when several
			// are present, each later one replaces query.
			if(child.getNodeType()==Node.ELEMENT_NODE 
			&& child.getNodeName().equalsIgnoreCase("query")) {
				Node childNode = child.getAttributes().getNamedItem("type");
				String typeName = Command.getNodeText(childNode);
				// The type attribute holds a simple class name resolved inside
				// com.fennoza.protocol.domain, matching the getSimpleName written out below.
				typeName = "com.fennoza.protocol.domain."+typeName;
				try {
					query = (PagedQuery)Class.forName(typeName).asSubclass(PagedQuery.class).newInstance();
				}catch(Exception e) {
					Loggers.getLogger().warning("Failed to initialise PagedQuery class for a GetLogEntries query."+e.getMessage());
					return;
				}
				query.parseXml(child);
			}
		}
	}
	
	public String getName() {
		return "get_log_entries";
	}

	public void parseRequest(XmlParser parser) {
		parseQuery(parser.getCurrentNode());
	}

	protected boolean writeRequestFields(XmlWriter writer) {
		boolean sent = false;
		if( query != null ) {
			// The simple name is what parseQuery expects in the type attribute, so a written query
			// can be read back into the same class.
			String name = query.getClass().getSimpleName();
			Map properties = new Hashtable();
			properties.put("type",name);
			writer.writeStartTag("query",properties,false);
			query.writeXml(writer);
			writer.writeEndTag("query");
			sent = true;
		}
		// Returns false when no query has been parsed, in which case nothing was written.
		return sent;
	}

	public void parseEvent(XmlParser parser) {
		parseQuery(parser.getReplyNode());
	}

	protected boolean writeResponseFields(XmlWriter writer) {
		return writeRequestFields(writer);
	}

}
