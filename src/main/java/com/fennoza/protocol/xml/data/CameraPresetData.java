/*
 * Holds the presets of one camera input, an ordered map from preset index to name, together with
 * an encoder id and name, an input number and a maximum preset count. Two merges exist: mergeFrom
 * lets every set value in the other object overwrite this one, while mergeDefaults only fills what
 * this object lacks and adds presets at indices not yet used. parseXml reads a presets element
 * into the current state without clearing it first, and writeXml emits the same element layout.
 * Throughout, -200 marks an unset int.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.utils.logging.Loggers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CameraPresetData {

  public CameraPresetData()
  {
    encoderId = -200;       
    encoderName = null;
    input = -200;             
    maxPresets = -200;        
    presets = new LinkedHashMap();  
  }
  
  /**
   * Copies the scalars and builds a new map with the same entries, so later additions to the copy
   * leave the source's map unchanged; preset must not be null.
   */
  public CameraPresetData(CameraPresetData preset)
  {
    encoderId = preset.getEncoderId();       
    encoderName = preset.getEncoderName();
    input = preset.getInput();             
    maxPresets = preset.getMaxPresets();        
    presets = new LinkedHashMap(preset.getPresets());  
  }

  public int getEncoderId() {
    return encoderId;
  }

  public void setInput(int input) {
    this.input = input;
  }

  /**
   * A repeated idx replaces the earlier name but keeps that index's original position in iteration
   * order, as LinkedHashMap does.
   */
  public void putPreset(int idx, String name) {
    if (presets == null) {
      presets = new LinkedHashMap();
    }
    presets.put(idx, name);
  }
  
  /**
   * Overwrites each field that is set in data, and data must not be null. A different maxPresets
   * first clears all stored presets. For example, this object holds {1: A, 2: B} with max 8 and
   * data has max 16 and {1: C}; the result is max 16 with only {1: C}. If data's max is the same
   * or -200, existing entries stay and data's entries overwrite them by index.
   */
  public void mergeFrom(CameraPresetData data)
  {
    if (data.getEncoderId() != -200)             encoderId = data.getEncoderId();
    if (data.getEncoderName() != null)        encoderName = data.getEncoderName();
    if (data.getInput() != -200)                   input = data.getInput();
    if (data.getMaxPresets() != -200)              {
      if (data.getMaxPresets() != maxPresets)
        presets.clear();
      
      maxPresets = data.getMaxPresets();
    }
    
    if (data.getPresets() != null)              presets.putAll(data.getPresets());
  }
  
  /**
   * Writes the encoder, input and max_presets children, then one name element per preset with its
   * index as the idx attribute, in map insertion order.
   */
  public void writeXml(XmlWriter writer) {
    writer.writeEmptyElement("presets");
    writer.writeInt("encoderId", encoderId); 
    writer.writeElement("encoder_name", encoderName);
    writer.writeInt("input", input);      
    writer.writeInt("max_presets", maxPresets);
    
    Iterator iter = presets.keySet().iterator();      
    while(iter.hasNext()) {
      Integer idx = (Integer)iter.next();
      String value = (String)presets.get(idx);
      Map attributes = new HashMap();
      attributes.put("idx", Integer.toString(idx));
      writer.writeElementWithAttributes("name", value, attributes);
    }
    writer.writeEndTag("presets");
  }
  
  public void setEncoderName(String encoderName) {
    this.encoderName = encoderName;
  }

  /**
   * Matches child names case-insensitively and adds parsed presets to the existing map, so parsing
   * twice accumulates entries. A name element needs an idx attribute; a negative idx or missing
   * text is logged and skipped. The result is always true.
   */
  public boolean parseXml(Node node) {
    int idx;
    String value;
    
    // retrieve the children            
    NodeList nodes = node.getChildNodes();            
    if (nodes != null) {
      for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
        
        Node presetsNode = nodes.item(i);
        
        String nodeName = presetsNode.getNodeName();
        
        if (nodeName.equalsIgnoreCase("name")) {
          Node attribute = presetsNode.getAttributes().getNamedItem("idx");
          
          if ((attribute != null) && attribute.getNodeName().equals("idx")) {
            idx = Command.parseInt(attribute.getNodeValue());
            value = Command.getNodeText(presetsNode);
            if (idx >= 0 && value != null) {
              putPreset(idx, value);
            }
            else {
              int valueCount = (attribute.getChildNodes() != null) ? attribute.getChildNodes().getLength() : 0;
              Loggers.getLogger().warning("Failed to parse Camera Preset, idx = " + idx + " (node = " 
                  + Command.getNodeText(attribute) + ", " + attribute + ", " + attribute.getLocalName() 
                  + ", " + attribute.getNodeType() + ", " + attribute.getNodeValue() + ", " + valueCount);
            }
          }
        }
        else if (nodeName.equalsIgnoreCase("max_presets")) {
          maxPresets = Command.parseInt(Command.getNodeText(presetsNode));
        }
        else if (nodeName.equalsIgnoreCase("input")) {
          this.input = Command.getNodeInt(presetsNode);
        }
        else if (nodeName.equalsIgnoreCase("encoderId")) {
          this.encoderId = Command.getNodeInt(presetsNode);
        }
        else if (nodeName.equalsIgnoreCase("encoder_name")) {
          this.encoderName = Command.getNodeText(presetsNode);
        }
      }
    }  
    
    return true;
  }
  
  public String getEncoderName() {
    return encoderName;
  }
  
  public void setMaxPresets(int maxPresets) {
    this.maxPresets = maxPresets;
  }

  /**
   * Fills only unset fields and adds only presets whose index is absent; for example, {1: A}
   * merged with {1: X, 2: B} gives {1: A, 2: B}. data must not be null.
   */
  public void mergeDefaults(CameraPresetData data)
  {  
    if (encoderId == -200)             encoderId = data.getEncoderId();
    if (encoderName == null)        encoderName = data.getEncoderName();
    if (input == -200)                   input = data.getInput();
    if (maxPresets == -200)              maxPresets = data.getMaxPresets();
    
    if (data.getPresets() == null)
      return;

    Set<Integer> newSet = data.getPresets().keySet();
      
    Iterator iter = newSet.iterator();      
    while(iter.hasNext()) {
      Integer idx = (Integer)iter.next();
      String value = (String)data.getPresets().get(idx);            
      if (presets.containsKey(idx) == false)
      presets.put(idx, value);
    }
  }
  
  public int getInput() {
    return input;
  }
  
  public int getMaxPresets() {
    return maxPresets;
  }

  public Map getPresets() {
    return presets;
  }
  
  @Override
  public boolean equals(Object o) {
    boolean result = false;
    if (o != null && o instanceof CameraPresetData) {
      CameraPresetData obj = (CameraPresetData)o;
      // Map equality ignores order, so the presets match when every index maps to the same name.
      result = (this.encoderId == obj.getEncoderId())
          && Objects.equals(this.encoderName, obj.getEncoderName())
          && (this.input == obj.getInput())
          && (this.maxPresets == obj.getMaxPresets())
          && this.presets.equals(obj.getPresets());      
    }    
    return result;
  }
  
  @Override
  public String toString() {
    return "[encoder: " + this.encoderName + "(" + this.encoderId + ") input: " + this.input + " presets = " + this.presets + "]";
  }
  
  private int encoderId;       
  private String encoderName;
  private int input;             
  private int maxPresets;        
  /**
   * Integer index keys to String names; the LinkedHashMap from the constructors keeps insertion
   * order for writeXml.
   */
  private Map presets;        
}
