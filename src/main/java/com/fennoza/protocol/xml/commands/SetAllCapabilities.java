/*
 * Carries a set_all_capabilities request: a principal name plus, for each target principal, the
 * capabilities to set on it. parseRequest clears state through reset and recreates two maps keyed
 * by the same target Principal objects, one holding Permission objects and one holding the
 * matching capability strings. It then fills them from target children. writeRequestFields writes
 * the principal and then one target block for each key of the string map. reset empties every
 * stored list and both maps and leaves the maps null, so they exist only after a parse.
 */
package com.fennoza.protocol.xml.commands;

import com.fennoza.protocol.permission.Permission;
import com.fennoza.protocol.principal.Principal;
import com.fennoza.protocol.xml.XmlParser;
import com.fennoza.protocol.xml.XmlProtocolException;
import com.fennoza.protocol.xml.XmlWriter;
import com.fennoza.utils.logging.Loggers;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A command that modifies permissions on a target for all principals.
 */
public class SetAllCapabilities extends Command
{
	/** Map from target principals to the list of permissions for that target. */
	protected Map targetCapabilities;
	/** Principal which permissions are being changed */
	private String principal;
	/** Map from target principal to the capability names to set on it */
	private Map capabilitiesByTarget;
 
    
    public String getName()
    {
        return "set_all_capabilities";
    }

    
    public void parseRequest(XmlParser xml_parser) throws XmlProtocolException
    {
    	// reset leaves both maps null, so the fresh maps must be created after it.
    	reset();
    	targetCapabilities = new HashMap();
    	capabilitiesByTarget = new HashMap();
    	
    	Node node = xml_parser.getCurrentNode();
    	NodeList children = xml_parser.getChildNodes(node);
    	// Children with an unrecognised name, text nodes included, match neither branch and are
    	// ignored.
    	for(int i = 0; children != null && i < children.getLength(); i++) 
    	{
    		node = children.item(i);
    		String name = node.getNodeName();

    		if(name.equals("target"))
    		{
    			NodeList targetChildren = node.getChildNodes();
    			String targetId = null;
    			String targetName = null;
    			List permissions = new LinkedList();
    			List capabilityNames = new LinkedList();
    			
    			// Name, type and capabilities are collected independently, so their order inside
    			// target does not matter. A repeated name or type keeps the last value.
    			for(int j = 0; j < targetChildren.getLength(); j++)
    			{
    				node = targetChildren.item(j);
    				if(node.getNodeName().equals("name"))
    				{
    					targetName = xml_parser.getText(node);
    				}
    				else if(node.getNodeName().equals("type"))
    				{
    					targetId = xml_parser.getText(node);
    				}
    				else if(node.getNodeName().equals("capabilities"))
    				{
    					NodeList capabilities = node.getChildNodes();
    					for(int k = 0; k < capabilities.getLength(); k++)
    					{
    						node = capabilities.item(k);
    						if(node.getNodeName().equals("capability"))
    						{
    							String capabilityName = xml_parser.getText(node);
    							// A capability is kept only when Permission.lookup resolves it,
    							// and the Permission and its string are added together, so both
    							// lists keep the same length and order. For example, capabilities
    							// A, X and B with X unknown give permissions [A, B] and names [A,
    							// B], and a warning is logged for X.
    							Permission permission = Permission.lookup(capabilityName);
    							if(permission != null)
    							{
    								permissions.add(permission);
    								capabilityNames.add(capabilityName);
    							}
    							else
    							{
    								Loggers.getLogger().warning("Got an unknown capability in a response" +
    										" to set capabilities: " + capabilityName);
    							}	
    						}						
    					}
    				}
    			}
    			// A target missing its name or type is logged and skipped, and its collected
    			// capabilities are discarded.
    			if (targetName == null || targetId == null)
    			{
    				Loggers.getLogger().warning("Got an unknown target in a response to set all capabilities," +
    						" missing name or type.");
    			}
    			else
    			{
    				// The type text is passed as the first argument, the name as the second, and
    				// an empty string as the third.
    				Principal target = Principal.create(targetId, targetName, "");
    				if(target == null)
    				{
    					Loggers.getLogger().warning("Got an unknown target in a response to set all capabilities," +
    							" couldn't construct the principal object.");
    				}
    				else
    				{
    					// Both maps get the same key. If a later target yields a Principal equal
    					// to an earlier one, it replaces that entry in each map.
    					targetCapabilities.put(target, permissions);
    					capabilitiesByTarget.put(target, capabilityNames);
    				}
    			}
    		}
    		else if(name.equals("principal"))
    		{
    			principal = xml_parser.getText(node);
    		}
    	}
   	}

    protected boolean writeRequestFields(XmlWriter xml_writer)
    {   
        // A null principal is left out of the output rather than stopping the write.
        if(this.principal != null)
        {
            xml_writer.writeElement("principal", principal);
        }

        //Add the information onto the set capabilities command.
        Iterator iter = (capabilitiesByTarget != null ? capabilitiesByTarget.keySet() : Collections.EMPTY_SET).iterator();
        Principal target;
        Collection capabilities;

        while(iter.hasNext())
        {
            target = (Principal)iter.next();

            // Each target becomes a target element holding name, type and a capabilities block.
            // The writeEndTag calls below close these elements in reverse order.
            xml_writer.writeEmptyElement("target");
            xml_writer.writeElement("name", target.getName());
            xml_writer.writeElement("type", target.getType());

            // A target with no stored list still gets an empty capabilities element.
            capabilities = (Collection)capabilitiesByTarget.get(target);
            xml_writer.writeEmptyElement("capabilities");
            if(capabilities != null)
            {
                Iterator iter2 = capabilities.iterator();
                String perm;

                while(iter2.hasNext())
                {
                    perm = (String)iter2.next();
                    xml_writer.writeElement("capability", perm);
                }
            }
            xml_writer.writeEndTag("capabilities");
            xml_writer.writeEndTag("target");
        }

        // Returns true even when nothing was parsed, which gives a request with no target
        // elements.
        return true;
    }

    /**
     * Empties every per-target list and then both maps, so the principal and all target data are
     * gone afterwards.
     */
    public void reset()
    {
        Collection list = null;
        this.principal = null;

        if(targetCapabilities != null)
        {
	        Iterator iter = targetCapabilities.values().iterator();
	        while(iter.hasNext())
	        {
	            list = (Collection)iter.next();
	            list.clear();
	        }

	        targetCapabilities.clear();
        }

        if(capabilitiesByTarget != null)
        {
	        Iterator iter = this.capabilitiesByTarget.values().iterator();
	        while(iter.hasNext())
	        {
	            list = (Collection)iter.next();
	            list.clear();
	        }
        	
        	capabilitiesByTarget.clear();
        }
        
    	// Both maps end null; parseRequest recreates both.
    	targetCapabilities = null;
    	capabilitiesByTarget = null;
    }
    
    public void parseEvent(XmlParser xml_parser)
    {
    	// An event only clears the command. No reply fields are read.
    	reset();
    }

    
    protected boolean writeResponseFields(XmlWriter xml_writer)
    {   
        return true;
    }
}
