/*
 * Distinct integer constants referenced by name. They are compile-time constants, so callers copy
 * the values and must be recompiled if one changes.
 */
package com.fennoza.androidcommon;

public final class LayoutIds {
	
	public static final int splashscreen = 0x7f030018;

	public static final int addarchivebookmark = 0x7f030000;
	public static final int archiveplayback = 0x7f030004;
	public static final int archivetimeline = 0x7f030005;
	public static final int filmstrip = 0x7f03000b;
	public static final int filmstrip_item = 0x7f03000c;
	
}
