/*
 * Supplies the ServerLink that ServerKeyVerifier consults when saving an accepted key.
 */
package com.fennoza.viewerbase;

public interface ServerInfoSource {

	public ServerLink getServerLink();
	
}
