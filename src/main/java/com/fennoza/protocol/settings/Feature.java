/*
 * Holds a named feature with two int flags, supported and permitted, and reads it from and writes
 * it to a feature XML element. Features sort by name, ignoring case, with a null name first.
 * compareTo returns 0 at once when the name and both flags match.
 */
package com.fennoza.protocol.settings;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.data.Data;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Feature implements Data, Comparable {

    public String name = null;

    /**
     * Int flags written with writeBoolean and read with parseBooleanFlag; -200 until parsed.
     */
    public int supported = -200;
    public int permitted = -200;

    /**
     * Compares text ignoring case: two nulls are equal, and a null never equals a non-null string.
     */
    private boolean sameText(String str0, String str1) {
        if (str0 == null && str1 == null)
            return true;
        if (str0 == null || str1 == null)
            return false;
        return str0.equalsIgnoreCase(str1);
    }

    /**
     * Orders null before any string, then compares the strings ignoring case.
     */
    private int compareText(String str0, String str1) {
        if (str0 == null && str1 == null)
            return 0;
        if (str0 == null)
            return -1;
        if (str1 == null)
            return 1;
            
        return str0.compareToIgnoreCase(str1);
    }

    public String getName() {
        return this.name;
    }

    @Override
    public void writeXml(XmlWriter xmlWriter) {
        xmlWriter.writeEmptyStartTag("feature", false);
        xmlWriter.writeElement("name", this.name);
        xmlWriter.writeBoolean("supported", this.supported);
        xmlWriter.writeBoolean("permitted", this.permitted);
        xmlWriter.writeEndTag("feature");
    }

    @Override
    public boolean parseXml(Node node) {
        boolean ok = true;

        // Only a null node or a null child list fails. Missing or unknown child elements leave the
        // fields as they were and still return true.
        if (node == null || node.getChildNodes() == null) {
            ok = false;
        } else {
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child.getNodeType() != Node.ELEMENT_NODE) continue;

                String nodeName = child.getNodeName();

                if (nodeName.equalsIgnoreCase("name")) {
                    name = Command.getNodeText(child);
                } else if (nodeName.equalsIgnoreCase("supported")) {
                    supported = Command.parseBooleanFlag(Command.getNodeText(child));
                } else if (nodeName.equalsIgnoreCase("permitted")) {
                    permitted = Command.parseBooleanFlag(Command.getNodeText(child));
                }
            }
        }

        return ok;
    }

    public Data copy() {
        Feature ret = new Feature();
        ret.name = name;
        ret.supported = supported;
        ret.permitted = permitted;
        return ret;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public int compareTo(Object obj) {
        // Throws ClassCastException for any argument that is not a Feature.
        Feature other = (Feature) obj;

        if ( sameText(name, other.name)
            && supported == other.supported
            && permitted == other.permitted
            )
            return 0;

        // Reached when the names or flags differ; only the names decide the order.
        return compareText(name, other.name);
    }

}
