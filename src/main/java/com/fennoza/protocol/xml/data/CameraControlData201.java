/*
 * Holds camera control settings: the current input's name, a PTZ demo flag and a map of camera
 * inputs keyed by integer id in insertion order. readXml fills these fields from child elements
 * and writeXml emits them back, while copyFrom rebuilds them from either a CameraControlData200 or
 * another CameraControlData201. getInputAt creates inputs and their preset holders on demand, so
 * setMaxPresets, addPreset and setPresetData can target an input id that does not exist yet.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.utils.logging.Loggers;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class CameraControlData201 extends CameraControlData {

  public CameraControlData201() {
    currentInput = null;
    // -200 is the same value copyFrom resets to, and the one it tests presetCount against as "not
    // set".
    ptzDemo = -200;
    inputs = null;
  }
  
  private LinkedHashMap newInputMap() {
    return new LinkedHashMap();
  }
  
  /**
   * Null-safe equality: two nulls count as equal, and one null never equals a non-null value.
   */
  private boolean areEqual(Object object1, Object object2) {
    boolean result = (object1 == null && object2 == null)
        || (object1 != null && object2 != null && object1.equals(object2)) ? true : false;
    return result;
  }
  
  /**
   * Returns null only for a negative id; for any other id the input is created and stored if
   * absent, so setMaxPresets(3, 8) on an empty map creates input 3.
   */
  private CameraInputData getInputAt(int input) {
    CameraInputData result = null;
    
    // if an invalid index is assigned, we cant do anything 
    if (input < 0) {
      return result;
    }
    
    if (inputs == null) {
      inputs = newInputMap();
    }
    
    Integer index = Integer.valueOf(input); 
    
    result = (CameraInputData)inputs.get(index);
    
    if (result == null) {
      result = new CameraInputData(input);
      inputs.put(index, result);
    }
    
    // Guarantees a non-null presets holder, which setPresetData depends on when it merges without
    // checking.
    if (result != null && result.presets == null) {
      result.presets = new CameraPresetData();
    }
    
    return result;
  }
  
  public void setMaxPresets(int input, int maxPresets) {
    CameraInputData data = getInputAt(input);
    if (data != null) {
      if (data.presets == null) {
        data.presets = new CameraPresetData();
      }
      data.presets.setMaxPresets(maxPresets);
    }
  }
  
  /**
   * Wraps the single preset in a new preset set and merges it into the input, creating the input
   * when needed.
   */
  public void addPreset(int input, int idx, String name) {
    
    CameraPresetData data = new CameraPresetData();
    data.putPreset(idx, name);
    
    setPresetData(data, input);
    
  }
  
  @Override
  public void readXml(XmlParser parser, Node node) throws XmlProtocolException {
 
    String name = node.getNodeName();
    if (name.equals("input")) {
      
      // The input is stored only when parseXml reports success, keyed by its parsed id, so a later
      // element with the same id replaces the earlier one; element names not matched here are
      // ignored.
      CameraInputData data = new CameraInputData();
      
      boolean parsed = data.parseXml(node);
      
      if (parsed) {
        if (inputs == null) {
          inputs = newInputMap();
        }
        inputs.put(data.id, data);
      }
    }
    else if (name.equals("current_input")) {
      currentInput = parser.getText(node);
    } 
    else if (name.equals("ptz_demo")) {
      ptzDemo = Command.parseBooleanFlag(parser.getText(node));
    }
  }
  
  @Override
  public void copyFrom(CameraControlData data) {
    if (data != null) {
      
      // by default, clear ourselves out
      currentInput = null;
      ptzDemo = -200;
      inputs = null;
      
      if (data instanceof CameraControlData200) {
        CameraControlData200 input = (CameraControlData200)data;

        if (input.cameraInputs != null) {
          // For example "Front, Rear" becomes Front with id 0, the source camera type and PTZ
          // enabled, and Rear with id 1, type "UNSUPPORTED" and PTZ disabled.
          String[] splits = input.cameraInputs.split(",\\s*");
          if (splits != null && splits.length > 0) {
            for (int i = 0; i < splits.length; i++) {
              String name = splits[i];
              int idx = i;
              addInput(name.trim(), i == 0 ? input.cameraType : "UNSUPPORTED", idx, true, (i == 0));
            }
          }
        }
        
        // The preset limit and every preset below are applied to input 0 only.
        if (input.presetCount != -200) {
          setMaxPresets(0, input.presetCount);
        }
        
        if (input.presets != null ) {
          Iterator iter = input.presets.iterator();
          while (iter.hasNext()) {
            CameraPresetData200 preset = (CameraPresetData200)iter.next();
            addPreset(0, preset.index, preset.name);
          }
        }
      }
      else if (data instanceof CameraControlData201) {
        CameraControlData201 input = (CameraControlData201)data;
        
        this.currentInput = input.currentInput;
        this.ptzDemo = input.ptzDemo;
  
        if (input.inputs != null) {
          // This copy shares the source's entry values until the loop below replaces each one.
          this.inputs = new LinkedHashMap(input.inputs);
          // Each input and its presets are copied, so that changing the copy leaves the source as it is.
          for (Iterator iter = this.inputs.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry)iter.next();
            CameraInputData copy = new CameraInputData();
            copy.mergeFrom((CameraInputData)entry.getValue());
            if (copy.presets != null)
              copy.presets = new CameraPresetData(copy.presets);
            entry.setValue(copy);
          }
        }      
      }
      else {
        Loggers.getLogger().warning("Failed to set a CameraControlData201 object with a " + data.getClass().getName());
      }
      
    }
    
  }
  
  /**
   * A null preset set or a negative input id is ignored without creating anything.
   */
  public void setPresetData(CameraPresetData data, int input) {
    if (data != null && input >= 0) {
      CameraInputData inputData = getInputAt(input);
      if (inputData != null) {
        inputData.presets.mergeFrom(data);
      }
    }
  }
  
  @Override
  public void writeXml(XmlWriter writer, boolean all) {
    
    writer.writeElement("current_input", currentInput);
    writer.writeBoolean("ptz_demo", ptzDemo);
    
    if (inputs != null) {
      Iterator inputIter = inputs.keySet().iterator();
      while (inputIter.hasNext()) {
        // The boxed key is unwrapped here and boxed again by get on the next line.
        int key = ((Integer)inputIter.next()).intValue();
        CameraInputData data = (CameraInputData)inputs.get(key);
        // Unless all is set, inputs without a name are left out of the output.
        if ((all || data.name != null) && data != null) {
          data.writeXml(writer);
        }
      }
    }
    
  }
  
  /**
   * Reusing an existing id replaces that input but keeps its place in the LinkedHashMap order.
   */
  public void addInput(String name, String type, int id, boolean enabled, boolean ptzEnabled) {
    if (inputs == null) {
      inputs = newInputMap();
    }
    inputs.put(id, new CameraInputData(name, type, id, enabled, ptzEnabled));
  }
  
  @Override
  public boolean equals(Object o) {
    boolean result = false;
    if (o != null && o instanceof CameraControlData201) {
      CameraControlData201 obj = (CameraControlData201)o;
      result = (ptzDemo == obj.ptzDemo) 
          && areEqual(currentInput, obj.currentInput)
          && areEqual(inputs, obj.inputs);
    }
    return result;
  }
  
  @Override
  public String toString() {
    XmlWriter writer = new XmlWriter();
    // Passing true includes unnamed inputs, so the text shows the full state.
    writeXml(writer, true);
    return writer.getXml();
  }
  
  public String currentInput;
  public int ptzDemo;
  public LinkedHashMap inputs;
}
