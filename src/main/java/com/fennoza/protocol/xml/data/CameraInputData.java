/*
 * Models one camera input (id, name, type, enabled and PTZ flags, and its presets) and converts it
 * to and from an input XML element. Int fields use -200 and references use null to mean unset, and
 * mergeFrom relies on this to fill only missing values. parseXml collects every value in locals
 * and commits them only once an id attribute has been read, so a rejected element leaves the
 * object untouched. writeXml mirrors that layout and nests the presets only when PTZ is enabled.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CameraInputData {
  
  public CameraInputData() {
  }
  
  public CameraInputData(int id) {
    this.id = id;
  }
  
  /**
   * Booleans are stored as the ints 1 or 0; writeXml compares ptzEnabled against 1.
   */
  public CameraInputData(String name, String type, int id, boolean enabled, boolean ptzEnabled) {
    this.name = name;
    this.type = type;
    this.id = id;
    this.enabled = enabled ? 1 : 0;
    this.ptzEnabled = ptzEnabled ? 1 : 0;
  }
  
  private boolean areEqual(Object object1, Object object2) {
    boolean result = (object1 == null && object2 == null)
        || (object1 != null && object2 != null && object1.equals(object2)) ? true : false;
    return result;
  }
  
  /**
   * Fills each unset field from data and keeps values already set; for example, with id 3 and name
   * null, merging an input named Lobby keeps id 3 and takes the name. data must not be null, and
   * when this object has no presets it adopts data's CameraPresetData object itself, so both
   * inputs then share it.
   */
  public void mergeFrom(CameraInputData data) {
    
    if (this.name == null)        this.name = data.name;
    if (this.type == null)        this.type = data.type;
    if (this.id == -200)          this.id = data.id;      
    if (this.enabled == -200)     this.enabled = data.enabled;
    if (this.ptzEnabled == -200)  this.ptzEnabled = data.ptzEnabled;
    
    // take over the other presets when we have none
    if (this.presets == null) {
      if (this.presets == null) {
        this.presets = data.presets;
      }
      else {
        this.presets.mergeDefaults(data.presets);
      }
    }
    
  }
  
  public void writeXml(XmlWriter writer) {
    
    HashMap attributes = new HashMap();
    // The id is sent as an attribute, while the remaining fields become child elements.
    attributes.put("id", String.valueOf(id));
    writer.writeStartTag("input", attributes, false);
    
    writer.writeElement("name", name);
    writer.writeElement("type", type);
    writer.writeBoolean("enabled", enabled);
    writer.writeBoolean("ptz_enabled", ptzEnabled);
    
    // Presets are written only when ptzEnabled is exactly 1; a value of 0 or -200 omits them even
    // when presets exist.
    if (presets != null && ptzEnabled == 1) {
      presets.writeXml(writer);
    }
    
    writer.writeEndTag("input");
  }
  
  /**
   * Returns true only when an id attribute is present; children are matched by name and unknown
   * ones are ignored, and on commit any missing child overwrites the old value with null or -200.
   */
  public boolean parseXml(Node node) {
    
    boolean result = false;
    CameraPresetData newPresets = null;
    int newId = -200;
    String newName = null;
    String newType = null;
    int newPtzEnabled = -200;
    int newEnabled = -200;
    
    // get the attributes of the input node
    NamedNodeMap attributes = node.getAttributes();
    
    Node nameNode = attributes.getNamedItem("id");
    
    if (nameNode != null) {
      // the attribute must be the id
      if (nameNode.getNodeName().equals("id")) {
        
        // retrieve the id as a new input 
        newId = Command.parseInt(nameNode.getNodeValue());
        
        NodeList nodes = node.getChildNodes();
        
        // loop through the children nodes and initialize them
        for (int i = 0; i < nodes.getLength(); i++) {
          Node n = nodes.item(i);
          
          if (node.getNodeType() == Node.ELEMENT_NODE) {              
            if (n.getNodeName().equals("name")) {
              newName = Command.getNodeText(n);
            }
            else if (n.getNodeName().equals("type")) {
              newType = Command.getNodeText(n);
            }
            else if (n.getNodeName().equals("enabled")) {
              newEnabled = Command.parseBooleanFlag(Command.getNodeText(n));
            }
            else if (n.getNodeName().equals("ptz_enabled")) {
              newPtzEnabled = Command.parseBooleanFlag(Command.getNodeText(n));
            }
            else if (n.getNodeName().equals("presets")) {
              newPresets = new CameraPresetData();
              // A presets element that fails to parse leaves the input with no presets rather than
              // a partial set.
              if (newPresets.parseXml(n) == false) {
                newPresets = null;
              }
            }
          }
        }
      }
    }
    
    // Commit step: if newId is still -200, the object keeps all its previous values and false is
    // returned, so an id attribute that parses to -200 counts as missing.
    if (newId != -200) {
      result = true;
      this.id = newId;
      this.name = newName;
      this.type = newType;
      this.enabled = newEnabled;
      this.ptzEnabled = newPtzEnabled;
      this.presets = newPresets;
    }
    
    return result;
  }
  
  @Override
  public boolean equals(Object o) {
    boolean result = false;
    // instanceof also rejects null; presets are compared through CameraPresetData.equals, which
    // includes maxPresets and the encoder fields.
    if (o instanceof CameraInputData) {
      CameraInputData obj = (CameraInputData)o;
      result = (this.id == obj.id)
          && this.enabled == obj.enabled
          && this.ptzEnabled == obj.ptzEnabled
          && areEqual(this.name, obj.name)
          && areEqual(this.type, obj.type)
          && areEqual(this.presets, obj.presets);
    }
    return result;
  }
  
  @Override
  public String toString() {
    XmlWriter writer = new XmlWriter();
    writeXml(writer);
    return writer.getXml();
  }
  
  /**
   * Unset markers that mergeFrom and parseXml rely on: null for references and -200 for ints.
   */
  public String name = null;
  public String type = null;
  public int id = -200;
  public int enabled = -200;
  public int ptzEnabled = -200;
  public CameraPresetData presets = null;
}
