/*
 * Marker interface with no members, implemented by CommandMessage and CommandResponse.
 */
package com.fennoza.protocol.xml;

public interface Reply {

}
