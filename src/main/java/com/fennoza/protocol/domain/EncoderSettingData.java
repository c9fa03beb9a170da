/*
 * Stores encoder settings as a map from a simple class name to a list of XML strings, and reads
 * and writes them as an encoder_settings element with an encoder_id attribute. parseXml keys each
 * child element's text by its element name, while addData serializes a Data object under its
 * class's simple name. loadData reverses addData: it resolves the name in one of two packages,
 * instantiates that class and parses the first stored string into it.
 */
package com.fennoza.protocol.domain;

import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.data.Data;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EncoderSettingData implements Data {	
	/**
	 * Prefixes are tried in this order when turning a stored key back into a class, so a class
	 * outside both packages can be stored but never loaded.
	 */
	private static final String classPackages[] = {"com.fennoza.protocol.domain.", "com.fennoza.protocol.xml.data."};

	private int encoderId;
	
	private Map settings;
	
	public EncoderSettingData() {
		reset();
	}
	
	public EncoderSettingData(EncoderSettingData src) {
		encoderId = src.getEncoderId();
		// Only the key-to-list mappings are copied, and each list is the same object as in src, so
		// appending to an existing key shows in both instances.
		settings = new Hashtable(src.getSettings());
	}
	
	private Data createData(String className, String valueXml){
		try{
			Class<?> cls = findClass(className);
			
			if(cls == null) {
				return null;
			}
			
			// The class needs an accessible no-arg constructor, and any reflection failure falls
			// to the outer catch, which yields null.
			Data data = cls.asSubclass(Data.class).newInstance();

			try{
				XmlParser parser = new XmlParser() ;

				Node valueNode = parser.parseFragment(valueXml);
				// If parsing throws, the instance is still returned in its freshly constructed
				// state.
				data.parseXml(valueNode);

			} catch(Exception e){  }

			return data;
		} catch(Exception e){
			return null;
		}
	}
	
	private Class<?> loadClass(String className, String packagePrefix){
		Class<?> cls = null;
		
		try{
			cls = Class.forName(packagePrefix+className);
		} catch(ClassNotFoundException e){}
		
		return cls;
	}

	private boolean hasClass(String className) {
		Class<?> cls = findClass(className);
				
		return cls != null;
	}
	
	// Looks the class up in each known package, in order
	private Class<?> findClass(String className) {
		Class<?> cls = null;
		
		for(int i = 0; (i < classPackages.length) && (cls == null); i++) {
			cls = loadClass(className, classPackages[i]);
		}
		
		return cls;
	}
	
	public List getValues(String className){
		return (List)settings.get(className);
	}
	
	public void reset(){
		encoderId = -200;
		settings = new Hashtable();
	}
	
	public void addData(Data data) {
		if(data != null){
			// The key is the simple name, so a Foo instance is stored under "Foo", which findClass
			// can map back to the class.
			String className = data.getClass().getSimpleName();
			String classXml = serializeData(data);
				
			addValue(className, classXml);
		}
	}
	
	@Override
	public void writeXml(XmlWriter out){
		Map attrs = new HashMap();
		attrs.put("encoder_id", Integer.toString(encoderId));
		
		out.writeStartTag("encoder_settings", attrs, false);
		
		writeValues(out);
		
		out.writeEndTag("encoder_settings");
	}
	
	public void addValue(String key, String val) {
		// A repeated key appends rather than replaces, so getFirstValue returns the earliest
		// value.
		List values = (List)settings.get(key);
		
		if(values == null){
			values = new ArrayList();
			
			settings.put(key, values);
		}
			
		values.add(val);
	}
	
	@Override
	public boolean parseXml(Node node){
		boolean parsed = false;
		
		if(node.getNodeName().equalsIgnoreCase("encoder_settings")){
			// Earlier values are cleared only once the element name matches; a mismatch returns
			// false and leaves the state untouched.
			reset();
			
			NamedNodeMap attrs = node.getAttributes();
			Node attr;
		
			attr = attrs.getNamedItem("encoder_id");
			this.encoderId = Command.getNodeInt(attr);
		
			NodeList childNodes = node.getChildNodes();
			Node subnode;
			
			for(int idx = 0;(childNodes != null) && (idx < childNodes.getLength()); idx++){
				subnode = childNodes.item(idx);
				
				// Text and other non-element children are skipped, and each element adds one
				// value, so two Foo children give the key Foo a list of two.
				if(subnode.getNodeType() == Node.ELEMENT_NODE){
					String className = subnode.getNodeName();
					String val = Command.getNodeText(subnode);
					
					addValue(className, val);
				}
			}
			
			parsed = true;
		}
		
		return parsed;
	}

	public int getEncoderId() {
		return encoderId;
	}

	public String serializeData(Data data) {
		XmlWriter writer = new XmlWriter();
		data.writeXml(writer);
		
		return writer.getXml();
	}
	
	public String getFirstValue(String className) {
		List values = getValues(className);
		if(values != null && values.size() != 0){
			return (String) values.get(0);
		} else {
			return null;
		}
	}
	
	public void writeValues(XmlWriter out) {
		// Keys come out in Hashtable iteration order, not insertion order, while the values under
		// one key keep their order.
		Object keys[] = settings.keySet().toArray();
		
		for(int i = 0; i < keys.length; i++){
			String key = (String)keys[i];

			List l = (List)settings.get(key);
				
			for(int j = 0; j < l.size(); j++){
				String value = (String)l.get(j);
				out.writeCDataElement(key, value);
			}
		}
	}

	public Data loadData(String className){
		Data data = null;
		
		if(hasClass(className)){
			String valueXml = getFirstValue(className);
		
			if(valueXml != null){  	 	
		    	data = createData(className, valueXml);
	    	}
		}
		
		return data;
	}
	
	public Map getSettings() {
		return settings;
	}
	
	@Override
	public Object clone() {
		return this.copy();
	}
	
	public EncoderSettingData copy() {
		return new EncoderSettingData(this);
	}
}
