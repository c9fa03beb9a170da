/*
 * Holds one named profile of transport, bandwidth, video and audio settings and converts it to and
 * from a profile XML element. Each of the 24 public fields is written by writeXml, read back by
 * parseXml under the same tag name, compared in compareTo and copied by copy. Ints start at -200
 * and keep that value until their element is parsed. Several ints are yes/no flags, written with
 * writeBoolean and read with parseBooleanFlag. The sort order depends only on the four text
 * fields.
 */
package com.fennoza.protocol.settings;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.data.Data;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Profile implements Data, Comparable {

    public String name = null;

    /**
     * Every int below starts at -200, and parseXml leaves it at -200 when its element is absent.
     */
    public int timeout = -200;
    public int bwModifier = -200;
    public int maxLatency = -200;
    public int optimalPktSize = -200;
    public int maxPktDelay = -200;
    public int rtt = -200;
    /**
     * Stored as an int flag: written with writeBoolean and read with parseBooleanFlag, like
     * bandwidthSaver, dualStreamCapable, verticalUpSample and useAudio.
     */
    public int preferTcp = -200;
    public int keepAliveInterval = -200;
    public int maxBandwidth = -200;
    public int minBandwidth = -200;
    public int channelBandwidth = -200;
    public int bandwidthRamp = -200;
    public int bandwidthSaver = -200;
    public int dualStreamCapable = -200;
    public int dims = -200;
    public int height = -200;
    public int width = -200;
    public String field = null;
    public int frameStep = -200;
    public int verticalUpSample = -200;
    public int useAudio = -200;
    /**
     * audioCodec and audioCodecMode are plain strings here, not AudioCodec objects; they take part
     * in the ordering after name and field.
     */
    public String audioCodec = null;
    public String audioCodecMode = null;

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
        xmlWriter.writeEmptyStartTag("profile", false);
        xmlWriter.writeElement("name", this.name);
        xmlWriter.writeInt("timeout", this.timeout);
        xmlWriter.writeInt("bw_modifier", this.bwModifier);
        xmlWriter.writeInt("max_latency", this.maxLatency);
        xmlWriter.writeInt("optimal_pkt_size", this.optimalPktSize);
        xmlWriter.writeInt("max_pkt_delay", this.maxPktDelay);
        xmlWriter.writeInt("rtt", this.rtt);
        xmlWriter.writeBoolean("prefer_tcp", this.preferTcp);
        xmlWriter.writeInt("keep_alive_interval", this.keepAliveInterval);
        xmlWriter.writeInt("max_bandwidth", this.maxBandwidth);
        xmlWriter.writeInt("min_bandwidth", this.minBandwidth);
        xmlWriter.writeInt("channel_bandwidth", this.channelBandwidth);
        xmlWriter.writeInt("bandwidth_ramp", this.bandwidthRamp);
        xmlWriter.writeBoolean("bandwidth_saver", this.bandwidthSaver);
        xmlWriter.writeBoolean("dual_stream_capable", this.dualStreamCapable);
        xmlWriter.writeInt("dims", this.dims);
        xmlWriter.writeInt("height", this.height);
        xmlWriter.writeInt("width", this.width);
        xmlWriter.writeElement("field", this.field);
        xmlWriter.writeInt("frame_step", this.frameStep);
        xmlWriter.writeBoolean("vertical_up_sample", this.verticalUpSample);
        xmlWriter.writeBoolean("use_audio", this.useAudio);
        xmlWriter.writeElement("audio_codec", this.audioCodec);
        xmlWriter.writeElement("audio_codec_mode", this.audioCodecMode);
        xmlWriter.writeEndTag("profile");
    }

    @Override
    public boolean parseXml(Node node) {
        boolean ok = true;

        // Fails only on a null node or a null child list. Otherwise it returns true even if no
        // element matched, since no field is required.
        if (node == null || node.getChildNodes() == null) {
            ok = false;
        } else {
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                // Skips text and comment nodes, such as the whitespace between elements.
                if (child.getNodeType() != Node.ELEMENT_NODE) continue;

                String nodeName = child.getNodeName();

                // Each tag is matched by name ignoring case, so element order in the XML does not
                // matter; if a tag repeats, the last value wins.
                if (nodeName.equalsIgnoreCase("name")) {
                    name = Command.getNodeText(child);
                } else if (nodeName.equalsIgnoreCase("timeout")) {
                    timeout = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("bw_modifier")) {
                    bwModifier = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("max_latency")) {
                    maxLatency = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("optimal_pkt_size")) {
                    optimalPktSize = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("max_pkt_delay")) {
                    maxPktDelay = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("rtt")) {
                    rtt = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("max_bandwidth")) {
                    maxBandwidth = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("min_bandwidth")) {
                    minBandwidth = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("channel_bandwidth")) {
                    channelBandwidth = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("bandwidth_ramp")) {
                    bandwidthRamp = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("bandwidth_saver")) {
                    // Flag elements go through parseBooleanFlag on the element text, the
                    // counterpart of the writeBoolean call used for them in writeXml.
                    bandwidthSaver = Command.parseBooleanFlag(Command.getNodeText(child));
                } else if (nodeName.equalsIgnoreCase("dual_stream_capable")) {
                    dualStreamCapable = Command.parseBooleanFlag(Command.getNodeText(child));
                } else if (nodeName.equalsIgnoreCase("dims")) {
                    dims = Command.parseInt(Command.getNodeText(child));
                } else if (nodeName.equalsIgnoreCase("height")) {
                    height = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("width")) {
                    width = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("field")) {
                    field = Command.getNodeText(child);
                } else if (nodeName.equalsIgnoreCase("frame_step")) {
                    frameStep = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("vertical_up_sample")) {
                    verticalUpSample = Command.parseBooleanFlag(Command.getNodeText(child));
                } else if (nodeName.equalsIgnoreCase("prefer_tcp")) {
                    preferTcp = Command.parseBooleanFlag(Command.getNodeText(child));
                } else if (nodeName.equalsIgnoreCase("keep_alive_interval")) {
                    keepAliveInterval = Command.getNodeInt(child);
                } else if (nodeName.equalsIgnoreCase("use_audio")) {
                    useAudio = Command.parseBooleanFlag(Command.getNodeText(child));
                } else if (nodeName.equalsIgnoreCase("audio_codec")) {
                    audioCodec = Command.getNodeText(child);
                } else if (nodeName.equalsIgnoreCase("audio_codec_mode")) {
                    audioCodecMode = Command.getNodeText(child);
                }
            }
        }

        return ok;
    }

    public int getMaxBandwidth() {
        return this.maxBandwidth;
    }

    public int getMinBandwidth() {
        return this.minBandwidth;
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public int compareTo(Object obj) {
        int ret = 0;
        // Throws ClassCastException for any argument that is not a Profile.
        Profile other = (Profile) obj;

        // Fast path: if all 24 fields match, with text compared ignoring case, the result is 0.
        if ( sameText(name, other.name)
            && sameText(field, other.field)
            && sameText(audioCodec, other.audioCodec)
            && sameText(audioCodecMode, other.audioCodecMode)
            && timeout == other.timeout
            && bwModifier == other.bwModifier
            && maxLatency == other.maxLatency
            && optimalPktSize == other.optimalPktSize
            && maxPktDelay == other.maxPktDelay
            && rtt == other.rtt
            && preferTcp == other.preferTcp
            && keepAliveInterval == other.keepAliveInterval
            && maxBandwidth == other.maxBandwidth
            && minBandwidth == other.minBandwidth
            && channelBandwidth == other.channelBandwidth
            && bandwidthRamp == other.bandwidthRamp
            && bandwidthSaver == other.bandwidthSaver
            && dualStreamCapable == other.dualStreamCapable
            && dims == other.dims
            && height == other.height
            && width == other.width
            && frameStep == other.frameStep
            && verticalUpSample == other.verticalUpSample
            && useAudio == other.useAudio
            )
            return 0;

        // Orders by name, then field, audioCodec and audioCodecMode, each with nulls first and
        // case ignored; the first nonzero result wins. For example, names "A" and "a" with fields
        // null and "x" give -1, because the null field sorts first.
        if ((ret = compareText(name, other.name)) != 0)
            return ret;

        if ((ret = compareText(field, other.field)) != 0)
            return ret;

        if ((ret = compareText(audioCodec, other.audioCodec)) != 0)
            return ret;

        if ((ret = compareText(audioCodecMode, other.audioCodecMode)) != 0)
            return ret;

        // Reached when all four texts match but some int differs. The numbers play no part in the
        // order, so such profiles compare as 0.
        return 0;
    }

    public int getChannelBandwidth() {
        return this.channelBandwidth;
    }

    public int getDims() {
        return this.dims;
    }

    public int getFrameStep() {
        return this.frameStep;
    }

    /**
     * Copies all 24 fields. String values are shared, since String is immutable in Java.
     */
    public Profile copy() {
        Profile ret = new Profile();
        ret.name = name;
        ret.timeout = timeout;
        ret.bwModifier = bwModifier;
        ret.maxLatency = maxLatency;
        ret.optimalPktSize = optimalPktSize;
        ret.maxPktDelay = maxPktDelay;
        ret.rtt = rtt;
        ret.preferTcp = preferTcp;
        ret.keepAliveInterval = keepAliveInterval;
        ret.maxBandwidth = maxBandwidth;
        ret.minBandwidth = minBandwidth;
        ret.channelBandwidth = channelBandwidth;
        ret.bandwidthRamp = bandwidthRamp;
        ret.bandwidthSaver = bandwidthSaver;
        ret.dualStreamCapable = dualStreamCapable;
        ret.dims = dims;
        ret.height = height;
        ret.width = width;
        ret.field = field;
        ret.frameStep = frameStep;
        ret.verticalUpSample = verticalUpSample;
        ret.useAudio = useAudio;
        ret.audioCodec = audioCodec;
        ret.audioCodecMode = audioCodecMode;
        return ret;
    }

    @Override
    public String toString() {
        // Returns null until name has been set.
        return this.name;
    }

}
