/*
 * Serves as the base for queries that page their results. writeXml emits page, pagesize and, when
 * set, total, then hands the writer to the subclass's writeBody. parseXml reads those three values
 * from element children, then passes the same element to readBody and returns its result.
 */
package com.fennoza.protocol.domain;

import com.fennoza.protocol.xml.commands.Command;
import com.fennoza.protocol.xml.data.Data;
import com.fennoza.protocol.xml.XmlWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class PagedQuery implements Data {
	private int page;
	private int pageSize;
	private int total;
	
	public PagedQuery() {
		// This calls the overridable reset, so a subclass override runs before that subclass's own
		// constructor body.
		reset();
	}
	
	public PagedQuery(PagedQuery src) {
		this.page = src.page;
		this.pageSize = src.pageSize;
		this.total = src.total;
	}
	
	@Override
	public void writeXml(XmlWriter out){
		out.writeInt("page", page);
		out.writeInt("pagesize", pageSize);
		
		// -200 marks an unset total
		if(total != -200){
			out.writeInt("total", total);
		}
		
		writeBody(out);
	}

	
	@Override
	public boolean parseXml(Node elementNode) {
		NodeList children = elementNode.getChildNodes();
		
		// Children with other names are left for readBody, which walks the full child list, page
		// fields included.
		for(int nodeIdx = 0;(children != null) && (nodeIdx < children.getLength()); nodeIdx++){
			Node child = children.item(nodeIdx);
			
			if(child.getNodeType() == Node.ELEMENT_NODE){
				String childName = child.getNodeName();
				
				if(childName.equalsIgnoreCase("page")){
					this.page = Command.getNodeInt(child);
				} else if(childName.equalsIgnoreCase("pagesize")){
					this.pageSize = Command.getNodeInt(child);
				} else if(childName.equalsIgnoreCase("total")){
					this.total = Command.getNodeInt(child);
				}
			}
		}
		
		return readBody(elementNode);
	}
	
	public void reset() {
		page = 0;
		pageSize = 0;
		total = -200;
	}
	
	protected abstract void writeBody(XmlWriter out);
	protected abstract boolean readBody(Node elementNode);

	public abstract PagedQuery copy();
	
	@Override
	public Object clone(){
		return copy();
	}
}
