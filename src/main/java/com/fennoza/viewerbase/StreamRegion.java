package com.fennoza.viewerbase;

/**
 * Equality and hashing use only m_id, m_x and m_y, so regions differing only in width, height or
 * quality count as the same key in a set or map.
 */
class StreamRegion {
	
	int m_x;
	int m_y;
	int m_width;
	int m_height;
	int m_quality;
	long m_id;
	
	final EnhanceVideoFragment m_parent;
	
	public StreamRegion( EnhanceVideoFragment pParent )
	{
		m_parent = pParent;
	}
	
	public StreamRegion( EnhanceVideoFragment pParent, int pX, int pY, int pWidth, int pHeight, int pQuality, long pId )
	{
		m_parent = pParent;
		
		m_x = pX;
		m_y = pY;
		m_width = pWidth;
		m_height = pHeight;
		m_quality = pQuality;
		m_id = pId;
	}
	
	@Override
	public boolean equals( Object pObj )
	{
		boolean ret = false;
		
		if ( pObj != null )
		{
			if ( pObj == this )
			{
				// Same instance
				ret = true;
			}
			else if ( pObj.getClass() == this.getClass() )
			{
				// We only match on id's x and y
				StreamRegion test = (StreamRegion)pObj;
				
				if ( ( test.m_id != this.m_id ) || ( test.m_x != this.m_x ) || ( test.m_y != this.m_y ) )
				{
					ret = false;
				}
				else
				{
					ret = true;
				}
			}
		}
		
		return ret;
	}
	
	@Override
	public int hashCode()
	{
		int hash = 17;
		
		// The cast keeps only the low 32 bits of the id; equals still compares the full long.
		hash = 31 * hash + (int)m_id;
		hash = 31 * hash + m_x;
		hash = 31 * hash + m_y;
		
		return hash;
	}
	
	@Override
	public String toString()
	{
		return "m_x = " + m_x + " m_y = " + m_y + " m_width = " + m_width + " m_height = " + m_height + " m_quality = " + m_quality + 
				" m_id = " + m_id;
	}
}
