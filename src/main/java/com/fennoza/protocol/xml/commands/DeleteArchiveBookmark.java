/*
 * Carries a delete_archive_bookmark command. The request is an ArchiveBookmarkInfo that reads and
 * writes its own XML, and the reply holds a deleted count. writeRequestFields needs a bookmark
 * from setBookmark or parseRequest first.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.domain.ArchiveBookmarkInfo;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeleteArchiveBookmark extends Command {
	private ArchiveBookmarkInfo bookmark;

	private int deleted;

	@Override
	public String getName() {
		return "delete_archive_bookmark";
	}

	public void setBookmark(ArchiveBookmarkInfo info) {
		this.bookmark = info;
	}

	@Override
	public void parseRequest(XmlParser xml) {
		// A fresh object on each parse, so nothing carries over from a bookmark set earlier.
		this.bookmark = new ArchiveBookmarkInfo();
		bookmark.parseXml(xml.getCurrentNode());
	}

	@Override
	protected boolean writeRequestFields(XmlWriter xml) {
		bookmark.writeXml(xml);
		return true;
	}

	@Override
	public void parseEvent(XmlParser xml) {
		Node parent = xml.getReplyNode();
		NodeList nl = xml.getChildNodes(parent);

		// The name is compared ignoring case, and a repeated deleted element keeps the last value;
		// with none present the count keeps its earlier value, 0 on a new instance.
		for (int i = 0; nl != null && i < nl.getLength(); i++) {
			Node node = nl.item(i);
			if (node.getNodeName().equalsIgnoreCase("deleted")) {
				this.deleted = getNodeInt(node);
			}
		}
	}

	@Override
	protected boolean writeResponseFields(XmlWriter xml) {
		xml.writeInt("deleted", deleted);
		return true;
	}

}
