/*
 * Declares an empty public class with no fields or methods.
 */
package com.fennoza.protocol.xml.data;

public class InStarTrigger {
}
