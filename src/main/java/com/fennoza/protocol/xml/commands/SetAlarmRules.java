/*
 * Holds the alarm rules of a set_alarm_rules request. parseRequest builds an AlarmRuleInfo from
 * each alarm_rule child element and keeps it only if its readXml succeeds. writeRequestFields then
 * has each stored rule write itself in list order. Events and responses add no fields.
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
 * A command that sets alarm rules.
 */
public class SetAlarmRules extends Command
{
    /**
     * Raw list of AlarmRuleInfo objects. parseRequest appends without clearing, so two parses on
     * one instance leave the rules from both.
     */
    private List alarmRules;

    /**
     * Constructor
     */
    public SetAlarmRules()
    {
        alarmRules = new ArrayList();
    }

    //---------------------------------------------------------------------------------------------

    public String getName()
    {
        return "set_alarm_rules";
    }

    //---------------------------------------------------------------------------------------------

    public void parseRequest(XmlParser xml_parser)
    {
        Node node = xml_parser.getCurrentNode();
        NodeList children = xml_parser.getChildNodes(node);
        for(int i = 0; i < children.getLength(); i++)
        {
            node = children.item(i);
            // Text and other non-element children are skipped, and element names other than
            // alarm_rule are ignored.
            if(node.getNodeType() == Node.ELEMENT_NODE)
            {
                String childName = node.getNodeName();
                if(childName.equals("alarm_rule"))
                {
                    AlarmRuleInfo alarmRule = new AlarmRuleInfo();
                    // A rule whose readXml returns false is dropped without notice, so the list
                    // holds only rules that parsed.
                    if(alarmRule.readXml(node))
                        alarmRules.add(alarmRule);
                }
            }
        }
    }

    public void parseEvent(XmlParser xml_parser)
    {
    }

    //---------------------------------------------------------------------------------------------

    protected boolean writeRequestFields(XmlWriter xml_writer)
    {
        // Write each alarm rule.
        if(alarmRules != null)
        {
            Iterator alarmIterator = alarmRules.iterator();
            while(alarmIterator.hasNext())
            {
                AlarmRuleInfo alarmRule = (AlarmRuleInfo) alarmIterator.next();
                alarmRule.writeXml(xml_writer);
            }
        }

        // Returns true even with no rules, so an empty list still gives a request with no
        // alarm_rule elements.
        return true;
    }

    protected boolean writeResponseFields(XmlWriter xml_writer)
    {
        return true;
    }
}
