/*
 * Runs a paged query for encoder statuses. On top of the page fields handled by PagedQuery, it
 * carries an encoder, a filter, an include-all flag, an optional date range, an optional params
 * event and a list of status events. writeBody and readBody map these fields to child elements of
 * matching names, and a zero date marks that end of the range as unset.
 */
package com.fennoza.protocol.domain;

import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.data.EncoderEventData;
import com.fennoza.protocol.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EncoderStatusQuery extends PagedQuery {
	private long startDate;
	private long endDate;
	
	private String encoder;
	private String filter;
	private boolean includeAll;
	
	private EncoderEventData params;
	
	protected List statuses;
	
	/**
	 * PagedQuery's constructor calls reset, which dispatches to the override here, so a new query
	 * starts with null fields, zero dates and no statuses.
	 */
	public EncoderStatusQuery() {
		
	}
	
	public EncoderStatusQuery(EncoderStatusQuery src) {
		super(src);
		
		this.startDate = src.startDate;
		this.endDate = src.endDate;
		this.encoder = src.encoder;
		this.filter = src.filter;
		this.includeAll = src.includeAll;
		// params and every status object are shared with src, and only the statuses list itself is
		// new, so adding to one query's list leaves the other's alone.
		this.params = src.params;
		this.statuses = null;
		
		if(src.statuses != null) {
			this.statuses = new ArrayList( src.statuses );
		}
	}
	
	public EncoderStatusQuery duplicate(){
		return new EncoderStatusQuery(this);
	}
	
	public void addStatus(EncoderEventData status) {
		if(statuses == null) {
			statuses = new ArrayList();
		}
		statuses.add(status);
	}
	
	@Override
	public void reset(){
		super.reset();
		
		this.encoder = null;
		this.filter = null;
		this.includeAll = false;
		this.params = null;
		this.startDate = 0;
		this.endDate = 0;
		
		this.statuses = null;
	}
	
	@Override
	protected void writeBody(XmlWriter out) {
		out.writeElement("encoder", encoder);
		out.writeElement("filter", filter);
		out.writeBooleanElement("all", includeAll);
		
		// A zero date counts as unset: startDate 1000 with endDate 0 writes a daterange with only
		// start="1000", and when both dates are zero the element is omitted.
		if((startDate != 0) || (endDate != 0)){
			Map dateRangeAttrs = new Hashtable();
			
			if(startDate != 0){
				dateRangeAttrs.put("start", Long.valueOf(startDate).toString());
			}
							
			if(endDate != 0){
				dateRangeAttrs.put("end", Long.valueOf(endDate).toString());
			}

			out.writeStartTag("daterange", dateRangeAttrs, true);
		}
		
		// params
		if(params != null  ){
			out.writeEmptyElement("params");
			params.writeXml(out);
			out.writeEndTag("params");
		}
		
		if(statuses != null ){
			for(Iterator it = this.statuses.iterator(); it.hasNext();) {
				EncoderEventData status = (EncoderEventData) it.next();
				status.writeXml(out);
			}
		}
	}
	
	@Override
	protected boolean readBody(Node node) {
		NodeList childNodes = node.getChildNodes();
		Node subnode;
		
		// Fields are not cleared first, so on a reused instance any absent element keeps its old
		// value and statuses append to the existing list.
		for(int nodeIdx = 0; nodeIdx < childNodes.getLength(); nodeIdx++){
			subnode = childNodes.item(nodeIdx);
			String subnodeName = subnode.getNodeName();
			
			if(subnodeName.equalsIgnoreCase("encoder")){
				this.encoder = Command.getNodeText(subnode);
			} else if(subnodeName.equalsIgnoreCase("filter")){
				this.filter = Command.getNodeText(subnode);
			} else if(subnodeName.equalsIgnoreCase("all")){
				this.includeAll = Command.getNodeText(subnode).equalsIgnoreCase("true");
			} else if(subnodeName.equalsIgnoreCase("daterange")){
				NamedNodeMap attrs = subnode.getAttributes();
				Node attr = attrs.getNamedItem("start");
				
				// start date
				if(attr != null){
					startDate = Command.getNodeLong(attr);
				}
				
				// end date
				attr = attrs.getNamedItem("end");
				
				if(attr != null){
					endDate = Command.getNodeLong(attr);
				}
			} else if(subnodeName.equals("status")) {
				EncoderEventData status = new EncoderEventData();
				
				if( status.parseXml( subnode ) ) {
					addStatus( status );
				}
			} else if(subnodeName.equalsIgnoreCase("params")){
				NodeList paramNodes = subnode.getChildNodes();
				int xmlNodeIdx = 0;
				
				// find the first element child
				for(xmlNodeIdx = 0; xmlNodeIdx < paramNodes.getLength(); xmlNodeIdx++){
					Node paramNode = paramNodes.item(xmlNodeIdx);
					
					if(paramNode.getNodeType() == Node.ELEMENT_NODE){
						break;
					}
				}
				
				// If params has no element child, the loop ends at getLength(), and item returns
				// null for that index.
				params = new EncoderEventData();
				params.parseXml(paramNodes.item(xmlNodeIdx));
			}
		}
		
		// Always reports success, even when none of the expected children was present.
		return true;
	}
	
	@Override
	public PagedQuery copy() {
		return duplicate();
	}
}
