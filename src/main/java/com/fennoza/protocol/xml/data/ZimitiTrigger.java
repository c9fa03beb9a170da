/*
 * Declares a trigger class with no fields or methods, so instances carry no data.
 */
package com.fennoza.protocol.xml.data;

public class ZimitiTrigger {}
