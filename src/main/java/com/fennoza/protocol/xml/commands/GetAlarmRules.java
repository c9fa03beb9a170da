/*
 * Both request and reply carry a list of alarm_rule elements held as AlarmRuleInfo objects in one
 * shared list. parseRequest and parseEvent collect each element child named alarm_rule whose
 * readXml succeeds. writeRequestFields writes every rule back through writeXml. Neither parse
 * method empties the list first, so parsing twice appends the second set after the first.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.data.AlarmRuleInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Retrieve alarm rules; request and reply both carry a list of alarm rules.
 */
public class GetAlarmRules extends Command
{
  /**
   * Created once with the object and holds AlarmRuleInfo entries in the order they were parsed.
   */
  private List alarmRules = new ArrayList();

  @Override
  public String getName()
  {
    return "get_alarm_rules";
  }

  @Override
  public void parseRequest(XmlParser p)
  {
    NodeList items = p.getChildNodes(p.getCurrentNode());
    for (int i = 0; i < items.getLength(); i++) {
      Node child = items.item(i);
      // The node-type check skips whitespace text between alarm_rule elements.
      if (child.getNodeType() == Node.ELEMENT_NODE &&
        child.getNodeName().equals("alarm_rule")) {
          AlarmRuleInfo dataFilter = new AlarmRuleInfo();
          // A rule whose readXml returns false is dropped without any message.
          if (dataFilter.readXml(child)) {
            alarmRules.add(dataFilter);
          }
        }
    }
  }

  @Override
  protected boolean writeRequestFields(XmlWriter out)
  {
    if (alarmRules != null) {
      Iterator iter = alarmRules.iterator();
      while (iter.hasNext()) {
        AlarmRuleInfo rule = (AlarmRuleInfo) iter.next();
        rule.writeXml(out);
      }
    }
    return true;
  }

  @Override
  public void parseEvent(XmlParser p)
  {
    // Reads from the reply node instead of the current node, but applies the same rules and
    // appends to the same list as parseRequest.
    NodeList items = p.getChildNodes(p.getReplyNode());
    for (int i = 0; i < items.getLength(); i++) {
      Node child = items.item(i);
      if (child.getNodeType() == Node.ELEMENT_NODE &&
        child.getNodeName().equals("alarm_rule")) {
          AlarmRuleInfo dataFilter = new AlarmRuleInfo();
          if (dataFilter.readXml(child))
            alarmRules.add(dataFilter);
        }
    }

  }

  @Override
  protected boolean writeResponseFields(XmlWriter out)
  {
    return true;
  }

}
