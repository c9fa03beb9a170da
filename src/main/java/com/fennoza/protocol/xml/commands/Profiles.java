/*
 * Collects Profile objects from any two-level nesting under the command and writes them back in
 * list order. Parsing only appends, so reset or clearProfiles must run before an instance is
 * reused. getProfiles returns the live list, and setProfiles keeps the caller's list itself.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.settings.Profile;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the commands that carry a list of profiles, written as <profiles><profile>...</profile>
 * </profiles> inside the command element.
 */
public abstract class Profiles extends Command {

	protected List<Profile> profiles = new LinkedList<Profile>();

	public void resetState() {
		clearProfiles();
	}

	public void reset() {
		resetState();
	}

	public void clearProfiles() {
		profiles.clear();
	}

	/**
	 * Callers get the list itself, so changes they make appear in the next writeProfiles.
	 */
	public List<Profile> getProfiles() {
		return profiles;
	}

	public void setProfiles(List<Profile> profiles) {
		this.profiles = profiles;
	}

	/**
	 * Looks one level below each element child of the command; profiles with no name are dropped.
	 */
	protected void parseProfiles(XmlParser parser, NodeList nodes) {
		// Any element child counts as a wrapper, not only <profiles>, so
		// <list><profile>...</profile></list> is read too. Grandchildren that are not profile are
		// ignored.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			NodeList children = parser.getChildNodes(node);
			for (int j = 0; j < children.getLength(); j++) {
				Node child = children.item(j);
				if (child.getNodeName().equals("profile")) {
					Profile profile = new Profile();
					if (profile.parseXml(child) && profile.getName() != null && profile.getName().length() > 0) {
						profiles.add(profile);
					}
				}
			}
		}
	}

	protected void writeProfiles(XmlWriter writer) {
		writer.writeEmptyElement("profiles");
		for (Iterator<Profile> it = profiles.iterator(); it.hasNext();) {
			it.next().writeXml(writer);
		}
		writer.writeEndTag("profiles");
	}
}
