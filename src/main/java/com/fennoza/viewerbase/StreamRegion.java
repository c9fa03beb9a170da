package com.fennoza.viewerbase;

/**
 * Equality and hashing use only streamId, posX and posY, so regions differing only in width, height or
 * quality count as the same key in a set or map.
 */
class StreamRegion {
	
	int posX;
	int posY;
	int width;
	int height;
	int quality;
	long streamId;
	
	final EnhancedFragment m_parent;
	
	public StreamRegion( EnhancedFragment pParent )
	{
		m_parent = pParent;
	}
	
	public StreamRegion( EnhancedFragment pParent, int pX, int pY, int pWidth, int pHeight, int pQuality, long pId )
	{
		m_parent = pParent;
		
		posX = pX;
		posY = pY;
		width = pWidth;
		height = pHeight;
		quality = pQuality;
		streamId = pId;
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
				
				if ( ( test.streamId != this.streamId ) || ( test.posX != this.posX ) || ( test.posY != this.posY ) )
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
		hash = 31 * hash + (int)streamId;
		hash = 31 * hash + posX;
		hash = 31 * hash + posY;
		
		return hash;
	}
	
	@Override
	public String toString()
	{
		return "m_x = " + posX + " m_y = " + posY + " m_width = " + width + " m_height = " + height + " m_quality = " + quality + 
				" m_id = " + streamId;
	}
}
