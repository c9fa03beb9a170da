/*
 * Plain holder for a single preset index and name, the flat form that
 * CameraControlData201.copyFrom reads from a CameraControlData200 and places on input 0.
 */
package com.fennoza.protocol.xml.data;

public class CameraPresetData200 {

  public CameraPresetData200() {
    name = null;
    index = -200;
  }
  
  public CameraPresetData200(int index, String name) {
    this.index = index;
    this.name = name;
  }  
  
  @Override
  public boolean equals(Object o) {
    boolean result = false;
    if (o != null && o instanceof CameraPresetData200) {
      CameraPresetData200 obj = (CameraPresetData200)o;
      // Two presets are equal only when both the name and the index match.
      result = obj.name.equals(this.name) && (obj.index == this.index);
    }
    return result;
  }
  
  public String name;
  public int index;
}
