/*
 * Models a named data channel with a purpose and a value, exchanged as a data element with name
 * and purpose children. parseXml fills name and purpose from whichever children are present and
 * leaves value alone, and writeXml writes only those two, so value is never carried through XML
 * here. copy and clone return a field-by-field duplicate.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;

import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataChannelData implements Data, Serializable {
    
    public String name;
    public String purpose;
    public String value;
    
    /**
     * All three strings start non-null, which equals needs because it calls equalsIgnoreCase on
     * them directly.
     */
    public DataChannelData() {
        name = "";
        purpose = "";
        value = "";
    }
    
    /**
     * Strings are immutable, so copying the references yields an independent duplicate.
     */
    public Data copy() {

        DataChannelData dataChannel = new DataChannelData();
        dataChannel.name = this.name;
        dataChannel.purpose = this.purpose;
        dataChannel.value = this.value;
        
        return dataChannel;
        
    }

    @Override
    public void writeXml(XmlWriter writer) {
        writer.writeEmptyElement("data");
        writer.writeElement("name", name);
        writer.writeElement("purpose", purpose);
        writer.writeEndTag("data");        
    }

    @Override
    public boolean parseXml(Node node) {
        
        // Returns false only for a null node; missing children leave the earlier name or purpose
        // in place.
        boolean result = false;
        
        if (node != null) {
            
            // retrieve the children
            NodeList nodes = node.getChildNodes();

            // loop through the children nodes and initialize them
            for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
                Node n = nodes.item(i);
                
                // Skipping non-element children ignores whitespace text between the elements.
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    String nodeName = n.getNodeName();
                    
                    if (nodeName.equals("name"))
                        this.name = Command.getNodeText(n);
                    else if (nodeName.equals("purpose"))
                        this.purpose = Command.getNodeText(n);                    
                }
            }
            
            result = true;

        }
        
        return result;
    }
    
    @Override
    public Object clone() {
        return this.copy();
    }
    
    @Override
    public boolean equals(Object o) {
        
        // Compares all three fields ignoring case, including value, which the XML methods never
        // set.
        boolean result = false;
        
        if (o != null && o instanceof DataChannelData) {
            DataChannelData obj = (DataChannelData)o;
            result = name.equalsIgnoreCase(obj.name)
                && purpose.equalsIgnoreCase(obj.purpose)
                && value.equalsIgnoreCase(obj.value);
        }
        
        return result;
    }

}
