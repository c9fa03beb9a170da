/*
 * Encodes and decodes the capture_frame command, whose request carries a frame index and a maximum
 * and whose event or response carries a list of frame indices plus optional frame dimensions. The
 * index list travels as a start_idx element and an offsets element holding the differences between
 * consecutive indices, with dims written as width x height and a trailing U on either number when
 * it is flagged unsigned. writeResponseFields picks one of four offset writers from the inherited
 * commandType, and parseEvent rebuilds absolute indices by adding the offsets one after another.
 * The value -200 marks every numeric field that has not been set.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CaptureFrame extends Command {
	// Request fields
	protected long index = -200;	// -200 means undefined
	/**
	 * Written as-is by writeRequestFields even while still -200.
	 */
	protected int max = -200;

	// Response fields
	protected List frameIndices = null;
	/**
	 * Set only by parseEvent from a dims element; the two unsigned flags are 1 when that side
	 * carried a U suffix, 0 when it did not, and -200 before any dims were parsed.
	 */
	protected int width = -200;
	protected int height = -200;
	protected int widthUnsigned = -200;
	protected int heightUnsigned = -200;

	// Event fields
	protected String user = null;

	/**
	 * Writes plain differences between neighbours, so indices 10, 12, 15 give start_idx 10 and the
	 * list [2, 3] handed to SettingsUtil.encodeRunLengthList. With a single index the encoded
	 * string is empty and no offsets element is written. Returns false on an empty list, which
	 * makes formatResponse return null.
	 */
	private boolean writeRawOffsets(XmlWriter w) {
		Iterator it = frameIndices.iterator();
		if (it.hasNext()) {
			List offsets = new LinkedList();
			long startIdx = ((Long)it.next()).longValue();
			long last = startIdx;
			while(it.hasNext()) {
				long idx = ((Long)it.next()).longValue();
				offsets.add(new Long(idx - last));
				last = idx;
			}

			String offsetsString = SettingsUtil.encodeRunLengthList(offsets);
			w.writeLong("start_idx", startIdx);
			if (offsetsString.length() > 0)	{
				w.writeElement("offsets", offsetsString.toString());
			}
			if (width != -200 && height != -200) {
				w.writeElement("dims", width + (widthUnsigned == 1 ? "U" : "") + "x" + height + (heightUnsigned == 1 ? "U" : ""));
			}

			return true;
		}
		return false;
	}

	/**
	 * Produces exactly the same output as writeRawOffsets; only the command type that selects it
	 * differs.
	 */
	private boolean writeRawOffsetsOther(XmlWriter w) {
		Iterator it = frameIndices.iterator();
		if (it.hasNext()) {
			List offsets = new LinkedList();
			long startIdx = ((Long)it.next()).longValue();
			long last = startIdx;
			while(it.hasNext()) {
				long idx = ((Long)it.next()).longValue();
				offsets.add(new Long(idx - last));
				last = idx;
			}

			String offsetsString = SettingsUtil.encodeRunLengthList(offsets);
			w.writeLong("start_idx", startIdx);
			if (offsetsString.length() > 0)	{
				w.writeElement("offsets", offsetsString.toString());
			}
			if (width != -200 && height != -200) {
				w.writeElement("dims", width + (widthUnsigned == 1 ? "U" : "") + "x" + height + (heightUnsigned == 1 ? "U" : ""));
			}

			return true;
		}
		return false;
	}

	/**
	 * Differences go through circularDelta, so a step across the end of the 4096-entry ring stays
	 * small: indices 4090 then 5 give the offset 11 rather than -4085.
	 */
	private boolean writeWrappedOffsets(XmlWriter w) {
		Iterator it = frameIndices.iterator();
		if (it.hasNext()) {
			List offsets = new LinkedList();
			long startIdx = ((Long)it.next()).longValue();
			long last = startIdx;
			while(it.hasNext()) {
				long idx = ((Long)it.next()).longValue();
				offsets.add(new Long(circularDelta(last, idx)));
				last = idx;
			}

			String offsetsString = SettingsUtil.encodeRunLengthList(offsets);
			w.writeLong("start_idx", startIdx);
			if (offsetsString.length() > 0)	{
				w.writeElement("offsets", offsetsString.toString());
			}
			if (width != -200 && height != -200) {
				w.writeElement("dims", width + (widthUnsigned == 1 ? "U" : "") + "x" + height + (heightUnsigned == 1 ? "U" : ""));
			}

			return true;
		}
		return false;
	}

	/**
	 * Skips run-length encoding and joins the ring deltas as plain decimals; the comma is added
	 * only when another index follows, so 4095, 1, 3 give "2,2" with no trailing separator.
	 */
	private boolean writeWrappedOffsetsString(XmlWriter w) {
		Iterator it = frameIndices.iterator();
		if (it.hasNext()) {
			long startIdx = ((Long)it.next()).longValue();
			long last = startIdx;
			String offsetsString = "";
			while(it.hasNext()) {
				long idx = ((Long)it.next()).longValue();
				long delta = circularDelta(last, idx);
				offsetsString += String.valueOf(delta) + (it.hasNext() ? ",": "" );
				last = idx;
			}

			w.writeLong("start_idx", startIdx);
			if (offsetsString.length() > 0)	{
				w.writeElement("offsets", offsetsString);
			}
			if (width != -200 && height != -200) {
				w.writeElement("dims", width + (widthUnsigned == 1 ? "U" : "") + "x" + height + (heightUnsigned == 1 ? "U" : ""));
			}

			return true;
		}
		return false;
	}

	// Distance between two indices on a ring of 4096 entries
	protected long circularDelta(long from, long to) {
		// Equal indices give 0; for example from 4090 to 5 the gap 4085 is at least half the ring,
		// so the result is 4096 - 4085 = 11, while from 10 to 3000 it is -(4096 - 2990) = -1106.
		if (from == to) return 0;
		else {
			if (from < to) {
				if (to-from < 4096/2) {
					return to-from;
				}
				return - ((4096) - (to - from));
			}
			if (from-to < 4096/2) {
				return from-to;
			}
			return (4096) - (from - to);
		}
	}

	public CaptureFrame() {
	}

	@Override
	public String getName() {
		return ( "capture_frame" );
	}

	public void setIndex( long index ) {
		this.index = index;
	}

	@Override
	public void parseRequest(XmlParser parser) throws XmlProtocolException {
		Node node;
		String name;
		NodeList childs = parser.getChildNodes( parser.getCurrentNode() );
		for ( int i = 0; (childs != null) && (i < childs.getLength()); i++ ) {
			node = childs.item(i);
			name = node.getNodeName();
			if ( name.equals("idx") ) {
				index = parseLong(parser.getText(node));
			} else if ( name.equals("max") ) {
				max = parseInt(parser.getText(node));
			}
		}
	}

	@Override
	protected boolean writeRequestFields(XmlWriter w) {
		w.writeLong("idx", index);
		w.writeInt("max", max);
		return true;
	}

	public List getFrameIndices() {
		return frameIndices;
	}

	@Override
	public void parseEvent(XmlParser parser) throws XmlProtocolException {
		Node node;
		String name;
		NodeList childs = parser.getChildNodes( parser.getReplyNode() );

		long startIndexValue = -200;
		String offsetsString = null;

		for ( int i = 0; (childs != null) && (i < childs.getLength()); i++ ) {
			node = childs.item(i);
			name = node.getNodeName();
			if ( name.equals("start_idx") ) {
				startIndexValue = parseLong(parser.getText(node));
			}
			offsetsString = ( name.equals("offsets") ? parser.getText(node) : offsetsString );

			if ( name.equals("dims") ) {
				String dimsstr = parser.getText(node);
				// Accepts only exactly two parts; "640Ux480" gives width 640 flagged unsigned and
				// height 480 not flagged, while anything that does not split into two parts leaves
				// the dimensions untouched.
				String[] wxh = dimsstr.split("x");
				if ( wxh.length == 2 ) {
					if (wxh[0].charAt(wxh[0].length()-1)=='U') {
						width = parseInt(wxh[0].substring(0, wxh[0].length()-1));
						widthUnsigned = 1;
					} else {
						width = parseInt(wxh[0]);
						widthUnsigned = 0;
					}

					if (wxh[1].charAt(wxh[1].length()-1)=='U') {
						height = parseInt(wxh[1].substring(0, wxh[1].length()-1));
						heightUnsigned = 1;
					} else {
						height = parseInt(wxh[1]);
						heightUnsigned = 0;
					}
				}
			}

		}

		if (startIndexValue == -200) {
			throw new XmlProtocolException("No start index was found in CaptureFrame command");
		}
		long idx = startIndexValue;

		// The same list object is kept across calls and cleared, so a list obtained earlier from
		// getFrameIndices changes when another event is parsed.
		if (frameIndices == null) {
			frameIndices = new ArrayList();
		}
		frameIndices.clear();
		frameIndices.add(new Long(idx));
		List offsets = SettingsUtil.parseLongList(offsetsString);
		for (Iterator it = offsets.iterator(); it.hasNext();) {
			long offset = ((Long)it.next()).longValue();
			// Each offset must be positive, so the rebuilt indices strictly increase; start 10
			// with offsets 2 and 3 yields 10, 12, 15, and a zero or negative offset aborts with an
			// exception after the earlier indices were already added.
			if (offset > 0) {
				frameIndices.add(new Long(idx += offset));
			} else {
				throw new XmlProtocolException("Failed to parse list of offsets: '" + offsetsString + "' in CaptureFrame command.");
			}
		}
	}

	@Override
	protected boolean writeResponseFields(XmlWriter w) {
		boolean result = false;
		if (frameIndices != null && frameIndices.size() > 0) {
			switch (commandType) {
			case Command.TYPE_XML_WRAPPED_STRING:
				result = writeWrappedOffsetsString(w);
				break;
			case Command.TYPE_XML_WRAPPED_OFFSETS:
				result = writeWrappedOffsets(w);
				break;
			case Command.TYPE_XML_RAW_OFFSETS_OTHER:
				result = writeRawOffsetsOther(w);
				break;
			case Command.TYPE_XML_RAW_OFFSETS:
				result = writeRawOffsets(w);
				break;
			}
		}
		return result;
	}

	public int getWidth() {
		return width;
	}

	@Override
	protected boolean writeExtraFields(XmlWriter w)
	{
		if (user != null)
			w.writeElement("user", user);
		return true;
	}

	public int getHeight() {
		return height;
	}
}
