/*
 * Named integer constants for use by other classes. Because they are static final ints, javac
 * inlines the values into each referencing class, so a change here takes effect only after those
 * classes are recompiled.
 */
package com.fennoza.androidcommon;

/**
 * Final with no declared constructor, so it keeps the implicit public one but cannot be
 * subclassed; the constants are reached statically.
 */
public final class ViewIds {

    /**
     * All 33 values are distinct, so a value maps back to exactly one name; a new entry must keep
     * that property.
     */
    public static final int filmstrip_container = 0x7f09003a;
    public static final int archive_skip_forward = 0x7f090012;
    public static final int archiveprogressbar = 0x7f09001f;
    public static final int archive_close_btn = 0x7f090015;
    public static final int buttonApply = 0x7f090002;
    public static final int filmstrip_drawer = 0x7f090036;
    public static final int archive_playback_controls = 0x7f09000c;
    public static final int filmstrip_container_wrapper = 0x7f090037;
    public static final int buttonCancel = 0x7f090003;
    public static final int archive_header = 0x7f090014;

    /**
     * The entries are not in numeric order, so check the whole list when choosing a new value.
     */
    public static final int archive_bookmark_title = 0x7f090001;
    public static final int archive_hours = 0x7f09001b;
    public static final int archive_timeline = 0x7f090013;
    public static final int filmstrip_progress_bar = 0x7f090039;
    public static final int archive_play = 0x7f090010;
    public static final int archive_pause = 0x7f09000f;
    public static final int archive_rewind = 0x7f09000e;
    public static final int filmstrip_handle = 0x7f090038;
    public static final int archive_days_scroll = 0x7f090018;
    public static final int archive_fast_forward = 0x7f090011;
    public static final int archive_days = 0x7f090019;
    public static final int archive_skip_back = 0x7f09000d;
    public static final int archive_minutes_scroll = 0x7f09001c;
    public static final int archiveprogressarea = 0x7f09001e;
    public static final int archive_playback = 0x7f09000b;
    public static final int archive_text = 0x7f090016;
    public static final int archive_bookmark_caption = 0x7f090000;
    public static final int archive_minutes = 0x7f09001d;
    public static final int archive_bookmarks_btn = 0x7f090017;
    public static final int filmstrip_item_text = 0x7f09003d;
    public static final int archive_hours_scroll = 0x7f09001a;
    public static final int filmstrip_item = 0x7f09003b;
    public static final int filmstrip_item_image = 0x7f09003c;
}
