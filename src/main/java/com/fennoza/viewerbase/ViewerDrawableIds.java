/*
 * Maps each drawable name to a fixed int id: the upper half is always 0x7f02, and the lower half
 * counts up from 0x0000 in name order. Callers therefore refer to images by name rather than by
 * number.
 */
package com.fennoza.viewerbase;

/**
 * The class is final and declares no constructor, so it cannot be subclassed, yet Java still gives
 * it a public no-argument constructor; every field is static, so no instance is ever needed to
 * read one.
 */
public final class ViewerDrawableIds {
	/**
	 * Each field is a constant variable, so javac copies its value into every class that reads it;
	 * changing a number here does not reach those callers until they are recompiled as well.
	 */
	public static final int alarm_animation=0x7f020000;
	public static final int alarm_bkg_black=0x7f020001;
	public static final int alarm_bkg_red=0x7f020002;
	public static final int alarmhandle=0x7f020003;
	/**
	 * alarmhandleactive (0x7f020004) and alarmhandleactive1 (0x7f020005) are separate ids; the
	 * trailing 1 makes a different name, not an alias.
	 */
	public static final int alarmhandleactive=0x7f020004;
	public static final int alarmhandleactive1=0x7f020005;
	public static final int animated_alarm_background=0x7f020006;
	public static final int archive_bookmark=0x7f020007;
	public static final int archive_forward=0x7f020008;
	/**
	 * archive_pause here (0x7f020009) shares its name with ViewerViewIds.archive_pause
	 * (0x7f09000f); the values differ, so the class qualifier decides which id a caller gets.
	 */
	public static final int archive_pause=0x7f020009;
	public static final int archive_play=0x7f02000a;
	public static final int archive_rewind=0x7f02000b;
	public static final int archive_skip_back=0x7f02000c;
	public static final int archive_skip_forward=0x7f02000d;
	public static final int balloon_disclosure=0x7f02000e;
	public static final int balloon_overlay_bg_selector=0x7f02000f;
	public static final int balloon_overlay_close=0x7f020010;
	public static final int balloon_overlay_focused=0x7f020011;
	public static final int balloon_overlay_unfocused=0x7f020012;
	public static final int btn_adv_ptz=0x7f020013;
	public static final int btn_archive=0x7f020014;
	public static final int btn_archive_bookmark=0x7f020015;
	public static final int btn_minus=0x7f020016;
	public static final int btn_plus=0x7f020017;
	public static final int btn_pptz=0x7f020018;
	public static final int btn_presets=0x7f020019;
	public static final int btn_switch_input=0x7f02001a;
	public static final int btn_volume=0x7f02001b;
	public static final int btn_vptz=0x7f02001c;
	public static final int cam_square=0x7f02001d;
	public static final int camera_button=0x7f02001e;
	public static final int config_button=0x7f02001f;
	public static final int down_fast=0x7f020020;
	public static final int down_slow=0x7f020021;
	public static final int encoder=0x7f020022;
	public static final int encoder_list=0x7f020023;
	public static final int filmstrip_close=0x7f020024;
	public static final int filmstrip_open=0x7f020025;
	public static final int hi_res=0x7f020026;
	public static final int ic_encrypted=0x7f020027;
	public static final int ic_encrypted_128=0x7f020028;
	public static final int ic_encrypted_256=0x7f020029;
	public static final int ic_menu_refresh=0x7f02002a;
	public static final int icon=0x7f02002b;
	public static final int icon_globe=0x7f02002c;
	public static final int icon_recent_list=0x7f02002d;
	public static final int left_fast=0x7f02002e;
	public static final int left_slow=0x7f02002f;
	public static final int listheader=0x7f020030;
	public static final int map_current_pos_anim=0x7f020031;
	public static final int map_previous_position=0x7f020032;
	public static final int mapmode_button_normal=0x7f020033;
	/**
	 * The four position frames take consecutive values 0x7f020034 to 0x7f020037, so the frame with
	 * suffix n is 0x7f020034 + n for n from 0 to 3.
	 */
	public static final int maps_indicator_current_position_0=0x7f020034;
	public static final int maps_indicator_current_position_1=0x7f020035;
	public static final int maps_indicator_current_position_2=0x7f020036;
	public static final int maps_indicator_current_position_3=0x7f020037;
	public static final int no_thumb=0x7f020038;
	public static final int preferred_server_selected=0x7f020039;
	public static final int preferred_server_unselected=0x7f02003a;
	public static final int prev_enc_loc=0x7f02003b;
	public static final int ptz_button=0x7f02003c;
	public static final int right_fast=0x7f02003d;
	public static final int right_slow=0x7f02003e;
	public static final int splash=0x7f02003f;
	public static final int ugs=0x7f020040;
	public static final int ugs_anim=0x7f020041;
	public static final int ugs_halo_1=0x7f020042;
	/**
	 * Values follow string order, not numeric order: ugs_halo_1 is 0x7f020042, ugs_halo_100 is
	 * 0x7f020043 and ugs_halo_2 is 0x7f020044. Adding 1 to a halo id therefore does not give the
	 * next number suffix.
	 */
	public static final int ugs_halo_100=0x7f020043;
	public static final int ugs_halo_2=0x7f020044;
	public static final int ugs_halo_25=0x7f020045;
	public static final int ugs_halo_3=0x7f020046;
	public static final int ugs_halo_4=0x7f020047;
	public static final int ugs_halo_5=0x7f020048;
	public static final int ugs_halo_50=0x7f020049;
	public static final int ugs_halo_75=0x7f02004a;
	public static final int ugs_list=0x7f02004b;
	public static final int unknown=0x7f02004c;
	public static final int up_fast=0x7f02004d;
	public static final int up_slow=0x7f02004e;
	public static final int viewer_btn_selector=0x7f02004f;
	public static final int volume_muted=0x7f020050;
	public static final int volume_on=0x7f020051;
	public static final int zoom_in=0x7f020052;
	/**
	 * zoom_out is the last entry at 0x7f020053; 0x53 is 83, so the 84 fields fill 0x0000 through
	 * 0x0053 with no gap and no repeat.
	 */
	public static final int zoom_out=0x7f020053;
}
