/*
 * Carries a set_principal_config request that merges into, overwrites or deletes keys from a
 * principal's JSON configuration. The update type comes from an update_type attribute, and
 * setUpdateType also copies it into extraParams. parseRequest accepts a content element holding a
 * JSON object only for merge or overwrite, and a delete element holding a JSON array of keys only
 * for delete. writeRequestFields writes the name plus the JSON part the type needs. The reply path
 * reads the name and an updated value. reset restores MERGE as the default.
 */
package com.fennoza.protocol.xml.commands;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Set the configuration blob for the given principal.
 */
public class SetPrincipalConfig extends Command {
	/**
	 * Describes the ways a principal's configuration can be updated.
	 */
	public enum UpdateType
	{
		/**
		 * Each constant's text is the update_type value that is sent and the text applyUpdateType
		 * matches against.
		 */
		MERGE("merge"),
		OVERWRITE("overwrite"),
		DELETE("delete");

		private final String value;

		private UpdateType(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

    /** Name of principal being changed */
	private String name;
    /** Configuration content to apply */
    private JSONObject content;
	/** Possible list of keys to delete */
	private JSONArray deleteList;
	/** Whether content was updated */
	private int updated;
	/** What type of update to perform */
	private UpdateType updateType;

	/**
	 * Matching is exact and case-sensitive, and an unknown value leaves the current type
	 * unchanged. After reset, an attribute of Delete therefore leaves the type at MERGE.
	 */
	private void applyUpdateType(String value) {
		for(UpdateType type : UpdateType.values()) {
			if(type.toString().equals(value)) {
				setUpdateType(type);
			}
		}
	}

	@Override
    public String getName()
    {
        return "set_principal_config";
    }

	/**
	 * Each call also sets update_type in extraParams. reset assigns the field directly and does
	 * not touch extraParams.
	 */
	public void setUpdateType(UpdateType updateType) {
		this.updateType = updateType;
		extraParams.put("update_type", this.updateType.toString());
	}

	@Override
    public void parseRequest(XmlParser xml_parser) throws XmlProtocolException
    {
    	reset();

		// JsonOrgModule lets Jackson read text directly into org.json JSONObject and JSONArray
		// values.
		ObjectMapper m = new ObjectMapper().registerModule(new JsonOrgModule());

    	Node node = xml_parser.getCurrentNode();
		// The attribute is applied before the children are read, because the content and delete
		// checks below depend on the update type.
		Node attrib = node.getAttributes().getNamedItem("update_type");
		if(attrib != null) {
			applyUpdateType(Command.getNodeText(attrib));
		}

    	NodeList children = xml_parser.getChildNodes(node);
    	for(int i = 0; children != null && i < children.getLength(); i++)
    	{
    		node = children.item(i);
        	String nodeName = node.getNodeName();

        	if(nodeName.equalsIgnoreCase("content"))
            {
				// A content element in a delete-type request is rejected with an exception, as is
				// invalid JSON.
				if (!(updateType == UpdateType.MERGE) && !(updateType == UpdateType.OVERWRITE))
					throw new XmlProtocolException("<content> tag is only valid in '" + UpdateType.MERGE + "' and '" +
						UpdateType.OVERWRITE + "' type messages.");

            	// Extract the content as a JSON object
				String jsonContent = Command.getNodeText(node);
				try {
					content = m.readValue(jsonContent, JSONObject.class);
				} catch(IOException e) {
					throw new XmlProtocolException("Failed to parse principal configuration values.", e);
				}
			}

			// Extract array of keys to delete
            if(nodeName.equalsIgnoreCase("delete"))
            {
				// Without an update_type attribute the type stays MERGE, so a delete element in
				// such a request fails here.
				if (!(updateType == UpdateType.DELETE))
					throw new XmlProtocolException("<delete> tag is only valid in '" + UpdateType.DELETE + "' type messages.");

				// Extract the content as a JSON array
				String jsonContent = Command.getNodeText(node);
				try {
					deleteList = m.readValue(jsonContent, JSONArray.class);
				} catch(IOException e) {
					throw new XmlProtocolException("Failed to parse value delete list.", e);
				}
			}
			else if(nodeName.equalsIgnoreCase("name"))
            {
            	// Extract the name of the principal
            	name = Command.getNodeText(node);
            }
    	}
    }

    @Override
    protected boolean writeRequestFields(XmlWriter xml_writer)
    {
		xml_writer.writeElement("name", name);

		// The name is already written at this point. A DELETE without a delete list, or a MERGE or
		// OVERWRITE without content, then returns false.
		switch(updateType) {
			case DELETE:
				if(deleteList == null) {
					return false;
				}
				// The JSON is written as CDATA, so characters such as < and & in it need not be
				// escaped.
				xml_writer.writeCDataElement("delete", deleteList.toString());
				break;
			case MERGE:
			case OVERWRITE:
				if(content == null) {
					return false;
				}
				xml_writer.writeCDataElement("content", content.toString());
				break;
		}

    	return true;
    }

	public void reset()
    {
    	name = null;
		content = null;
		deleteList = null;
		// writeResponseFields checks for -200 and refuses to write a response until an updated
		// value has been parsed.
		updated = -200;
		updateType = UpdateType.MERGE;
    }

	@Override
    public void parseEvent(XmlParser xml_parser)
    {
    	reset();

        // The reply node's update_type attribute is read the same way as the request's.
        Node node = xml_parser.getReplyNode();
    	
    	// Determine if the response includes an update type
		Node attrib = node.getAttributes().getNamedItem("update_type");
		if(attrib != null) {
			applyUpdateType(Command.getNodeText(attrib));
		}

		// Read the event body
    	NodeList children = xml_parser.getChildNodes(node);
        for(int i = 0; children != null && i < children.getLength(); i++) 
        {
        	node = children.item(i);
            String nodeName = node.getNodeName();

        	if(nodeName.equalsIgnoreCase("updated"))
            {
                updated = Command.getNodeInt(node);
            }
    		else if(nodeName.equalsIgnoreCase("name"))
            {
            	// Extract the name of the principal to which the
            	//	configuration was applied.
            	name = Command.getNodeText(node);
            }
        }
    }

    protected boolean writeResponseFields(XmlWriter xml_writer)
    {
        // Returns false when no updated element was parsed since the last reset.
        if(updated == -200)
            return false;

		xml_writer.writeElement("name", name);
        xml_writer.writeInt("updated", updated);
        return true;
    }
}
