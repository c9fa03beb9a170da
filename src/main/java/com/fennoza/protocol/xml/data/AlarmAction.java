package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class implementing the definition of a single alarm action.
 * 
 */
public class AlarmAction {
	private Map extraFields = new HashMap();
	private AlarmActionType actionType = AlarmActionType.unknownAction;

	/**
	 * Constructor.
	 */
	public AlarmAction() {
		extraFields = new HashMap();
		actionType = AlarmActionType.unknownAction;
	}

	/**
	 * Parses an alarm action name in to the enum for it.
	 */
	public static AlarmActionType parseActionType(String name) {
		// Matching is case-sensitive. Null and any unrecognised name both give unknownAction.
		if (name == null) {
			return AlarmActionType.unknownAction;
		} else if (name.equals("protect")) {
			return AlarmActionType.protectContent;
		} else if (name.equals("sms")) {
			return AlarmActionType.sendSMS;
		} else if (name.equals("ptz")) {
			return AlarmActionType.moveToPreset;
		} else if (name.equals("relay")) {
			return AlarmActionType.openRelay;
		} else if (name.equals("rec")) {
			return AlarmActionType.startRecording;
		} else if (name.equals("notify")) {
			return AlarmActionType.notifyServer;
		} else if (name.equals("wake")) {
			return AlarmActionType.cancelSleep;
		} else if (name.equals("quickformat")) {
			return AlarmActionType.quickFormat;
		} else if (name.equals("live_input")) {
			return AlarmActionType.switchLiveVideoInput;
		} else if (name.equals("dvr_input")) {
			return AlarmActionType.switchDVRVideoInput;
		} else {
			return AlarmActionType.unknownAction;
		}
	}

	/**
	 * Gets the XML name for the given action type enum.
	 */
	public static String toXmlName(AlarmActionType type) {
		// This is the inverse of parseActionType for every known type. unknownAction falls through
		// to "unknown", which parses back to unknownAction. A null type throws
		// NullPointerException at the switch.
		switch (type) {
		case protectContent:
			return "protect";
		case sendSMS:
			return "sms";
		case moveToPreset:
			return "ptz";
		case openRelay:
			return "relay";
		case startRecording:
			return "rec";
		case notifyServer:
			return "notify";
		case cancelSleep:
			return "wake";
		case quickFormat:
			return "quickformat";
		case switchLiveVideoInput:
			return "live_input";
		case switchDVRVideoInput:
			return "dvr_input";
		}
		return "unknown";
	}

	/**
	 * Reads the data for this object from the action node passed in.
	 */
	public void readXml(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only element children count, so whitespace text is skipped. Type sets actionType,
			// and every other tag is kept by name in extraFields.
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (child.getNodeName().equals("type")) {
					actionType = parseActionType(Command.getNodeText(child));
				} else {
					String name = child.getNodeName();
					if (this.extraFields == null) {
						this.extraFields = new HashMap();
					}
					// A repeated tag name overwrites its earlier value.
					this.extraFields.put(name, Command.getNodeText(child));
				}
			}
		}
	}

	/**
	 * Writes out the XML for this object. This does not write the container
	 * tags, only a list of the individual items.
	 */
	public boolean writeXml(XmlWriter writer) {
		boolean rc = true;
		String type = AlarmAction.toXmlName(this.actionType);
		// Type is always written first, even when the type is unknown.
		writer.writeElement("type", type);
		// HashMap order is not defined, so extra fields may come out in a different order than
		// they were read. This method always returns true.
		for (Iterator iter = this.extraFields.keySet().iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			String val = (String) this.extraFields.get(name);
			writer.writeElement(name, val);
		}
		return rc;
	}

	/**
	 * Public enumeration that defines the types of actions that are defined.
	 * 
	 */
	public enum AlarmActionType {
		/**
		 * Recording
		 */
		startRecording,
		/**
		 * PTZ
		 */
		moveToPreset,
		/**
		 * SMS
		 */
		sendSMS,
		/**
		 * Relay
		 */
		openRelay,
		/**
		 * Video protect
		 */
		protectContent,
		/**
		 * Server side notification
		 */
		notifyServer,
		/**
		 * Cancel sleep
		 */
		cancelSleep,
		/**
		 * Quick format
		 */
		quickFormat,
		/**
		 * Switch live video inputs
		 */
		switchLiveVideoInput,
		/**
		 * Switch dvr video input
		 */
		switchDVRVideoInput,
		/**
		 * Unknown action
		 */
		unknownAction
	}
}
