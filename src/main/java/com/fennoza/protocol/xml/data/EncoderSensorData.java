/*
 * Wraps a list of SensorData and writes them inside a sensors element. parseXml expects to be
 * given the parent of that element, as EncoderData does with its EncoderSensorData wrapper, and
 * collects each sensor child of the sensors element.
 */
package com.fennoza.protocol.xml.data;

import com.fennoza.protocol.xml.XmlWriter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EncoderSensorData implements Data, Serializable {
	public LinkedList sensors;

	public EncoderSensorData() {
		sensors = new LinkedList();
	}

	/**
	 * Each sensor is copied through SensorData.copy, so the new list holds separate objects.
	 */
	public com.fennoza.protocol.xml.data.Data copy() {
		EncoderSensorData esd = new EncoderSensorData();
		if (sensors != null) {
			esd.sensors = new LinkedList();
			for (Iterator iter = sensors.iterator(); iter.hasNext();) {
				SensorData sd = (SensorData) ((SensorData) iter.next()).copy();
				esd.sensors.add(sd);
			}
		}
		return esd;
	}

	@Override
	public void writeXml(XmlWriter xml) {
		xml.writeEmptyElement("sensors");

		for (Iterator iter = sensors.iterator(); iter.hasNext();) {
			SensorData element = (SensorData) iter.next();
			element.writeXml(xml);
		}

		xml.writeEndTag("sensors");
	}

	@Override
	public boolean parseXml(Node sensorDataNode) {
		NodeList sensorNodeList, elementNodes;
		Node currentNode, node;
		SensorData sensor;

		// The list is replaced on every parse. Sensor elements whose parse fails, such as those
		// without an id, are dropped, and the method still returns true.
		sensors = new LinkedList();

		sensorNodeList = sensorDataNode.getChildNodes();

		for (int i = 0; i < sensorNodeList.getLength(); i++) {

			node = sensorNodeList.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equalsIgnoreCase("sensors")) {
					elementNodes = node.getChildNodes();
					for (int j = 0; j < elementNodes.getLength(); j++) {
						currentNode = elementNodes.item(j);
						if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
							if (currentNode.getNodeName().equalsIgnoreCase("sensor")) {
								sensor = new SensorData();
								if (sensor.parseXml(currentNode))
									sensors.add(sensor);
							}

						}
					}
				}
			}

		}
		return true;
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public String toString() {
		return sensors.toString();
	}
}
