package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.domain.EncoderSettingData;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
  * Changes the settings for the given encoder.  The settings are given as
  * {@link EncoderSettingData}.
  */
public class SetEncoderSettings extends Command
{
	/**
	 * Describes different update methods that can be applied to an encoder.
	 */
	public enum UpdateType
	{
		MERGE,
		CLEAR_TYPES,
		CLEAR_ALL,
		/** Sends no update type, leaving the choice to the server. */
		DEFAULT;
	}

	/**
	 * Indexed by UpdateType ordinal, so the order must match MERGE, CLEAR_TYPES and CLEAR_ALL.
	 * DEFAULT has no entry and must never be looked up.
	 */
	private static final String[] updateTypeNames = { "merge", "clear_types",  "clear_all" };
	private static final UpdateType DEFAULT_UPDATE_TYPE = UpdateType.MERGE;
	private String encoderName;
	private EncoderSettingData settings;
    private int updated;
    private UpdateType updateType;

	private void applyUpdateType(String name) {
		for(int i = 0; i < updateTypeNames.length; i++) {
			// Matching ignores case. An unknown name leaves updateType unchanged.
			if(name.equalsIgnoreCase(updateTypeNames[i])) {
				setUpdateType(UpdateType.values()[i]);
				break;
			}
		}
	}

    public String getName()
    {
        return "set_encoder_settings";
    }

    /**
     * Sets the new settings for the encoder.
     *
     * @param encSettings the encoder name and target to modify with these settings.
     */
    public void setSettings(EncoderSettingData encSettings)
    {
        settings = encSettings;
    }

	/**
	 * Sets the type of update to perform.
	 * @param updateType the new update type.
	 */
	public void setUpdateType(UpdateType updateType) {
		this.updateType = updateType;

		// DEFAULT removes update_type so no attribute is sent. Other types send their wire name,
		// for example CLEAR_TYPES sends "clear_types".
		if(this.updateType != UpdateType.DEFAULT)
			extraParams.put("update_type", updateTypeNames[this.updateType.ordinal()]);
		else
			extraParams.remove("update_type");
	}

    public void parseRequest(XmlParser xml_parser)
    {
        // Reset generic properties
    	reset();

        // Look for update type
        Node node = xml_parser.getCurrentNode();
        // When the attribute is absent, updateType stays DEFAULT from reset.
        Node attrib = node.getAttributes().getNamedItem("update_type");
        if(attrib != null) {
        	applyUpdateType(Command.getNodeText(attrib));
		}

        // Create a new set of encoder settings.
        settings = new EncoderSettingData();

        // Loop through the list of parts of the request
        NodeList children = xml_parser.getChildNodes(node);
        int i = 0;
        while ((children != null) && (i < children.getLength()))
        {
            node = children.item(i);

            String nodeName = node.getNodeName();
            // Names match case-insensitively. A second encoder_settings element is parsed into the
            // same settings object.
            if(nodeName.equalsIgnoreCase("encoder_settings"))
            {
                settings.parseXml(node);
            }
            else if(nodeName.equalsIgnoreCase("encoder_name"))
            {
            	encoderName = Command.getNodeText(node);
            }

            ++i;
        }
    }

    /**
     * Sets the name of the encoder to modify.
     */
    public void setEncoderName(String name)
    {
    	encoderName = name;
    }

    protected boolean writeRequestFields(XmlWriter xml_writer)
    {
        // Without settings the request is not written; encoderName may still be null.
        if(settings == null)
            return false;

        xml_writer.writeElement("encoder_name", encoderName);
        settings.writeValues(xml_writer);
        return true;
    }

	public void reset() {
        encoderName = null;
        settings = null;
        // -200 means no updated count was received; writeResponseFields refuses to write until a
        // reply supplies one.
        updated = -200;
        // Assigned directly, so an update_type already in extraParams is left as it was.
        updateType = UpdateType.DEFAULT;
	}

    public void parseEvent(XmlParser xml_parser)
    {
        reset();

        Node node = xml_parser.getReplyNode();

		// Look for update type
		Node attrib = node.getAttributes().getNamedItem("update_type");
		if(attrib != null) {
			applyUpdateType(Command.getNodeText(attrib));
		}

		NodeList children = xml_parser.getChildNodes(node);
        int i = 0;
        while ((children != null) && (i < children.getLength()))
        {
            node = children.item(i);

            String nodeName = node.getNodeName();
            if(nodeName.equalsIgnoreCase("updated"))
            {
                updated = Command.getNodeInt(node);
            }
            else if(nodeName.equalsIgnoreCase("encoder_name"))
            {
            	encoderName = Command.getNodeText(node);
            }

            i++;
        }
    }

    protected boolean writeResponseFields(XmlWriter xml_writer)
    {
        if(updated == -200)
            return false;

        xml_writer.writeElement("encoder_name", encoderName);
        xml_writer.writeInt("updated", updated);
        return true;
    }
}
