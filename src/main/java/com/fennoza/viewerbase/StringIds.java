/*
 * Exposes the app's string resource ids as public int constants, so other classes can write
 * StringIds.x instead of R.string.x. Each constant copies one R.string id at class initialisation.
 * The values are ids, not text, so they are resolved with getString or passed to methods that take
 * a resource id, such as AlertDialog.Builder.setMessage. Renaming or removing a string resource
 * must be matched here, or this class stops compiling.
 */
package com.fennoza.viewerbase;

public final class StringIds {
	/**
	 * Constant names mostly match their resource names, but not all; see the archive bookmark ids
	 * further down.
	 */
	public static final int actionbar_view=R.string.actionbar_view;
	
	/**
	 * Ids named for alarm lists and their actions.
	 */
	public static final int alarms=R.string.alarms;
	public static final int no_alarms=R.string.no_alarms;
	public static final int alarms_show_on_map=R.string.alarms_show_on_map;
	public static final int alarms_view_stream=R.string.alarms_view_stream;
	public static final int alarms_acknowledge_all=R.string.alarms_acknowledge_all;
	public static final int alarms_clear_acknowledged=R.string.alarms_clear_acknowledged;
	
	/**
	 * Ids named for location, deep-sleep settings and a library-load failure.
	 */
	public static final int loc_unknown=R.string.loc_unknown;
	public static final int get_sleep_failed=R.string.get_sleep_failed;
	public static final int deep_sleep_encoder_title=R.string.deep_sleep_encoder_title;
	public static final int deep_sleep_current_setting_title=R.string.deep_sleep_current_setting_title;
	public static final int deep_sleep_new_setting_title=R.string.deep_sleep_new_setting_title;
	public static final int deep_sleep_disable=R.string.deep_sleep_disable;
	public static final int deep_sleep_wake_on_alarms=R.string.deep_sleep_wake_on_alarms;
	public static final int deep_sleep_for_time=R.string.deep_sleep_for_time;
	public static final int failed_to_load_lib=R.string.failed_to_load_lib;
	
	/**
	 * Ids named for account states.
	 */
	public static final int account_in_use_title=R.string.account_in_use_title;
	public static final int account_disabled_title=R.string.account_disabled_title;
	public static final int account_inactive_title=R.string.account_inactive_title;
	public static final int account_locked_title=R.string.account_locked_title;
	
	/**
	 * Ids named for the viewer timeout prompt.
	 */
	public static final int viewer_timeout_stream_will_timeout=R.string.viewer_timeout_stream_will_timeout;
	public static final int viewer_timeout_seconds=R.string.viewer_timeout_seconds;
	public static final int viewer_timeout_continue_viewing=R.string.viewer_timeout_continue_viewing;
	public static final int viewer_timeout_timeout=R.string.viewer_timeout_timeout;
	
	/**
	 * Ids named for the password-update prompt; the flags of
	 * ViewerListener.onPasswordUpdateRequired have matching requirement texts here. "requries" is
	 * spelled as in the resource names, so it must stay unchanged.
	 */
	public static final int update_password_reason_expired=R.string.update_password_reason_expired;
	public static final int update_password_reason_required=R.string.update_password_reason_required;
	public static final int update_password=R.string.update_password;
	public static final int update_password_passwords_dont_match=R.string.update_password_passwords_dont_match;
	public static final int update_password_password_not_long_enough=R.string.update_password_password_not_long_enough;
	public static final int update_password_password_requries_nonalpha=R.string.update_password_password_requries_nonalpha;
	public static final int update_password_password_requries_number=R.string.update_password_password_requries_number;
	public static final int update_password_password_requries_uppercase=R.string.update_password_password_requries_uppercase;
	
	/**
	 * Ids named for password-update errors.
	 */
	public static final int update_password_error_too_short=R.string.update_password_error_too_short;
	public static final int update_password_error_requires_nonalpha=R.string.update_password_error_requires_nonalpha;
	public static final int update_password_error_requires_number=R.string.update_password_error_requires_number;
	public static final int update_password_error_requires_upper_case=R.string.update_password_error_requires_upper_case;
	public static final int update_password_error_reuse=R.string.update_password_error_reuse;
	
