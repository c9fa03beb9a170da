/*
 * Named integer constants, each value distinct. Being static final, they are inlined into callers,
 * which must be recompiled after a change.
 */
package com.fennoza.androidcommon;

public final class FilmstripValues {


    public static final int filmstrip_text_background = 0x7f040002;
    public static final int filmstrip_not_selected = 0x7f040001;
    public static final int filmstrip_selected = 0x7f040000;
    public static final int filmstrip_background = 0x7f040003;
    public static final int filmstrip_text_textcolor = 0x7f040004;	

}
