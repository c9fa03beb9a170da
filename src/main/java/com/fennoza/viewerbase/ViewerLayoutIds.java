/*
 * Maps each layout name to a fixed int id in the 0x7f03 range, with the lower half counting from
 * 0x0000 in name order.
 */
package com.fennoza.viewerbase;

public final class ViewerLayoutIds {
	public static final int addarchivebookmark=0x7f030000;
	public static final int advanced_ptz_overlay=0x7f030001;
	public static final int alarm_list=0x7f030002;
	public static final int alarm_list_item=0x7f030003;
	public static final int archiveplayback=0x7f030004;
	public static final int archivetimeline=0x7f030005;
	public static final int balloon_overlay=0x7f030006;
	public static final int configure_deep_sleep=0x7f030007;
	public static final int dialog_inputs_set=0x7f030008;
	public static final int encoder_map_view=0x7f030009;
	public static final int enhanced_view=0x7f03000a;
	public static final int filmstrip=0x7f03000b;
	public static final int filmstrip_item=0x7f03000c;
	public static final int main=0x7f03000d;
	public static final int markerlayout=0x7f03000e;
	public static final int mru_list=0x7f03000f;
	/**
	 * mru_list_row (0x7f030010), server_list_row (0x7f030016), server_row (0x7f030017),
	 * stream_list_row and stream_mru_list_row are all separate ids with similar names, so picking
	 * the wrong one still compiles.
	 */
	public static final int mru_list_row=0x7f030010;
	public static final int mru_stream_list=0x7f030011;
	public static final int password_prompt=0x7f030012;
	public static final int presets_dialog=0x7f030013;
	public static final int server_edit=0x7f030014;
	public static final int server_list=0x7f030015;
	public static final int server_list_row=0x7f030016;
	public static final int server_row=0x7f030017;
	public static final int splashscreen=0x7f030018;
	public static final int stream_config=0x7f030019;
	public static final int stream_list=0x7f03001a;
	public static final int stream_list_row=0x7f03001b;
	public static final int stream_mru_list_row=0x7f03001c;
	public static final int streams_layout=0x7f03001d;
	public static final int surface_view_overlay=0x7f03001e;
	public static final int update_password=0x7f03001f;
	public static final int video_view=0x7f030020;
	/**
	 * viewer_main closes the list at 0x7f030021, which is 33, so the 34 fields fill 0x0000 to
	 * 0x0021 without gaps. Any added value must not repeat one of these if callers switch on the
	 * ids, since duplicate case labels do not compile.
	 */
	public static final int viewer_main=0x7f030021;
}