	/**
	 * Ids named for archive playback states.
	 */
	public static final int archive_state_paused=R.string.archive_state_paused;
	public static final int archive_state_playing=R.string.archive_state_playing;
	public static final int archive_state_rewinding=R.string.archive_state_rewinding;
	public static final int archive_state_fast_forwarding=R.string.archive_state_fast_forwarding;
	
	
	/**
	 * General dialog, licence, server-list and field-label ids.
	 */
	public static final int not_connected_toast=R.string.not_connected_toast;
	public static final int set_preset=R.string.set_preset;
	public static final int cancel=R.string.cancel;
	public static final int ok=R.string.ok;
	public static final int ascii_printable_characters=R.string.ascii_printable_characters;
	public static final int apply=R.string.apply;
	public static final int delete=R.string.delete;
	public static final int licence_grace_period=R.string.licence_grace_period;
	public static final int licence_grace_period_expiring=R.string.licence_grace_period_expiring;
	public static final int licence_not_available=R.string.licence_not_available;
	public static final int licence_title=R.string.licence_title;
	public static final int licence_incompatible=R.string.licence_incompatible;
	public static final int licence_disabled=R.string.licence_disabled;
	public static final int licence_grace_expired=R.string.licence_grace_expired;
	public static final int licence_incompatible_server=R.string.licence_incompatible_server;
	public static final int minutes=R.string.minutes;
	public static final int password=R.string.password;
	public static final int password_colon=R.string.password_colon;
	public static final int server_add=R.string.server_add;
	public static final int server_edit=R.string.server_edit;
	public static final int server_del=R.string.server_del;
	public static final int server_list_name=R.string.server_list_name;
	public static final int no_servers=R.string.no_servers;
	public static final int no_streams=R.string.no_streams;
	public static final int no_streams_available=R.string.no_streams_available;
	public static final int server_addr=R.string.server_addr;
	public static final int server_addr_colon=R.string.server_addr_colon;
	public static final int username=R.string.username;
	public static final int username_colon=R.string.username_colon;
	public static final int passcode_prompt=R.string.passcode_prompt;
	public static final int app_name=R.string.app_name;
	public static final int edit_server_intro=R.string.edit_server_intro;
	
	/**
	 * Ids named for connection, most-recently-used list and PTZ preset messages.
	 */
	public static final int connecting_server=R.string.connecting_server;
	public static final int requesting_streams=R.string.requesting_streams;
	public static final int streams_updated=R.string.streams_updated;
	public static final int mru_del=R.string.mru_del;
	public static final int no_mru_streams=R.string.no_mru_streams;
	public static final int preset_name=R.string.preset_name;
	public static final int ptz_preset_set=R.string.ptz_preset_set;
	public static final int ptz_preset_failed=R.string.ptz_preset_failed;
	public static final int ptz_preset_name_is_empty=R.string.ptz_preset_name_is_empty;
	public static final int ptz_lost=R.string.ptz_lost;
	public static final int no_presets=R.string.no_presets;
	public static final int resolve_failed=R.string.resolve_failed;
	public static final int connect_failed=R.string.connect_failed;
	public static final int connect=R.string.connect;
	public static final int control_lost=R.string.control_lost;
	public static final int wait_preset_data=R.string.wait_preset_data;
	public static final int no_ptz_on_input=R.string.no_ptz_on_input;
	public static final int no_network=R.string.no_network;
	
	/**
	 * Ids named for video open and repair progress.
	 */
	public static final int opening_video=R.string.opening_video;
	public static final int repairing_video=R.string.repairing_video;
	
