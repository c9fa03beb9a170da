/*
 * Marker event carrying no data; the source is a throwaway Object.
 */
package com.fennoza.viewerbase.events;

import java.util.EventObject;

public class BandwidthReportEvent extends EventObject {
	
	public BandwidthReportEvent() {
		super(new Object());
	}

}
