package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.domain.ArchiveBookmarkInfo;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides the implementation of an "add_archive_bookmark" command
 */
public class AddArchiveBookmark extends Command
{
	/**
	 * The bookmark
	 */
	private ArchiveBookmarkInfo bookmark;
	
	/**
	 * Default constructor
	 */
	public AddArchiveBookmark()
	{
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#getName()
	 */
	@Override
	public String getName()
	{
		return "add_archive_bookmark";
	}

	/**
	 * Sets the bookmark
	 * @param aBookmark the bookmark
	 */
	public void setBookmark(ArchiveBookmarkInfo aBookmark)
	{
		bookmark = aBookmark;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#parseRequest(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseRequest(XmlParser parser)
	{
		// Each request parse replaces any bookmark given earlier through setBookmark.
		bookmark = new ArchiveBookmarkInfo();
		bookmark.parseXml(parser.getCurrentNode());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#writeRequestFields(com.fennoza.protocol.xml.XmlWriter)
	 */
	@Override
	protected boolean writeRequestFields(XmlWriter writer)
	{
		// Requires a bookmark from setBookmark or parseRequest; with none, this call throws a
		// NullPointerException.
		bookmark.writeXml(writer);
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#parseEvent(com.fennoza.protocol.xml.XmlParser)
	 */
	@Override
	public void parseEvent(XmlParser parser)
	{
		Node curNode;		
		NodeList nodes = parser.getChildNodes(parser.getReplyNode());
		for (int i = 0; nodes != null && i < nodes.getLength(); i++)
		{
			curNode = nodes.item(i);
			// The reply index is matched case-insensitively. A bookmark is created only if none
			// exists, so fields set before the request are kept.
			if (curNode.getNodeName().equalsIgnoreCase("idx"))
			{
				// Parse the index
				if (bookmark == null)
					bookmark = new ArchiveBookmarkInfo();
				bookmark.setIndex(getNodeInt(curNode));
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennoza.protocol.xml.commands.Command#writeResponseFields(com.fennoza.protocol.xml.XmlWriter)
	 */
	@Override
	protected boolean writeResponseFields(XmlWriter writer)
	{
		// Nothing is written and false is returned when the index holds the not-found marker.
		boolean ok = false;
		// -200 marks an index that was not found
		if (bookmark.getIndex() != -200)
		{
			// Write the index
			writer.writeInt("idx", bookmark.getIndex());
			ok = true;
		}
		return ok;
	}
}