	/**
	 * Ids named for video and PTZ session outcomes.
	 */
	public static final int video_lost=R.string.video_lost;
	public static final int video_not_available=R.string.video_not_available;
	public static final int no_arch_permission=R.string.no_arch_permission;
	public static final int video_kicked=R.string.video_kicked;
	public static final int ptz_connected=R.string.ptz_connected;
	public static final int ptz_in_use=R.string.ptz_in_use;
	public static final int ptz_kicked=R.string.ptz_kicked;
	public static final int opening_ptz=R.string.opening_ptz;
	
	/**
	 * complete_fields, invalid_characters_server and invalid_characters_user are the alert
	 * messages that ServerSaveClickListener shows, in that order of checks.
	 */
	public static final int device_too_slow =R.string.device_too_slow;
	public static final int decode_too_slow =R.string.decode_too_slow;
	public static final int auth_fail=R.string.auth_fail;
	public static final int complete_fields=R.string.complete_fields;
	public static final int invalid_characters_server=R.string.invalid_characters_server;
	public static final int invalid_characters_user=R.string.invalid_characters_user;
	public static final int confirm_delete=R.string.confirm_delete;
	public static final int confirm_mru_delete=R.string.confirm_mru_delete;
	
	/**
	 * Ids named for open failures and stream configuration.
	 */
	public static final int video_open_failed=R.string.video_open_failed;
	public static final int ptz_open_failed=R.string.ptz_open_failed;
	public static final int expiry_message=R.string.expiry_message;
	public static final int configure=R.string.configure;
	public static final int config_max_bitrate=R.string.config_max_bitrate;
	public static final int config_min_bitrate=R.string.config_min_bitrate;
	public static final int config_kbps=R.string.config_kbps;
	public static final int config_framerate=R.string.config_framerate;
	public static final int config_dimensions=R.string.config_dimensions;
	public static final int config_apply=R.string.config_apply;
	public static final int config_cancel=R.string.config_cancel;
	public static final int config_reload=R.string.config_reload;
	public static final int config_out_of_date=R.string.config_out_of_date;
	public static final int config_file_applied=R.string.config_file_applied;
	
	/**
	 * Ids named for settings and profile progress.
	 */
	public static final int getting_settings=R.string.getting_settings;
	public static final int get_settings_failed=R.string.get_settings_failed;
	public static final int getting_profile=R.string.getting_profile;
	public static final int config_profiles_failed=R.string.config_profiles_failed;
	public static final int waiting_for_network=R.string.waiting_for_network;
	public static final int applying_config=R.string.applying_config;
	public static final int stream_opening=R.string.stream_opening;
	
	/**
	 * Ids named for map actions.
	 */
	public static final int map_toggle_view_normal=R.string.map_toggle_view_normal;
	public static final int map_toggle_view_satellite=R.string.map_toggle_view_satellite;
	public static final int map_toggle_track_on=R.string.map_toggle_track_on;
	public static final int map_toggle_track_off=R.string.map_toggle_track_off;
	public static final int map_share=R.string.map_share;
	public static final int map_open_in_maps=R.string.map_open_in_maps;
	
	/**
	 * Ids named for input selection.
	 */
	public static final int input=R.string.input;
	public static final int no_inputs=R.string.no_inputs;
	public static final int all_inputs=R.string.all_inputs;
	public static final int choose_input=R.string.choose_input;
	public static final int input_switch_error=R.string.input_switch_error;

	public static final int share_intent_failed=R.string.share_intent_failed;
	public static final int checking_permissions=R.string.checking_permissions;

	/**
	 * password_prompt_each_time is the toast prefix that ServerSaveClickListener adds the server
	 * address to.
	 */
	public static final int password_required=R.string.password_required;
	public static final int password_empty=R.string.password_empty;
	public static final int encryption=R.string.encryption;
	public static final int password_remember=R.string.password_remember;
	public static final int password_prompt_each_time=R.string.password_prompt_each_time;
	public static final int changed_encrypt_msg=R.string.changed_encrypt_msg;
	public static final int changed_encrypt_title=R.string.changed_encrypt_title;
	public static final int new_encrypt_msg=R.string.new_encrypt_msg;
	public static final int new_encrypt_title=R.string.new_encrypt_title;

