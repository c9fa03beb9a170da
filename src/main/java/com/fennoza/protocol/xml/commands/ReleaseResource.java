/*
 * Reuses LockResource's single resource element for both request and reply, unchanged.
 */
package com.fennoza.protocol.xml.commands;

/**
 * Gives up the lock on a named server resource; only the wire name differs from LockResource.
 */
public class ReleaseResource extends LockResource {

	@Override
	public String getName() {
		return "release_resource";
	}
}
