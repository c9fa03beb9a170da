/*
 * Holds two menu ids, 0x7f080000 and 0x7f080001, as compile-time constants.
 */
package com.fennoza.viewerbase;

public final class ViewerMenuIds {
	public static final int enhanceselectmenu=0x7f080000;
	public static final int viewermenu=0x7f080001;
}