	/**
	 * Ids named for enhance session states and errors.
	 */
	public static final int enhance_kicked=R.string.enhance_kicked;
	public static final int enhance_in_use=R.string.enhance_in_use;
	public static final int enhance_open_failed=R.string.enhance_open_failed;
	public static final int enhance_lost=R.string.enhance_lost;
	public static final int enhance_connected=R.string.enhance_connected;
	public static final int enhance=R.string.enhance;
	public static final int enhance_session=R.string.enhance_session;
	public static final int enhance_error_retreiving_enhancement=R.string.enhance_error_retreiving_enhancement;
	public static final int enhance_error_sending_enhancement=R.string.enhance_error_sending_enhancement;
	public static final int enhance_requested=R.string.enhance_requested;
	public static final int enhance_selection_error=R.string.enhance_selection_error;
	public static final int enhance_noimage_available=R.string.enhance_noimage_available;
	public static final int enhance_noimage_available_onencoder=R.string.enhance_noimage_available_onencoder;
	public static final int enhance_connecting=R.string.enhance_connecting;
	public static final int enhance_interrupted_image_saved=R.string.enhance_interrupted_image_saved;
	public static final int enhance_interrupted_image_not_saved=R.string.enhance_interrupted_image_not_saved;

	/**
	 * Ids named for enhance selection modes.
	 */
	public static final int enhance_drag_to_select=R.string.enhance_drag_to_select;
	public static final int enhance_use_drag_selection=R.string.enhance_use_drag_selection;
	public static final int enhance_select_second_point=R.string.enhance_select_second_point;
	public static final int enhance_use_twopoint_selection=R.string.enhance_use_twopoint_selection;
	public static final int enhance_use_grow_selection=R.string.enhance_use_grow_selection;
	
	/**
	 * Ids named for deep-sleep configuration, the expiry splash and licence-agreement buttons.
	 */
	public static final int configure_deep_sleep=R.string.configure_deep_sleep;
	public static final int config_sleep_failed=R.string.config_sleep_failed;
	public static final int splash_expired_title=R.string.splash_expired_title;
	public static final int eula_accept=R.string.eula_accept;
	public static final int eula_decline=R.string.eula_decline;
	public static final int splash_expired_message=R.string.splash_expired_message;
	public static final int splash_expired_message_2=R.string.splash_expired_message_2;
	public static final int splash_ok=R.string.splash_ok;

	/**
	 * Ids named for the archive timeout prompt.
	 */
	public static final int archive_timeout_title = R.string.archive_timeout_title;
	public static final int archive_will_timeout = R.string.archive_will_timeout;
	public static final int archive_keep_open = R.string.archive_keep_open;
	public static final int archive_timeout_seconds = R.string.archive_timeout_seconds;

	public static final int archive_streaming = R.string.archive_streaming;

	/**
	 * Ids named for location provider choices.
	 */
	public static final int location = R.string.location;
	public static final int location_providers = R.string.location_providers;
	public static final int location_enable_provider = R.string.location_enable_provider;
	public static final int location_do_not_use = R.string.location_do_not_use;

	/**
	 * This id and the next one map to R.string.no_bookmarks_title and
	 * R.string.no_bookmarks_message, which lack the archive_ prefix of their constants.
	 */
	public static final int archive_no_bookmarks_title = R.string.no_bookmarks_title;
	public static final int archive_no_bookmarks_message = R.string.no_bookmarks_message;
	public static final int archive_select_bookmark = R.string.archive_select_bookmark;
	public static final int archive_delete_bookmark = R.string.archive_delete_bookmark;
	public static final int archive_confirm_delete_bookmark = R.string.archive_confirm_delete_bookmark;
	public static final int archive_bookmark_unavailable = R.string.archive_bookmark_unavailable;
	public static final int archive_bookmark_unavailable_message = R.string.archive_bookmark_unavailable_message;
	public static final int archive_add_bookmark = R.string.archive_add_bookmark;
}
