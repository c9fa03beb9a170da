/*
 * Holds integer constants used as Android string resource ids; SplashScreen passes the splash_
 * constants to Activity.getString and AlertDialog.Builder to build its expiry dialog, so each
 * value must name an existing string or those calls throw at run time.
 */
package com.fennoza.androidcommon;

/**
 * Only static final int fields, so Java copies each value into calling code when that code is
 * compiled; after changing a value, rebuild every caller or it keeps the old one.
 */
public final class StringIds {   
    // Dialog accept/cancel/delete
    public static final int ok                          = 0x7f050002;
    public static final int cancel                      = 0x7f050003;
    public static final int delete                      = 0x7f050004;

    public static final int ascii_printable_characters  = 0x7f050000;

    public static final int apply                       = 0x7f050001;

    // Licencing
    public static final int licence_grace_period        = 0x7f050005;
    public static final int licence_grace_period_expiring = 0x7f050006;
    public static final int licence_not_available       = 0x7f050007;
    public static final int licence_title               = 0x7f050008;
    public static final int licence_incompatible        = 0x7f050009;
    public static final int licence_disabled            = 0x7f05000a;
    public static final int licence_grace_expired       = 0x7f05000b;
    public static final int licence_incompatible_server = 0x7f05000c;

    public static final int minutes                     = 0x7f05000d;

    // Location provider
    public static final int location_providers          = 0x7f05000f;
    public static final int location                    = 0x7f05000e;

    public static final int location_enable_provider    = 0x7f050010;
    public static final int location_do_not_use         = 0x7f050011;

    // Eula
    public static final int eula_accept                 = 0x7f050012;
    public static final int eula_decline                = 0x7f050013;

    // SplashScreen - expiry
    public static final int splash_expired_title        = 0x7f050014;
    /**
     * SplashScreen builds the message as this text, a space, the expiry date in dd MMM yyyy form,
     * then splash_expired_message_2 with no separator, so any space or punctuation after the date
     * belongs in that second text.
     */
    public static final int splash_expired_message      = 0x7f050015;
    public static final int splash_expired_message_2    = 0x7f050016;
    /**
     * Labels the alert's only button; pressing it finishes the owning activity through
     * ExitClickListener.
     */
    public static final int splash_ok                   = 0x7f050017;

    // Archive dialogs
    public static final int archive_timeout_title       = 0x7f050018;
    public static final int archive_will_timeout        = 0x7f050019;
    public static final int archive_keep_open           = 0x7f05001a;
    public static final int archive_timeout_seconds    = 0x7f05001b;

    // Bookmarks
    public static final int archive_add_bookmark        = 0x7f05001c;

    // Select and delete bookmark dialogs
    public static final int archive_no_bookmarks_title  = 0x7f05001d;
    public static final int archive_no_bookmarks_message= 0x7f05001e;
    public static final int archive_select_bookmark     = 0x7f05001f;
    public static final int archive_delete_bookmark     = 0x7f050020;
    public static final int archive_confirm_delete_bookmark = 0x7f050021;

    // Bookmark unavailable dialog
    public static final int archive_bookmark_unavailable = 0x7f050022;
    public static final int archive_bookmark_unavailable_message = 0x7f050023;
}
