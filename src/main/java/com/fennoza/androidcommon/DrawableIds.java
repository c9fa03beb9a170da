/*
 * Named integer constants, each value distinct. As static final ints they are inlined into
 * referencing classes at compile time, so those callers must be recompiled after a change.
 */
package com.fennoza.androidcommon;

public final class DrawableIds {

    public static final int splash = 0x7f02003f;

    public static final int archive_skip_back = 0x7f02000c;
    public static final int archive_bookmark = 0x7f020007;
    public static final int archive_rewind = 0x7f02000b;
    public static final int archive_pause = 0x7f020009;
    public static final int archive_play = 0x7f02000a;
    public static final int archive_skip_forward = 0x7f02000d;
    public static final int archive_forward = 0x7f020008;

    public static final int filmstrip_open = 0x7f020025;
    public static final int filmstrip_close = 0x7f020024;
}
