package com.fennoza.utils.selector;

/**
 * Exception thrown when channel registration fails
 * 
 */
public class RegistrationException extends Exception 
{
    /**
     * Carries only a message; the nio exception is logged by the caller but not chained as the
     * cause.
     */
    public RegistrationException(String errorMessage) 
    {
        super(errorMessage);
    }
}
