/*
 * Checked exception that carries only a text message, with no cause.
 */
package com.fennoza.protocol;

public class ProtocolException extends Exception
{
    public ProtocolException(String message) {
        super (message);
    }
}
