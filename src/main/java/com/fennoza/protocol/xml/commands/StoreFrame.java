/*
 * Defines the store_frame command. A request carries a single idx value, and the reply event
 * carries its own idx plus optional frame dimensions. parseEvent splits the dims text into width,
 * height and a unit flag for each axis. writeResponseFields then uses commandType to choose
 * between writing those dimensions back and writing only the index.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.XmlProtocolException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** store frame command */
public class StoreFrame extends Command {
	/**
	 * Index read from and written to the request; it is kept apart from index2, which comes from
	 * the event.
	 */
	protected  long responseIndex = -200;
	protected long index2 = -200;
	
	protected int width = -200;
	protected int height = -200;
	/**
	 * Unit flags are 1 when the matching dims part ended in U and 0 when it did not.
	 */
	protected int widthUnit = -200;
	protected int heightUnit = -200;

	public StoreFrame() {
		super();
	}

	@Override
	public String getName() {
		return "store_frame";
	}

	public void setResponseIndex(long responseIndex) {
		this.responseIndex = responseIndex;
	}

	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException {
		NodeList nodes = parser.getChildNodes(parser.getCurrentNode());
		for (int j = 0; nodes != null && j < nodes.getLength(); j++) {
			Node subnode = nodes.item(j);

			if (subnode.getNodeName().equals("idx")) {
				responseIndex = parseLong(parser.getText(subnode));
			}
		}
	}

	@Override
	protected boolean writeRequestFields(XmlWriter writer) {
		writer.writeLong("idx", responseIndex);
		return true;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		
		NodeList nodes = parser.getChildNodes(parser.getReplyNode());
		for (int j = 0; nodes != null && j < nodes.getLength(); j++) {
			Node subnode = nodes.item(j);
			String nodeName = subnode.getNodeName();

			if (nodeName.equals("idx")) {
				index2 = parseLong(parser.getText(subnode));
			}
			
			if(nodeName.equals("dims")){
				// "<width>[U]x<height>[U]", a trailing 'U' sets the unit flag
				String wxh[] = parser.getText(subnode).split("x");
				
				// Example: "640Ux480" splits into "640U" and "480", giving width 640, widthUnit 1,
				// height 480 and heightUnit 0. Any other number of parts leaves all four fields
				// unchanged.
				if(wxh.length == 2){
					if(wxh[0].charAt((wxh[0].length())-1) == 'U'){
						width = parseInt(wxh[0].substring(0, wxh[0].length()-1));
						widthUnit = 1;
					}else{
						width = parseInt(wxh[0]);
						widthUnit = 0;
					}
					
					if(wxh[1].charAt((wxh[1].length())-1) == 'U'){
						height = parseInt(wxh[1].substring(0, wxh[1].length()-1));
						heightUnit = 1;
					}else{
						height = parseInt(wxh[1]);
						heightUnit = 0;
					}
				}
			}
		}
	}

	@Override
	protected boolean writeResponseFields(XmlWriter writer) {
		boolean res;
		// Only the raw-offsets type gets dims in the response; every other type writes just idx.
		switch(commandType){
		case Command.TYPE_XML_RAW_OFFSETS:
			res = writeWithDims(writer);
			break;
		default:
			res = writeIndexOnly(writer);
			break;
		}
		return res;
	}

	public int getHeight() {
		return height;
	}
	
	protected boolean writeWithDims(XmlWriter writer) {
		writer.writeLong("idx", index2);
		// dims is written only when both width and height differ from -200, and it is rebuilt in
		// the parsed form, so width 640, widthUnit 1, height 480 and heightUnit 0 give "640Ux480".
		if( (width != -200) && (height != -200)){
			writer.writeElement("dims", width + (widthUnit == 1 ? "U" : "") + "x" + height + (heightUnit == 1 ? "U" : ""));
		}
		return true;
	}
	
	protected boolean writeIndexOnly(XmlWriter writer) {
		writer.writeLong("idx", index2);
		return true;
	}
}
