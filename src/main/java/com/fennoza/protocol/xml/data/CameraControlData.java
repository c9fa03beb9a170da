package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;

/**
 * Class implementing the basic functionality for a camera control info 
 * data object.
 * 
 */
public abstract class CameraControlData {

    /**
     * This creation method allows the factory to be used to implement a
     * data class for the given version. Returns null for unsupported versions.
     */
    public static CameraControlData create(int version) {
        // Only versions 200 and 201 have implementations. Every other version returns null, so
        // callers must check the result before use.
        switch (version) {
        case 200:
            return new CameraControlData200();
        case 201:
            return new CameraControlData201();
        default:
            return null;
        }
    }
    
    /**
     * Reads the data for the root field of the data.
     */
    public abstract void readXml(XmlParser parser, Node node) throws XmlProtocolException; 
    
    /**
     * Sets the fields of this object to be ones from the given one.
     */
    public abstract void copyFrom(CameraControlData data);
    
    /**
     * Writes out the xml for this object only, i.e data for class.
     */
    public abstract void writeXml(XmlWriter writer, boolean outputPresets);

}
