/*
 * Holds the limits of one capture capability in public mutable fields that all start unset. clone
 * makes a field-by-field copy, so a caller can change one capability without touching another.
 */
package com.fennoza.protocol.xml.data;

/**
 * One video capture capability of a device, as listed in capture_info. -200 marks a value as
 * unset, so XmlWriter.writeInt leaves it out.
 */
public class CaptureCapabilities implements Cloneable {
	public int minWidth = -200;
	public int maxWidth = -200;
	public int widthGranularity = -200;
	public int minHeight = -200;
	public int maxHeight = -200;
	public int heightGranularity = -200;
	public int maxFrameRate = -200;
	public int minFrameRate = -200;
	public String analogFormat = null;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
