/*
 * Holds camera control settings for protocol version 200 (camera type, input names, preset count
 * and a list of numbered presets) and moves them between XML, other CameraControlData objects and
 * back. readXml is called once per child element of the camera control block; for preset_names it
 * walks each preset and stores it through setPreset, which keeps one entry per preset index.
 * copyFrom fills this object from another version-200 object or flattens a version-201 object into
 * the older shape. writeXml emits the fields, omitting the preset count and preset list when they
 * hold nothing.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.utils.logging.Loggers;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class implementing the definition of the camera control data for protocol
 * version 200.
 * 
 */
public class CameraControlData200 extends CameraControlData {
    /**
     * Type of camera
     */
    public String cameraType = null;
    /**
     * Camera input
     */
    public String cameraInputs = null;
    /**
     * Number of presets
     */
    public int presetCount = -200;
    /**
     * List of preset names (objects of type CameraPresetData200)
     */
    public ArrayList presets = null;

    /**
     * Null-safe equality check
     */
    private boolean valuesEqual(Object v1, Object v2) {
        // Two nulls count as equal, exactly one null as unequal; otherwise the first value's
        // equals decides.
        boolean rc;
        if (v1 == null && v2 == null) {
            rc = true;
        } else if (v1 == null || v2 == null) {
            rc = false;
        } else {
            rc = v1.equals(v2);
        }
        return rc;
    }

    /**
     * Read the preset names list
     */
    private void readPresetNames(XmlParser parser, Node parent) throws XmlProtocolException {
        // Text nodes such as whitespace between tags are skipped, but any element other than
        // preset aborts the whole read with an exception.
        NodeList children = parser.getChildNodes(parent);
        for (int i = 0; i < children.getLength(); i++) {
            Node current = children.item(i);
            if (current.getNodeType() == Node.ELEMENT_NODE) {
                if (current.getNodeName().equals("preset")) {
                    readPreset(parser, current);
                } else {
                    throw new XmlProtocolException("Invalid XML in preset names list");
                }
            }
        }
    }

    /**
     * Reads an indvidual preset.
     */
    private void readPreset(XmlParser parser, Node parent) throws XmlProtocolException {
        NodeList children = parser.getChildNodes(parent);
        String val_name = null;
        // -200 means "no id found", so a preset whose id is -200 in the XML is treated as missing
        // and rejected.
        int val_id = -200;
        for (int i = 0; i < children.getLength(); i++) {
            Node current = children.item(i);
            if (current.getNodeType() == Node.ELEMENT_NODE) {
                if (current.getNodeName().equals("name")) {
                    val_name = parser.getText(current);
                }
                // If a preset repeats its name or id tag, the last one read wins.
                if (current.getNodeName().equals("id")) {
                    val_id = Command.parseInt(parser.getText(current));
                }
            }
        }
        if (val_name == null || val_id == -200) {
            throw new XmlProtocolException("Invalid xml is preset block");
        } else {
            // Storing through setPreset means a repeated id within the list replaces the earlier
            // name rather than adding a second entry.
            this.setPreset(val_id, val_name);
        }
    }

    /**
     * Sets a preset value in the list of presets.
     */
    public void setPreset(int index, String name) {
        if (this.presets == null) {
            this.presets = new ArrayList();
        }
        boolean exists = false;
        // Linear search by index; an existing entry is updated in place and keeps its position.
        // Example: presets [(1,"Door"),(2,"Gate")] followed by setPreset(1,"Yard") gives
        // [(1,"Yard"),(2,"Gate")].
        for (Iterator iterator = this.presets.iterator(); iterator.hasNext();) {
            CameraPresetData200 preset = (CameraPresetData200) iterator.next();
            if (preset.index == index) {
                preset.name = name;
                exists = true;
                break;
            }
        }
        if (!exists) {
            this.presets.add(new CameraPresetData200(index, name));
        }
    }

    /**
     * Reads a single field of the camera control data from the given node.
     */
    @Override
    public void readXml(XmlParser parser, Node node) throws XmlProtocolException {
        // Unrecognised element names are ignored.
        String name = node.getNodeName();
        if (name.equals("camera_type")) {
            cameraType = parser.getText(node);
        } else if (name.equals("camera_inputs")) {
            cameraInputs = parser.getText(node);
        } else if (name.equals("number_of_presets")) {
            // The count is taken as written and is not checked against the number of presets in
            // the list.
            presetCount = Command.parseInt(parser.getText(node));
        } else if (name.equals("preset_names")) {
            readPresetNames(parser, node);
        }
    }

