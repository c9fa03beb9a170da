/*
 * Payload-free event; its source is a fresh Object referenced nowhere else.
 */
package com.fennoza.viewerbase.events;

import java.util.EventObject;

public class ClosePTZEvent extends EventObject
{
	public ClosePTZEvent() {
		super(new Object());
	}
}
