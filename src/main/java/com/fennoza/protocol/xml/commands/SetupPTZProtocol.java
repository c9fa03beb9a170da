package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.CameraProfileData;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** setup ptz command */
public class SetupPTZProtocol extends Command {
	// Request fields
	private Set cameraProfiles;
	private String protocol;
	private String serialPort;
	private int baud;

	public SetupPTZProtocol() {
		super();
		// Starts from the cleared state: no cameras, no protocol or port, and baud -1.
		reset();
	}

	@Override
	public String getName() {
		return "setup_p_t_z_protocol";
	}

	@Override
	public void parseRequest(XmlParser xml) {
		// Nothing to do here.
	}

	/**
	 * Write ptz specific request fields.
	 */
	@Override
	protected boolean writeRequestFields(XmlWriter xml) {
		// Protocol
		xml.writeElement("protocol", protocol);

		// serial
		xml.writeElement("serial_port", serialPort);
		xml.writeInt("baud", baud);

		// Cameras
		xml.writeEmptyElement("cameras");
		// Each profile becomes one camera element with id and address. HashSet iteration has no
		// fixed order, so cameras may come out in any order.
		for (Iterator i = cameraProfiles.iterator(); i.hasNext();) {
			CameraProfileData profile = (CameraProfileData) i.next();
			xml.writeEmptyElement("camera");
			xml.writeInt("id", profile.id);
			xml.writeInt("address", profile.address);
			xml.writeEndTag("camera");
		}
		xml.writeEndTag("cameras");

		return true;
	}

	/**
	 * Return the command to its default state. this should clear any
	 * request data from the last update.
	 */
	public void reset() {
		cameraProfiles = new HashSet();
		protocol = null;
		serialPort = null;
		// -1 is the baud written when no rate has been given.
		baud = -1;
	}

	/** Parse the xml response event for this command. */
	@Override
	public void parseEvent(XmlParser xml) {
		// Nothing to do here.
	}

	/** Write ptz specific response fields */
	@Override
	protected boolean writeResponseFields(XmlWriter xml) {
		return true;
	}
}
