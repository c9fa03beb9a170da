/*
 * Maps each view name to a fixed int id in the 0x7f09 range, from 0x7f090000 up to 0x7f09009c.
 * Unlike the other id classes, the fields here are sorted by name but their values are not.
 * Neighbouring lines therefore often hold unrelated numbers, and related views are easier to find
 * by value.
 */
package com.fennoza.viewerbase;

public final class ViewerViewIds {
	/**
	 * Names sort by character code, so the capitalised RelativeLayout1 and ScrlView come before
	 * every lower-case name, even though their values, 0x7f090057 and 0x7f090026, sit mid-range.
	 */
	public static final int RelativeLayout1=0x7f090057;
	public static final int ScrlView=0x7f090026;
	public static final int add_server_button=0x7f090052;
	public static final int adv_ptz=0x7f090079;
	public static final int advanced_ptz_options=0x7f090004;
	public static final int alarm_drawer_wrapper=0x7f090005;
	public static final int alarm_icon=0x7f09006f;
	public static final int alarm_list_header=0x7f090006;
	public static final int alarmfragment=0x7f090098;
	public static final int alarmlistitem=0x7f090007;
	public static final int archive_bookmark_button=0x7f090074;
	/**
	 * archive_bookmark_caption and archive_bookmark_title hold the two lowest values, 0x7f090000
	 * and 0x7f090001. buttonApply and buttonCancel follow them at 0x7f090002 and 0x7f090003.
	 */
	public static final int archive_bookmark_caption=0x7f090000;
	public static final int archive_bookmark_title=0x7f090001;
	public static final int archive_bookmarks_btn=0x7f090017;
	public static final int archive_button=0x7f090073;
	public static final int archive_close_btn=0x7f090015;
	/**
	 * The day, hour and minute lists each sit on the value just after their scroll container:
	 * archive_days_scroll 0x18 and archive_days 0x19, hours 0x1a and 0x1b, minutes 0x1c and 0x1d,
	 * all under the 0x7f09 prefix.
	 */
	public static final int archive_days=0x7f090019;
	public static final int archive_days_scroll=0x7f090018;
	/**
	 * The playback ids form one block of values: archive_playback 0x0b, archive_playback_controls
	 * 0x0c, then skip_back 0x0d, rewind 0x0e, pause 0x0f, play 0x10, fast_forward 0x11,
	 * skip_forward 0x12 and archive_timeline 0x13.
	 */
	public static final int archive_fast_forward=0x7f090011;
	public static final int archive_footage_tv=0x7f09008c;
	public static final int archive_header=0x7f090014;
	public static final int archive_hours=0x7f09001b;
	public static final int archive_hours_scroll=0x7f09001a;
	public static final int archive_minutes=0x7f09001d;
	public static final int archive_minutes_scroll=0x7f09001c;
	public static final int archive_pause=0x7f09000f;
	public static final int archive_play=0x7f090010;
	public static final int archive_playback=0x7f09000b;
	public static final int archive_playback_controls=0x7f09000c;
	public static final int archive_rewind=0x7f09000e;
	public static final int archive_skip_back=0x7f09000d;
	public static final int archive_skip_forward=0x7f090012;
	public static final int archive_text=0x7f090016;
	public static final int archive_timeline=0x7f090013;
	public static final int archive_timestamp_tv=0x7f09008b;
	public static final int archiveprogressarea=0x7f09001e;
	public static final int archiveprogressbar=0x7f09001f;
	public static final int archivetimelinefragment=0x7f09008d;
	public static final int balloon_close=0x7f090025;
	/**
	 * Some view ids reuse names from ViewerDrawableIds; balloon_disclosure, for example, is
	 * 0x7f090024 here and 0x7f02000e there. Passing the other class's constant still compiles,
	 * because both are plain ints.
	 */
	public static final int balloon_disclosure=0x7f090024;
	public static final int balloon_inner_layout=0x7f090021;
	public static final int balloon_item_snippet=0x7f090023;
	public static final int balloon_item_title=0x7f090022;
	public static final int balloon_main_layout=0x7f090020;
	public static final int bw_text=0x7f090089;
	public static final int button=0x7f090048;
	public static final int buttonApply=0x7f090002;
	public static final int buttonCancel=0x7f090003;
	public static final int center_button=0x7f090080;
	/**
	 * The config_* fields take 0x7f090058 through 0x7f090064, with config_title first at 0x58 and
	 * the apply and cancel ids last at 0x63 and 0x64.
	 */
	public static final int config_apply=0x7f090063;
	public static final int config_button=0x7f090076;
	public static final int config_cancel=0x7f090064;
	public static final int config_dimensions=0x7f090062;
	public static final int config_dimensions_title=0x7f090061;
	public static final int config_frame_rate=0x7f090060;
	public static final int config_frame_rate_title=0x7f09005f;
	public static final int config_max_bitrate=0x7f09005a;
	public static final int config_max_bitrate_title=0x7f090059;
	public static final int config_max_bitrate_value=0x7f09005d;
	public static final int config_min_bitrate=0x7f09005c;
	public static final int config_min_bitrate_title=0x7f09005b;
	public static final int config_min_bitrate_value=0x7f09005e;
	public static final int config_title=0x7f090058;
	public static final int confirm_new_password=0x7f090091;
	public static final int conn_status_text=0x7f09008a;
	public static final int coordinates=0x7f090033;
	public static final int encoder_info=0x7f090028;
	public static final int encodermapview=0x7f090032;
	public static final int encrypted_view=0x7f090071;
	public static final int encryption_check_box=0x7f09004f;
	public static final int enhanced_overlay=0x7f090035;
	public static final int filmstrip_container=0x7f09003a;
	public static final int filmstrip_container_wrapper=0x7f090037;
	public static final int filmstrip_drawer=0x7f090036;
	public static final int filmstrip_handle=0x7f090038;
	public static final int filmstrip_item=0x7f09003b;
	public static final int filmstrip_item_image=0x7f09003c;
	public static final int filmstrip_item_text=0x7f09003d;
	public static final int filmstrip_progress_bar=0x7f090039;
	public static final int fragment_container=0x7f09006d;
	public static final int glenhancedsurfaceview=0x7f090034;
	public static final int glsurfaceview=0x7f090093;
	public static final int grow=0x7f09009a;
	public static final int hi_res_button=0x7f09007e;
	public static final int imgicon=0x7f090008;
	public static final int info=0x7f090045;
	public static final int just_drag=0x7f090099;
	public static final int last_used=0x7f090044;
	public static final int layoutForScroll=0x7f090027;
	public static final int leftbuttons=0x7f090070;
	public static final int map_button=0x7f090075;
	public static final int map_current_pos_marker=0x7f090040;
	public static final int max_bit_rate=0x7f090069;
	public static final int menu_main_alarms=0x7f09009c;
	public static final int new_password=0x7f090090;
	public static final int not_connected=0x7f09006b;
	public static final int ok=0x7f090050;
	/**
	 * The eight pan ids sit on 0x7f090081 to 0x7f090088, just after pan_tilt_buttons (0x7f09007f)
	 * and center_button (0x7f090080). Slow and fast run in pairs: up 0x81/0x82, down 0x83/0x84,
	 * right 0x85/0x86, left 0x87/0x88.
	 */
	public static final int pan_down_fast_button=0x7f090084;
	public static final int pan_down_slow_button=0x7f090083;
	public static final int pan_left_fast_button=0x7f090088;
	public static final int pan_left_slow_button=0x7f090087;
	public static final int pan_right_fast_button=0x7f090086;
	public static final int pan_right_slow_button=0x7f090085;
	public static final int pan_tilt_buttons=0x7f09007f;
	public static final int pan_up_fast_button=0x7f090082;
	public static final int pan_up_slow_button=0x7f090081;
	/**
	 * password (0x7f09004d) and passwordText (0x7f090046) are different ids, as are
	 * remember_password (0x7f09004e) and rememberPassword (0x7f090047). Their names differ only in
	 * case style or suffix, so swapping one for the other compiles but refers to another view.
	 */
	public static final int password=0x7f09004d;
	public static final int passwordText=0x7f090046;
	public static final int password_label=0x7f09004c;
	public static final int password_requirements=0x7f09008f;
	public static final int password_update_reason=0x7f09008e;
	public static final int photo_button=0x7f090077;
	public static final int preferred_server=0x7f090054;
	public static final int presets_button=0x7f09007a;
	public static final int ptz_button=0x7f09007c;
	public static final int ptz_mode_toggle_button=0x7f09007b;
	/**
	 * The sleep radio group and its options are consecutive: radioGroupSleep 0x2a, radioDisable
	 * 0x2b, radioEnableAlways 0x2c, radioEnable 0x2d. spinnerDays, spinnerHours and spinnerMins
	 * follow at 0x2e to 0x30.
	 */
	public static final int radioDisable=0x7f09002b;
	public static final int radioEnable=0x7f09002d;
	public static final int radioEnableAlways=0x7f09002c;
	public static final int radioGroupSleep=0x7f09002a;
	public static final int rememberPassword=0x7f090047;
	public static final int remember_password=0x7f09004e;
	public static final int rightbuttons=0x7f090078;
	public static final int scrollView1=0x7f090056;
	public static final int scrollViewServerEdit=0x7f090049;
	/**
	 * server_addr (0x7f09004a) and server_address (0x7f090053) are separate ids, as are
	 * server_edit here (0x7f090055) and ViewerLayoutIds.server_edit (0x7f030014).
	 */
	public static final int server_addr=0x7f09004a;
	public static final int server_address=0x7f090053;
	public static final int server_edit=0x7f090055;
	public static final int server_list=0x7f09003f;
	public static final int server_list_container=0x7f090051;
	public static final int server_list_title=0x7f09003e;
	public static final int server_name=0x7f090043;
	public static final int sleep_info=0x7f090029;
	public static final int spinnerDays=0x7f09002e;
	public static final int spinnerHours=0x7f09002f;
	public static final int spinnerMins=0x7f090030;
	public static final int stream_list_title=0x7f090066;
	public static final int stream_location=0x7f09006a;
	public static final int stream_map_switch=0x7f090068;
	public static final int stream_name=0x7f090042;
	public static final int streamlist_alarm_icon=0x7f090067;
	public static final int streamlistcontainer=0x7f090065;
	public static final int streams_layout=0x7f09006c;
	public static final int switch_input_button=0x7f09007d;
	public static final int thumb_icon=0x7f090041;
	public static final int twopoint=0x7f09009b;
	public static final int txt_preset_name=0x7f090031;
	public static final int txtdescription=0x7f090009;
	public static final int txtdescription2=0x7f09000a;
	public static final int username=0x7f09004b;
	public static final int validationfail=0x7f090092;
	public static final int viewerfragment=0x7f090097;
	public static final int viewerfragmentcontainer=0x7f090094;
	public static final int viewerfragmentlayout=0x7f09006e;
	public static final int viewervideofragment=0x7f090095;
	public static final int volume_button=0x7f090072;
	/**
	 * vptz_overlay_view ends the name order but not the value order. menu_main_alarms holds the
	 * highest value, 0x7f09009c (156), so the 157 fields span 0x00 to 0x9c.
	 */
	public static final int vptz_overlay_view=0x7f090096;
}
