/*
 * Describes the full configuration of one camera profile: input id, name, flags, serial link
 * settings, analog picture settings, DVR input and presets. It is exchanged as a camera_profile
 * element through the Data interface. parseXml overwrites only the fields whose child elements are
 * present, so it can be applied on top of existing values, while writeXml emits every field. copy
 * and clone produce a separate object whose presets are duplicated through CameraPresetData's copy
 * constructor, and -200 and null mark unset values.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CameraProfileData implements Data {

  public CameraProfileData() {
  }
  
  /**
   * Strings are immutable, so sharing them between the two objects is harmless; presets get a new
   * map so the copy can gain presets without touching this one. This requires presets to be
   * non-null.
   */
  public CameraProfileData copy()
  {
    CameraProfileData data = new CameraProfileData();
    
    data.id = this.id;
    data.name = this.name;
    data.enabled = this.enabled;
    data.ptzEnabled = this.ptzEnabled;
    data.terminated = this.terminated;
    data.type = this.type;
    data.baudRate = this.baudRate;
    data.serialPort = this.serialPort;
    data.address = this.address;
    data.analogFormat = this.analogFormat;
    data.hue = this.hue;
    data.colour = this.colour;
    data.brightness = this.brightness;
    data.contrast = this.contrast;
    data.dvrInput = this.dvrInput;
    
    data.presets = new CameraPresetData(this.presets);
    
    return data;
  }

  @Override
  public void writeXml(XmlWriter writer)
  {
    // new hashmap for attributes
    HashMap attributes = new HashMap();
    // The id is written both as the id attribute and as the input element, but parseXml reads it
    // back only from input.
    attributes.put ("id", Integer.toString(this.id));
    
    // write the start tag
    writer.writeStartTag("camera_profile", attributes, false);
    writer.writeInt("input", this.id);
    writer.writeElement("name", this.name);
    writer.writeBoolean("enabled", this.enabled);
    writer.writeBoolean("ptz_enabled", this.ptzEnabled);
    writer.writeBoolean("terminated", this.terminated);
    writer.writeElement("type", this.type);
    writer.writeInt("baud_rate", this.baudRate);
    
    writer.writeElement("serial_port", this.serialPort);
    writer.writeInt("address", this.address);
    writer.writeElement("analog_format", this.analogFormat);
    writer.writeInt("hue", this.hue);
    writer.writeInt("colour", this.colour);
    writer.writeInt("brightness", this.brightness);
    writer.writeInt("contrast", this.contrast);
    writer.writeInt("dvr_input", this.dvrInput);
    
    // presets
    if (this.presets != null) {
      this.presets.writeXml(writer);
    }
    
    // we are done, write the end tag!
    writer.writeEndTag("camera_profile");
  }

  /**
   * Null-safe equality used by equals for the string and presets fields.
   */
  public boolean areEqual(Object object1, Object object2) {
    boolean result = (object1 == null && object2 == null)
        || (object1 != null && object2 != null && object1.equals(object2)) ? true : false;
    return result;
  }
  
  /**
   * Matches child names case-insensitively, ignores unlisted elements and non-element nodes, and
   * always returns true.
   */
  @Override
  public boolean parseXml (Node node)
  {            
    NodeList nodes = node.getChildNodes();
    
    // loop through the children nodes and initialize them
    for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
      Node n = nodes.item(i);
      
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        
        String nodeName = n.getNodeName();
        
        if (nodeName.equalsIgnoreCase("input")) {
          // The input element must come before presets for the presets to receive this profile's
          // id, because setInput uses id as it stands at that moment; if presets comes first, the
          // presets keep their earlier input unless their own input child sets it.
          this.id = Command.getNodeInt(n);
        }
        else if (nodeName.equalsIgnoreCase("name")) {
          this.name = Command.getNodeText(n);
        }
        else if (nodeName.equalsIgnoreCase("enabled")) {
          this.enabled = Command.parseBooleanFlag(Command.getNodeText(n));
        }
        else if (nodeName.equalsIgnoreCase("ptz_enabled")) {
          this.ptzEnabled = Command.parseBooleanFlag(Command.getNodeText(n));
        }
        else if (nodeName.equalsIgnoreCase("terminated")) {
          this.terminated = Command.parseBooleanFlag(Command.getNodeText(n));
        }
        else if (nodeName.equalsIgnoreCase("type")) {
          this.type = Command.getNodeText(n);
        }
        else if (nodeName.equalsIgnoreCase("baud_rate")) {
          this.baudRate = Command.getNodeInt(n);
        }      
        else if (nodeName.equalsIgnoreCase("serial_port")) {
          this.serialPort = Command.getNodeText(n);
        } 
        else if (nodeName.equalsIgnoreCase("address")) {
          this.address = Command.getNodeInt(n);
        }
        else if (nodeName.equalsIgnoreCase("analog_format")) {
          this.analogFormat = Command.getNodeText(n);
        }
        else if (nodeName.equalsIgnoreCase("hue")) {
          this.hue = Command.getNodeInt(n);
        }
        else if (nodeName.equalsIgnoreCase("colour")) {
          this.colour = Command.getNodeInt(n);
        }
        else if (nodeName.equalsIgnoreCase("brightness")) {
          this.brightness = Command.getNodeInt(n);
        } 
        else if (nodeName.equalsIgnoreCase("contrast")) {
          this.contrast = Command.getNodeInt(n);
        }     
        else if (nodeName.equalsIgnoreCase("dvr_input")) {
          this.dvrInput = Command.getNodeInt(n);
        }          
        else if (nodeName.equalsIgnoreCase("presets")) {
          // Presets parse into the existing object, so their entries accumulate with whatever it
          // already holds.
          if (this.presets == null) {
            this.presets = new CameraPresetData();
          }
          this.presets.setInput(this.id);
          this.presets.parseXml(n);
        } 
      }
    }
   
    return true;
  }
  
  @Override
  public Object clone() {
    return this.copy();
  }

  @Override
  public boolean equals(Object o) {
    boolean result = false;
    if (o != null && o instanceof CameraProfileData) {
      CameraProfileData obj = (CameraProfileData)o;
      // Compares every field; strings and presets go through the null-safe areEqual, and ints are
      // compared directly, including the -200 markers.
      result = (this.id == obj.id)
          && (areEqual(this.name, obj.name)) 
          && (this.enabled == obj.enabled)
          && (this.ptzEnabled == obj.ptzEnabled)
          && (this.terminated == obj.terminated)
          && (areEqual(this.type, obj.type))
          && (this.baudRate == obj.baudRate)
          && (areEqual(this.serialPort, obj.serialPort))
          && (this.address == obj.address)
          && (areEqual(this.analogFormat, obj.analogFormat))
          && (this.hue == obj.hue)
          && (this.colour == obj.colour)
          && (this.brightness == obj.brightness)
          && (this.contrast == obj.contrast)
          && (this.dvrInput == obj.dvrInput)
          && (areEqual(this.presets, obj.presets));
    }
    return result;
  }
  
  @Override
  public String toString() {
    return "CameraProfileData: id " + id + ", name " + name + ", type " + type + ", baud " + baudRate + ", serial " + serialPort + ", address " + address + ", presets " + presets;
  }
  
  // ------------------------------------------------------------------------
  // Members
  // ------------------------------------------------------------------------
  
  public int id = -200;
  public String name = null;
  public int enabled = -200;
  public int ptzEnabled = -200;
  public int terminated = -200;
  public String type = null;
  public int baudRate = -200;
  public String serialPort = null;
  public int address = -200;
  public String analogFormat = null;
  public int hue = -200;
  public int colour = -200;
  public int brightness = -200;
  public int contrast = -200;
  public int dvrInput = -200;
  
  /**
   * Starts non-null, so parseXml and copy can use it without creating one.
   */
  public CameraPresetData presets = new CameraPresetData();
}
