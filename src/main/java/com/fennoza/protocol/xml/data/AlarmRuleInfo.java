/*
 * Holds one alarm rule (its id, description, priority, time window, ordering flag, system events
 * and alarm actions) and converts it to and from XML. readXml fills the fields from a rule node's
 * children, handing each system_event child to SystemEvent.parseElement and each alarm_action
 * child to AlarmAction.readXml. writeXml emits the matching alarm_rule element and wraps each
 * nested object in its own container tag, because those objects write only their inner fields.
 * equals compares the scalar settings and the system events in order.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.commands.SystemEvent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class implementing the definition of a single alarm rule.
 *
 */
public class AlarmRuleInfo {
    /**
     * Holds SystemEvent objects in document order; readXml appends to it and never clears it.
     */
    private List systemEvents = new LinkedList();
    private List alarmActions = new LinkedList();
    private boolean eventsOrdered = false;
    /**
     * -200 marks each numeric field as not yet read.
     */
    private int timeWindow = -200;
    private int priority = -200;
    private int id = -200;
    private String description = null;

    /**
     * Constructor.
     */
    public AlarmRuleInfo() {
    }

    /**
     * Writes an alarm rule to the stream as xml
     */
    public void writeXml(XmlWriter writer) {
        // writeEmptyElement serves here as the opening tag; it stays paired with the writeEndTag
        // at the end of the method.
        writer.writeEmptyElement("alarm_rule");
        writer.writeInt("id", id);
        writer.writeElement("desc", description);
        writer.writeInt("priority", priority);
        writer.writeInt("time_window", timeWindow);
        // The flag goes out as 1 or 0; readXml treats only 1 as true, so any other number read
        // back becomes false.
        writer.writeInt("events_ordered", eventsOrdered ? 1 : 0);
        if (systemEvents != null) {
            for (Iterator iter = systemEvents.iterator(); iter.hasNext();) {
                SystemEvent sevt = (SystemEvent) iter.next();
                writer.writeEmptyElement("system_event");
                // SystemEvent and AlarmAction write only their fields, so the system_event and
                // alarm_action wrapper tags are added around each call here.
                sevt.writeRequestFields(writer);
                writer.writeEndTag("system_event");
            }
        }
        if (alarmActions != null) {
            for (Iterator iter = alarmActions.iterator(); iter.hasNext();) {
                AlarmAction act = (AlarmAction) iter.next();
                writer.writeEmptyElement("alarm_action");
                act.writeXml(writer);
                writer.writeEndTag("alarm_action");
            }
        }
        writer.writeEndTag("alarm_rule");
    }

    /**
     * Reads the data for this object from the rule node passed in.
     */
    public boolean readXml(Node node) {
        NodeList children = node.getChildNodes();
        for (int i = 0; children != null && i < children.getLength(); i++) {
            Node aNode = children.item(i);

            if (aNode.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = aNode.getNodeName();
                // Tag names match case-insensitively, so "ID" or "Desc" are accepted; non-element
                // children and unknown names are skipped.
                if (nodeName.equalsIgnoreCase("id")) {
                    this.id = Command.getNodeInt(aNode);
                } else if (nodeName.equalsIgnoreCase("desc")) {
                    this.description = Command.getNodeText(aNode);
                } else if (nodeName.equalsIgnoreCase("priority")) {
                    this.priority = Command.getNodeInt(aNode);
                } else if (nodeName.equalsIgnoreCase("time_window")) {
                    this.timeWindow = Command.getNodeInt(aNode);
                } else if (nodeName.equalsIgnoreCase("events_ordered")) {
                    this.eventsOrdered = Command.getNodeInt(aNode) == 1;
                } else if (nodeName.equalsIgnoreCase("system_event")) {
                    // Each system_event or alarm_action element is appended, so calling readXml
                    // twice on one object accumulates entries from both nodes.
                    SystemEvent sevt = new SystemEvent();
                    sevt.parseElement(aNode);
                    this.systemEvents.add(sevt);
                } else if (nodeName.equalsIgnoreCase("alarm_action")) {
                    AlarmAction act = new AlarmAction();
                    act.readXml(aNode);
                    this.alarmActions.add(act);
                }
            }
        }
        // Always reports success; children that fail to parse do not change the result.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        boolean rc = false;
        if (o == null) {
            rc = false;
        } else if (!(o instanceof AlarmRuleInfo)) {
            rc = false;
        } else {
            AlarmRuleInfo other = (AlarmRuleInfo) o;
            // Description and alarm actions take no part in the comparison, so two rules differing
            // only there are equal.
            if (this.id == other.id
                    && this.eventsOrdered == other.eventsOrdered
                    && this.timeWindow == other.timeWindow
                    && this.priority == other.priority) {
                // Equal sizes keep iterOther.next from running past the end. Events are compared
                // pairwise in order, so the same events in a different order make the rules
                // unequal.
                if (this.systemEvents.size() == other.systemEvents.size()) {
                    rc = true;
                    Iterator iterThis = this.systemEvents.iterator();
                    Iterator iterOther = other.systemEvents.iterator();
                    while (iterThis.hasNext()) {
                        if (((SystemEvent) iterThis.next()).equals(iterOther.next())) {
                            // Both the same, look for next
                        } else {
                            rc = false;
                            break;
                        }
                    }
                }
            }
        }
        return rc;
    }

}
