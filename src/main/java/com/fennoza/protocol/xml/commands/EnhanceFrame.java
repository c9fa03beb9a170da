/*
 * Carries an enhance-frame request made of a frame index, a crop rectangle and a quality value.
 * The values are set either through setFrameIndex and setFrame or by parseRequest, which reads
 * them from child elements. writeRequestFields writes them back under the same element names: idx,
 * x, y, w, h and quality. The reply carries no fields, so parseEvent and writeResponseFields do
 * nothing.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This command requests an enhanced image of a single frame, given by its frame index,
 * limited to a rectangle and with the given quality.
 */
public class EnhanceFrame extends Command
{
  /**
   * Holds 0 until set. parseRequest does not reset it first, so if an element is absent the field
   * keeps whatever value it had before.
   */
  protected long frameIndex;
  /**
   * Rectangle is given as a corner (cropX, cropY) plus a size; each int defaults to 0 like
   * frameIndex.
   */
  protected int cropX, cropY, cropWidth, cropHeight, quality;

  @Override
  public String getName()
  {
    return "enhance_frame";
  }

  public EnhanceFrame()
  {
  }

  /**
   * Sets the rectangle and the quality used when enhancing the frame.
   */
  public void setFrame(int cropX, int cropY, int cropWidth, int cropHeight, int quality)
  {
    this.cropX = cropX;
    this.cropY = cropY;
    this.cropWidth = cropWidth;
    this.cropHeight = cropHeight;
    this.quality = quality;
  }

  /**
   * Set frame index.
   */
  public void setFrameIndex(long frameIndex)
  {
    this.frameIndex = frameIndex;
  }

  @Override
  public void parseRequest(XmlParser p) throws XmlProtocolException
  {
    Node n;
    NodeList params;

    // When getChildNodes returns null, the loop condition stops at once and every field stays
    // unchanged.
    params = p.getChildNodes(p.getCurrentNode());

    for (int i = 0; params != null && i < params.getLength(); i++) {
      n = params.item(i);

      // Names are matched exactly, with no case folding. Text and comment nodes carry names such
      // as #text, which match none of the cases and are passed over. If an element repeats, its
      // last occurrence wins.
      String name = n.getNodeName();

      if (name.equals("idx")) {
        frameIndex = parseLong(p.getText(n));
      }

      if (name.equals("x")) {
        cropX = parseInt(p.getText(n));
      }

      if (name.equals("y")) {
        cropY = parseInt(p.getText(n));
      }

      if (name.equals("w")) {
        cropWidth = parseInt(p.getText(n));
      }

      if (name.equals("h")) {
        cropHeight = parseInt(p.getText(n));
      }

      if (name.equals("quality")) {
        quality = parseInt(p.getText(n));
      }
    }
  }

  @Override
  protected boolean writeRequestFields(XmlWriter out)
  {
    // Element names here mirror the ones parseRequest accepts, so a request written by one side
    // reads back into the same fields.
    out.writeLong("idx", frameIndex);
    out.writeInt("x", cropX);
    out.writeInt("y", cropY);
    out.writeInt("w", cropWidth);
    out.writeInt("h", cropHeight);
    out.writeInt("quality", quality);
    return true;
  }

  @Override
  public void parseEvent(XmlParser p)
  {
  }

  @Override
  protected boolean writeResponseFields(XmlWriter out)
  {
    return true;
  }
}