    /**
     * Sets the fields of this object to be ones from the given one.
     */
    @Override
    public void copyFrom(CameraControlData data) {
        // A null source leaves this object unchanged.
        if (data != null) {
            if (data instanceof CameraControlData200) {
                CameraControlData200 source = (CameraControlData200) data;
                this.cameraType = source.cameraType;
                this.cameraInputs = source.cameraInputs;
                this.presetCount = source.presetCount;
                // Clearing and rebuilding through setPreset gives this object its own preset
                // instances instead of sharing the source's list.
                this.presets = null;
                if (source.presets != null) {
                    for (Iterator iterator = source.presets.iterator(); iterator.hasNext();) {
                        CameraPresetData200 preset = (CameraPresetData200) iterator.next();
                        setPreset(preset.index, preset.name);
                    }
                }
            } else if (data instanceof CameraControlData201) {
                CameraControlData201 source = (CameraControlData201) data;
                this.cameraInputs = null;
                // Input names are joined with ", " in the key iteration order of the inputs map;
                // an input with no name contributes its id. Example: input 0 named "Front" and
                // input 1 with an empty name give "Front, 1". With no inputs, cameraInputs stays
                // null.
                Iterator iterator = source.inputs.keySet().iterator();
                while (iterator.hasNext()) {
                    CameraInputData input = (CameraInputData) source.inputs.get(iterator.next());
                    // Names are appended to the text built so far in cameraInputs, and null counts
                    // as empty.
                    if (this.cameraInputs == null) {
                        this.cameraInputs = "";
                    }
                    String cameraInputName;
                    if (input.name == null || input.name.length() <= 0) {
                        cameraInputName = "" + input.id;
                    } else {
                        cameraInputName = input.name;
                    }
                    this.cameraInputs = this.cameraInputs + cameraInputName;
                    if (iterator.hasNext()) {
                        this.cameraInputs = this.cameraInputs + ", ";
                    }
                }
                // Only input 0 supplies the type and presets. If it is absent, cameraType,
                // presetCount and presets keep their earlier values.
                CameraInputData cameraZero = (CameraInputData) source.inputs.get(new Integer(0));
                if (cameraZero != null) {
                    this.cameraType = cameraZero.type;
                    // With no preset data the count becomes 0, which writeXml then leaves out.
                    this.presetCount = (cameraZero.presets != null) ? cameraZero.presets.getMaxPresets() : 0;
                    this.presets = null;

                    if (cameraZero.presets != null) {
                        // Preset order follows the key order of the 201 preset map.
                        iterator = cameraZero.presets.getPresets().keySet().iterator();
                        while (iterator.hasNext()) {
                            Integer id = (Integer) iterator.next();
                            String name = (String) cameraZero.presets.getPresets().get(id);
                            setPreset(id.intValue(), name);
                        }
                    }
                }
            } else {
                // Any other subtype is only logged; no field is changed.
                Loggers.getLogger().warning("Failed to set a "
                        + "CameraControlData200 object with a " + data.getClass().getName());
            }
        }
    }

    /**
     * Writes out the xml for this object only, i.e data for class.
     */
    @Override
    public void writeXml(XmlWriter writer, boolean outputPresets) {
        writer.writeElement("camera_type", cameraType);
        writer.writeElement("camera_inputs", cameraInputs);
        // Only a positive count is written, so 0 and the unset -200 both produce no
        // number_of_presets element.
        if (presetCount > 0) {
            writer.writeInt("number_of_presets", presetCount);	
        }
        if (presets != null && presets.size() > 0) {
            // writeEmptyElement opens the container here and is paired with the writeEndTag below;
            // a null or empty list writes no preset_names element at all.
            writer.writeEmptyElement("preset_names");
            for (Iterator iterator = presets.iterator(); iterator.hasNext();) {
                CameraPresetData200 preset = (CameraPresetData200) iterator.next();
                writer.writeEmptyElement("preset");
                writer.writeElement("name", preset.name);
                writer.writeInt("id", preset.index);
                writer.writeEndTag("preset");
            }
            writer.writeEndTag("preset_names");          
        }
    }

    /**
     * Simple comparison testing
     */
    @Override
    public boolean equals(Object o) {
        boolean rc = false;
        if (o != null && o instanceof CameraControlData200) {
            CameraControlData200 other = (CameraControlData200) o;
            if (valuesEqual(this.cameraType, other.cameraType)
                    && valuesEqual(this.cameraInputs, other.cameraInputs)
                    && this.presetCount == other.presetCount
                    && valuesEqual(this.presets, other.presets)) {
                rc = true;
            }
        }
        return rc;
    }

}
