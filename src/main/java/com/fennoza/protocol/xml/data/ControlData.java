package com.fennoza.protocol.xml.data;

import java.util.Objects;

public class ControlData {
  
  public String labelA = "";
  public String labelB = "";
  public String valueC = "";
  public String valueD = "";
  public String valueE = "";
  public String valueF = "";
  public int rangeMin = -200;
  public int rangeMax = -200;
  public String textI = "";
  public String textJ = "";
  public String textK = "";
  public boolean flagL = false;
  public boolean flagM = false;
  public boolean flagN = false;
  public boolean flagO = false;
  public boolean flagP = false;
  
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ControlData)) { return false; }
    ControlData want = (ControlData) o;
    return labelA.equalsIgnoreCase(want.labelA)
         &&labelB.equalsIgnoreCase(want.labelB)
         &&valueC.equalsIgnoreCase(want.valueC)
         &&valueD.equalsIgnoreCase(want.valueD)
         &&valueE.equalsIgnoreCase(want.valueE)
         &&valueF.equalsIgnoreCase(want.valueF)
         && rangeMin == want.rangeMin
         && rangeMax == want.rangeMax
         && Objects.equals(textI, want.textI)
         && Objects.equals(textJ, want.textJ)
         && Objects.equals(textK, want.textK)
         && flagL == want.flagL
         && flagM == want.flagM
         && flagN == want.flagN
         && flagO == want.flagO
         && flagP == want.flagP;
  }

}
