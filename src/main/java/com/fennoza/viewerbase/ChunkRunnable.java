package com.fennoza.viewerbase;

// runs on background thread to chunk up messages
class ChunkRunnable implements Runnable
{
	/**
	 * Body of chunk_thread; it returns once runChunks sees stopRequested.
	 */
	final EnhancedFragment owner;

	ChunkRunnable(EnhancedFragment owner){this.owner=owner;}
	@Override
	public void run() 
	{
		owner.runChunks();
	}
}
