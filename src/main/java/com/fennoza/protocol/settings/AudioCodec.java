/*
 * Holds one audio codec description and moves it between three forms: a colon-separated spec
 * string (toSpec, parseSpec), an audio_codec XML element (writeXml, parseXml) and a display label
 * (toString). Both parsers fill the same public fields in place, so a field that the source leaves
 * out keeps its earlier value. equals matches two codecs by name and description, ignoring case,
 * and by the four numbers.
 */
package com.fennoza.protocol.settings;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.data.Data;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AudioCodec implements Data {

    public String name = null;
    public String config = null;
    public String description = null;
    /**
     * Each int field starts at -200 and keeps that value until parseSpec or parseXml sets it;
     * writeXml emits whatever value is held.
     */
    public int bitRate = -200;
    public int sampleRate = -200;
    public int bits = -200;
    public int channels = -200;
    /**
     * Used only by toString, which doubles bitRate before formatting; it is not written, parsed,
     * copied or compared.
     */
    public boolean bitRateDoubled = false;

    /**
     * Converts bits per second to kbit/s with at most one decimal digit, truncating rather than
     * rounding: 128000 gives "128", 1500 gives "1.5" and 1550 also gives "1.5".
     */
    private String formatKbps(int bitsPerSecond) {
        return bitsPerSecond % 1000 == 0 ? Integer.toString(bitsPerSecond / 1000)
            : bitsPerSecond / 1000 + "." + (bitsPerSecond % 1000) / 100;
    }

    /**
     * Uses the same field order that parseSpec reads, so 2 channels, 44100, 16 bits, 128000 and
     * "Stereo" give "2:44100:16:128000:Stereo".
     */
    public String toSpec() {
        return channels + ":" + sampleRate + ":" + bits + ":" + bitRate + ":" + description;
    }

    @Override
    public void writeXml(XmlWriter xmlWriter) {
        xmlWriter.writeEmptyStartTag("audio_codec", false);
        xmlWriter.writeElement("name", this.name);
        xmlWriter.writeElement("config", this.config);
        xmlWriter.writeElement("description", this.description);
        xmlWriter.writeInt("bit_rate", this.bitRate);
        xmlWriter.writeInt("sample_rate", this.sampleRate);
        xmlWriter.writeInt("bits", this.bits);
        xmlWriter.writeInt("channels", this.channels);
        xmlWriter.writeEndTag("audio_codec");
    }

    public boolean parseSpec(String codecName, String spec) {
        if (codecName == null || spec == null) return false;

        // name is assigned before the shape check, so a spec rejected below still leaves the new
        // name in place.
        name = codecName;

        // A description containing ":" adds parts and fails the count check. split also drops
        // trailing empty parts, so "2:44100:16:128000:" yields four parts and fails too.
        String[] parts = spec.split(":");
        if (parts.length != 5) return false;

        channels = Command.parseInt(parts[0]);
        sampleRate = Command.parseInt(parts[1]);
        bits = Command.parseInt(parts[2]);
        bitRate = Command.parseInt(parts[3]);
        description = parts[4];

        return true;
    }

    public boolean parseSpecWithConfig(String codecName, String spec, String config) {
        if (!parseSpec(codecName, spec))
            return false;

        // config is set only after the spec has parsed, so a failed parse leaves config unchanged.
        this.config = config;
        return true;
    }

    @Override
    public boolean parseXml(Node node) {
        boolean ok = true;

        if (node == null) {
            ok = false;
        } else {
            NodeList children = node.getChildNodes();
            for (int i = 0; children != null && i < children.getLength(); i++) {
                Node child = children.item(i);
                // Skips text and comment nodes, such as the whitespace between elements.
                if (child.getNodeType() != Node.ELEMENT_NODE) continue;

                String nodeName = child.getNodeName();

                // Tag names match ignoring case, and unknown child elements are ignored.
                if (nodeName.equalsIgnoreCase("name")) {
                    name = Command.getNodeText(child);
                } else if (nodeName.equalsIgnoreCase("config")) {
                    config = Command.getNodeText(child);
                } else if (nodeName.equalsIgnoreCase("description")) {
                    description = Command.getNodeText(child);
                } else if (nodeName.equalsIgnoreCase("bit_rate")) {
                    bitRate = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("sample_rate")) {
                    sampleRate = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("bits")) {
                    bits = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("channels")) {
                    channels = Command.getNodeInt(child);
                }
            }
            // The check also counts values kept from before the call, so re-parsing an element
            // with no name child still succeeds if name was already set.
            if (name == null || config == null || description == null)
                ok = false;
        }

        return ok;
    }

    /**
     * Copies the seven fields that writeXml emits; clone delegates here.
     */
    public AudioCodec copy() {
        AudioCodec ret = new AudioCodec();
        ret.name = name;
        ret.config = config;
        ret.description = description;
        ret.bitRate = bitRate;
        ret.sampleRate = sampleRate;
        ret.bits = bits;
        ret.channels = channels;
        return ret;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public boolean equals(Object obj) {
        boolean ok = true;

        if (!(obj instanceof AudioCodec)) {
            ok = false;
        } else {
            AudioCodec other = (AudioCodec) obj;
            // For the text fields, two nulls count as equal and case is ignored; config is not
            // compared.
            if ( other == null
                || (name == null ? other.name != null : !name.equalsIgnoreCase(other.name))
                || (description == null ? other.description != null
                    : !description.equalsIgnoreCase(other.description))
                || bitRate != other.bitRate
                || sampleRate != other.sampleRate
                || bits != other.bits
                || channels != other.channels
                )
                ok = false;
        }

        return ok;
    }

    @Override
    public String toString() {
        // With bitRateDoubled set, a bitRate of 64000 is shown as "128 kbits".
        return formatKbps(bitRateDoubled ? 2*bitRate : bitRate) + " kbits " + name + " (" + description + ") ";
    }
}
