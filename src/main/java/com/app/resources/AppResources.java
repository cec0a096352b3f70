/*
 * Gathers integer resource identifiers into four static nested groups, for layouts, view ids,
 * drawables and strings, so callers write references such as
 * AppResources.LayoutRes.abc_screen_simple or AppResources.StringRes.close. No number appears in
 * the file: every field copies the field of the same name from the matching group of R, that is
 * R.layout, R.id, R.drawable or R.string. The groups share no state and never refer to one
 * another, and no initializer reads another field of this file, so fields can be read in any
 * order. An entry can only be added once R's group has a field of that exact name, because each
 * right-hand side must resolve when this file compiles.
 */
package com.app.resources;

/**
 * Declared final, so it cannot be subclassed. It holds no fields or methods of its own, only the
 * four nested groups, and each group is reached through the outer class name without creating any
 * instance.
 */
public final class AppResources
{
	/**
	 * Layout identifiers, each read from R.layout under the identical name. As a static nested
	 * class it needs no enclosing instance. Every field is a plain int, so the compiler accepts a
	 * layout value wherever an id, drawable or string value is expected. The group name in the
	 * reference is the only thing that shows which kind of identifier a value is.
	 */
	public static final class LayoutRes
	{
		
		/**
		 * Both sides of each line use one name. Renaming the left side breaks every caller that
		 * uses the old name. A right side with no matching field in R.layout stops this file from
		 * compiling until R has that name.
		 */
		public static final int fragment_notice1 = R.layout.fragment_notice1;
		public static final int fragment_notice_content1 = R.layout.fragment_notice_content1;
		/**
		 * From here the abc_ entries run alphabetically. The order carries no meaning: Java runs
		 * static initializers in textual order, but no initializer here reads another field, so a
		 * new line can go anywhere in the class without changing any value.
		 */
		public static final int abc_action_bar_title_item = R.layout.abc_action_bar_title_item;
		public static final int abc_action_bar_up_container = R.layout.abc_action_bar_up_container;
		public static final int abc_action_menu_item_layout = R.layout.abc_action_menu_item_layout;
		public static final int abc_action_menu_layout = R.layout.abc_action_menu_layout;
		public static final int abc_action_mode_bar = R.layout.abc_action_mode_bar;
		public static final int abc_action_mode_close_item_material = R.layout.abc_action_mode_close_item_material;
		public static final int abc_activity_chooser_view = R.layout.abc_activity_chooser_view;
		public static final int abc_activity_chooser_view_list_item = R.layout.abc_activity_chooser_view_list_item;
		public static final int abc_alert_dialog_button_bar_material = R.layout.abc_alert_dialog_button_bar_material;
		public static final int abc_alert_dialog_material = R.layout.abc_alert_dialog_material;
		public static final int abc_alert_dialog_title_material = R.layout.abc_alert_dialog_title_material;
		public static final int abc_dialog_title_material = R.layout.abc_dialog_title_material;
		public static final int abc_expanded_menu_layout = R.layout.abc_expanded_menu_layout;
		/**
		 * The four abc_list_menu_item_ fields are separate constants with separate values copied
		 * from R.layout. Nothing in this file ties them together or picks one of them at run time;
		 * choosing between them is left to the caller.
		 */
		public static final int abc_list_menu_item_checkbox = R.layout.abc_list_menu_item_checkbox;
		public static final int abc_list_menu_item_icon = R.layout.abc_list_menu_item_icon;
		public static final int abc_list_menu_item_layout = R.layout.abc_list_menu_item_layout;
		public static final int abc_list_menu_item_radio = R.layout.abc_list_menu_item_radio;
		public static final int abc_popup_menu_header_item_layout = R.layout.abc_popup_menu_header_item_layout;
		public static final int abc_popup_menu_item_layout = R.layout.abc_popup_menu_item_layout;
		public static final int abc_screen_content_include = R.layout.abc_screen_content_include;
		public static final int abc_screen_simple = R.layout.abc_screen_simple;
		public static final int abc_screen_simple_overlay_action_mode = R.layout.abc_screen_simple_overlay_action_mode;
		public static final int abc_screen_toolbar = R.layout.abc_screen_toolbar;
		public static final int abc_search_dropdown_item_icons_2line = R.layout.abc_search_dropdown_item_icons_2line;
		public static final int abc_search_view = R.layout.abc_search_view;
		public static final int abc_select_dialog_material = R.layout.abc_select_dialog_material;
		/**
		 * The notification_ entries follow the abc_ block. Deleting one changes nothing else in
		 * this file, but every caller that names it stops compiling. Check for references before
		 * removing any entry.
		 */
		public static final int notification_action = R.layout.notification_action;
		public static final int notification_action_tombstone = R.layout.notification_action_tombstone;
		public static final int notification_media_action = R.layout.notification_media_action;
		public static final int notification_media_cancel_action = R.layout.notification_media_cancel_action;
		/**
		 * The big_media variants, with and without _narrow and _custom, are four independent
		 * fields. Each one mirrors exactly one R.layout field of the same spelling, so a typo on
		 * either side shows up as a compile error rather than a wrong value.
		 */
		public static final int notification_template_big_media = R.layout.notification_template_big_media;
		public static final int notification_template_big_media_custom = R.layout.notification_template_big_media_custom;
		public static final int notification_template_big_media_narrow = R.layout.notification_template_big_media_narrow;
		public static final int notification_template_big_media_narrow_custom = R.layout.notification_template_big_media_narrow_custom;
		public static final int notification_template_custom_big = R.layout.notification_template_custom_big;
		public static final int notification_template_icon_group = R.layout.notification_template_icon_group;
		public static final int notification_template_lines_media = R.layout.notification_template_lines_media;
		public static final int notification_template_media = R.layout.notification_template_media;
		public static final int notification_template_media_custom = R.layout.notification_template_media_custom;
		public static final int notification_template_part_chronometer = R.layout.notification_template_part_chronometer;
		public static final int notification_template_part_time = R.layout.notification_template_part_time;
		/**
		 * The last three layout entries begin with select_dialog_ and support_, outside the abc_
		 * and notification_ runs. Their position is cosmetic, like every other entry's.
		 */
		public static final int select_dialog_item_material = R.layout.select_dialog_item_material;
		public static final int select_dialog_multichoice_material = R.layout.select_dialog_multichoice_material;
		public static final int select_dialog_singlechoice_material = R.layout.select_dialog_singlechoice_material;
		public static final int support_simple_spinner_dropdown_item = R.layout.support_simple_spinner_dropdown_item;
	}	
	
	/**
	 * View identifiers read from R.id. Each nested class is its own scope, so a name only has to
	 * be unique within IdRes. The same name could also appear in LayoutRes or DrawableRes without
	 * a clash, and the two would still be distinct fields reading different groups of R.
	 */
	public final static class IdRes
	{
		/**
		 * The first block, cancel_action through wrap_content, is out of alphabetical order and
		 * sits before the alphabetical run that starts at action0. Moving these lines has no
		 * effect on any value, because no field here reads another.
		 */
		public static final int cancel_action = R.id.cancel_action;
		public static final int end_padder = R.id.end_padder;
		public static final int forever = R.id.forever;
		public static final int normal = R.id.normal;
		public static final int notification_background = R.id.notification_background;
		public static final int notification_main_column = R.id.notification_main_column;
		public static final int notification_main_column_container = R.id.notification_main_column_container;
		public static final int right_icon = R.id.right_icon;
		public static final int right_side = R.id.right_side;
		public static final int tabMode = R.id.tabMode;
		public static final int title_template = R.id.title_template;
		public static final int topPanel = R.id.topPanel;
		public static final int uniform = R.id.uniform;
		public static final int up = R.id.up;
		public static final int wrap_content = R.id.wrap_content;
		/**
		 * From action0 to the end the entries are alphabetical. Camel-case names such as
		 * alertTitle and buttonPanel are kept exactly as R.id spells them, since the right-hand
		 * reference must match R.id's field name character for character.
		 */
		public static final int action0 = R.id.action0;
		public static final int action_bar = R.id.action_bar;
		public static final int action_bar_activity_content = R.id.action_bar_activity_content;
		public static final int action_bar_container = R.id.action_bar_container;
		public static final int action_bar_root = R.id.action_bar_root;
		public static final int action_bar_spinner = R.id.action_bar_spinner;
		public static final int action_bar_subtitle = R.id.action_bar_subtitle;
		public static final int action_bar_title = R.id.action_bar_title;
		public static final int action_container = R.id.action_container;
		public static final int action_context_bar = R.id.action_context_bar;
		public static final int action_divider = R.id.action_divider;
		public static final int action_image = R.id.action_image;
		public static final int action_menu_divider = R.id.action_menu_divider;
		public static final int action_menu_presenter = R.id.action_menu_presenter;
		public static final int action_mode_bar = R.id.action_mode_bar;
		public static final int action_mode_bar_stub = R.id.action_mode_bar_stub;
		public static final int action_mode_close_button = R.id.action_mode_close_button;
		public static final int action_text = R.id.action_text;
		public static final int actions = R.id.actions;
		public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
		public static final int add = R.id.add;
		public static final int alertTitle = R.id.alertTitle;
		public static final int async = R.id.async;
		public static final int blocking = R.id.blocking;
		/**
		 * The four bt entries with a trailing 1 are ordinary int copies like the rest. This file
		 * neither checks nor assigns their values; whatever R.id holds is what callers receive.
		 */
		public static final int btClose1 = R.id.btClose1;
		public static final int btDontShowToday1 = R.id.btDontShowToday1;
		public static final int btNext1 = R.id.btNext1;
		public static final int btPrevious1 = R.id.btPrevious1;
		public static final int buttonPanel = R.id.buttonPanel;
		public static final int checkbox = R.id.checkbox;
		public static final int chronometer = R.id.chronometer;
		/**
		 * container1 and content are unrelated fields despite the shared start. Each mirrors only
		 * its own R.id entry, and nothing here derives one from the other.
		 */
		public static final int container1 = R.id.container1;
		public static final int content = R.id.content;
		public static final int contentPanel = R.id.contentPanel;
		public static final int custom = R.id.custom;
		public static final int customPanel = R.id.customPanel;
		public static final int decor_content_parent = R.id.decor_content_parent;
		public static final int default_activity_button = R.id.default_activity_button;
		public static final int edit_query = R.id.edit_query;
		public static final int expand_activities_button = R.id.expand_activities_button;
		public static final int expanded_menu = R.id.expanded_menu;
		public static final int home = R.id.home;
		public static final int icon = R.id.icon;
		public static final int icon_group = R.id.icon_group;
		public static final int image = R.id.image;
		public static final int info = R.id.info;
		public static final int italic = R.id.italic;
		/**
		 * ivNotice1, llBottomBtns and llIndicator1 keep their mixed-case spelling on both sides.
		 * Changing the case on only one side either breaks callers or fails to resolve against
		 * R.id.
		 */
		public static final int ivNotice1 = R.id.ivNotice1;
		public static final int line1 = R.id.line1;
		public static final int line3 = R.id.line3;
		public static final int listMode = R.id.listMode;
		public static final int list_item = R.id.list_item;
		public static final int llBottomBtns = R.id.llBottomBtns;
		public static final int llIndicator1 = R.id.llIndicator1;
		public static final int media_actions = R.id.media_actions;
		public static final int message = R.id.message;
		public static final int multiply = R.id.multiply;
		/**
		 * A field named none is just another int here. Whatever value R.id gives it, this file
		 * attaches no special meaning to it and never compares against it.
		 */
		public static final int none = R.id.none;
		public static final int parentPanel = R.id.parentPanel;
		public static final int progress_circular = R.id.progress_circular;
		public static final int progress_horizontal = R.id.progress_horizontal;
		public static final int radio = R.id.radio;
		public static final int screen = R.id.screen;
		public static final int scrollIndicatorDown = R.id.scrollIndicatorDown;
		public static final int scrollIndicatorUp = R.id.scrollIndicatorUp;
		public static final int scrollView = R.id.scrollView;
		/**
		 * The search_ entries form a contiguous alphabetical run. Adding another search_ id here
		 * only requires R.id to already define that name.
		 */
		public static final int search_badge = R.id.search_badge;
		public static final int search_bar = R.id.search_bar;
		public static final int search_button = R.id.search_button;
		public static final int search_close_btn = R.id.search_close_btn;
		public static final int search_edit_frame = R.id.search_edit_frame;
		public static final int search_go_btn = R.id.search_go_btn;
		public static final int search_mag_icon = R.id.search_mag_icon;
		public static final int search_plate = R.id.search_plate;
		public static final int search_src_text = R.id.search_src_text;
		public static final int search_voice_btn = R.id.search_voice_btn;
		public static final int select_dialog_listview = R.id.select_dialog_listview;
		public static final int shortcut = R.id.shortcut;
		public static final int spacer = R.id.spacer;
		public static final int split_action_bar = R.id.split_action_bar;
		/**
		 * src_atop, src_in and src_over are three distinct fields, each copied on its own. No
		 * ordering or numeric relation between their values follows from this file.
		 */
		public static final int src_atop = R.id.src_atop;
		public static final int src_in = R.id.src_in;
		public static final int src_over = R.id.src_over;
		public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
		public static final int submenuarrow = R.id.submenuarrow;
		public static final int submit_area = R.id.submit_area;
		public static final int text = R.id.text;
		public static final int text2 = R.id.text2;
		public static final int textSpacerNoButtons = R.id.textSpacerNoButtons;
		public static final int textSpacerNoTitle = R.id.textSpacerNoTitle;
		public static final int time = R.id.time;
		public static final int title = R.id.title;
		/**
		 * Last id entry. Because these are public static final fields, callers can read them but
		 * cannot reassign them after the nested class has been initialized.
		 */
		public static final int titleDividerNoCustom = R.id.titleDividerNoCustom;
	}
	
	/**
	 * Drawable identifiers read from R.drawable, following the same same-name rule as the other
	 * groups. An int taken from here carries no type information, so passing it where a layout or
	 * string identifier is expected still compiles.
	 */
	public final static class DrawableRes
	{		
		public static final int abc_ab_share_pack_mtrl_alpha = R.drawable.abc_ab_share_pack_mtrl_alpha;
		public static final int abc_action_bar_item_background_material = R.drawable.abc_action_bar_item_background_material;
		public static final int abc_btn_borderless_material = R.drawable.abc_btn_borderless_material;
		public static final int abc_btn_check_material = R.drawable.abc_btn_check_material;
		/**
		 * Names ending in digit runs, such as _000 and _015 here or _00001 and _00012 below, are
		 * separate fields and not positions in a sequence. Each is copied individually, and
		 * nothing in this file computes one from another.
		 */
		public static final int abc_btn_check_to_on_mtrl_000 = R.drawable.abc_btn_check_to_on_mtrl_000;
		public static final int abc_btn_check_to_on_mtrl_015 = R.drawable.abc_btn_check_to_on_mtrl_015;
		public static final int abc_btn_colored_material = R.drawable.abc_btn_colored_material;
		public static final int abc_btn_default_mtrl_shape = R.drawable.abc_btn_default_mtrl_shape;
		public static final int abc_btn_radio_material = R.drawable.abc_btn_radio_material;
		public static final int abc_btn_radio_to_on_mtrl_000 = R.drawable.abc_btn_radio_to_on_mtrl_000;
		public static final int abc_btn_radio_to_on_mtrl_015 = R.drawable.abc_btn_radio_to_on_mtrl_015;
		public static final int abc_btn_switch_to_on_mtrl_00001 = R.drawable.abc_btn_switch_to_on_mtrl_00001;
		public static final int abc_btn_switch_to_on_mtrl_00012 = R.drawable.abc_btn_switch_to_on_mtrl_00012;
		public static final int abc_cab_background_internal_bg = R.drawable.abc_cab_background_internal_bg;
		public static final int abc_cab_background_top_material = R.drawable.abc_cab_background_top_material;
		public static final int abc_cab_background_top_mtrl_alpha = R.drawable.abc_cab_background_top_mtrl_alpha;
		public static final int abc_control_background_material = R.drawable.abc_control_background_material;
		public static final int abc_dialog_material_background = R.drawable.abc_dialog_material_background;
		public static final int abc_edit_text_material = R.drawable.abc_edit_text_material;
		public static final int abc_ic_ab_back_material = R.drawable.abc_ic_ab_back_material;
		public static final int abc_ic_arrow_drop_right_black_24dp = R.drawable.abc_ic_arrow_drop_right_black_24dp;
		public static final int abc_ic_clear_material = R.drawable.abc_ic_clear_material;
		public static final int abc_ic_commit_search_api_mtrl_alpha = R.drawable.abc_ic_commit_search_api_mtrl_alpha;
		public static final int abc_ic_go_search_api_material = R.drawable.abc_ic_go_search_api_material;
		public static final int abc_ic_menu_copy_mtrl_am_alpha = R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
		public static final int abc_ic_menu_cut_mtrl_alpha = R.drawable.abc_ic_menu_cut_mtrl_alpha;
		public static final int abc_ic_menu_overflow_material = R.drawable.abc_ic_menu_overflow_material;
		public static final int abc_ic_menu_paste_mtrl_am_alpha = R.drawable.abc_ic_menu_paste_mtrl_am_alpha;
		public static final int abc_ic_menu_selectall_mtrl_alpha = R.drawable.abc_ic_menu_selectall_mtrl_alpha;
		public static final int abc_ic_menu_share_mtrl_alpha = R.drawable.abc_ic_menu_share_mtrl_alpha;
		public static final int abc_ic_search_api_material = R.drawable.abc_ic_search_api_material;
		public static final int abc_ic_star_black_16dp = R.drawable.abc_ic_star_black_16dp;
		public static final int abc_ic_star_black_36dp = R.drawable.abc_ic_star_black_36dp;
		public static final int abc_ic_star_black_48dp = R.drawable.abc_ic_star_black_48dp;
		public static final int abc_ic_star_half_black_16dp = R.drawable.abc_ic_star_half_black_16dp;
		public static final int abc_ic_star_half_black_36dp = R.drawable.abc_ic_star_half_black_36dp;
		public static final int abc_ic_star_half_black_48dp = R.drawable.abc_ic_star_half_black_48dp;
		public static final int abc_ic_voice_search_api_material = R.drawable.abc_ic_voice_search_api_material;
		/**
		 * Dark and light variants appear as separate paired fields. This file does not choose
		 * between them; the pairing exists only in the names.
		 */
		public static final int abc_item_background_holo_dark = R.drawable.abc_item_background_holo_dark;
		public static final int abc_item_background_holo_light = R.drawable.abc_item_background_holo_light;
		public static final int abc_list_divider_mtrl_alpha = R.drawable.abc_list_divider_mtrl_alpha;
		public static final int abc_list_focused_holo = R.drawable.abc_list_focused_holo;
		public static final int abc_list_longpressed_holo = R.drawable.abc_list_longpressed_holo;
		public static final int abc_list_pressed_holo_dark = R.drawable.abc_list_pressed_holo_dark;
		public static final int abc_list_pressed_holo_light = R.drawable.abc_list_pressed_holo_light;
		public static final int abc_list_selector_background_transition_holo_dark = R.drawable.abc_list_selector_background_transition_holo_dark;
		public static final int abc_list_selector_background_transition_holo_light = R.drawable.abc_list_selector_background_transition_holo_light;
		public static final int abc_list_selector_disabled_holo_dark = R.drawable.abc_list_selector_disabled_holo_dark;
		public static final int abc_list_selector_disabled_holo_light = R.drawable.abc_list_selector_disabled_holo_light;
		public static final int abc_list_selector_holo_dark = R.drawable.abc_list_selector_holo_dark;
		public static final int abc_list_selector_holo_light = R.drawable.abc_list_selector_holo_light;
		public static final int abc_menu_hardkey_panel_mtrl_mult = R.drawable.abc_menu_hardkey_panel_mtrl_mult;
		public static final int abc_popup_background_mtrl_mult = R.drawable.abc_popup_background_mtrl_mult;
		public static final int abc_ratingbar_indicator_material = R.drawable.abc_ratingbar_indicator_material;
		public static final int abc_ratingbar_material = R.drawable.abc_ratingbar_material;
		public static final int abc_ratingbar_small_material = R.drawable.abc_ratingbar_small_material;
		public static final int abc_scrubber_control_off_mtrl_alpha = R.drawable.abc_scrubber_control_off_mtrl_alpha;
		public static final int abc_scrubber_control_to_pressed_mtrl_000 = R.drawable.abc_scrubber_control_to_pressed_mtrl_000;
		public static final int abc_scrubber_control_to_pressed_mtrl_005 = R.drawable.abc_scrubber_control_to_pressed_mtrl_005;
		public static final int abc_scrubber_primary_mtrl_alpha = R.drawable.abc_scrubber_primary_mtrl_alpha;
		public static final int abc_scrubber_track_mtrl_alpha = R.drawable.abc_scrubber_track_mtrl_alpha;
		public static final int abc_seekbar_thumb_material = R.drawable.abc_seekbar_thumb_material;
		public static final int abc_seekbar_tick_mark_material = R.drawable.abc_seekbar_tick_mark_material;
		public static final int abc_seekbar_track_material = R.drawable.abc_seekbar_track_material;
		public static final int abc_spinner_mtrl_am_alpha = R.drawable.abc_spinner_mtrl_am_alpha;
		public static final int abc_spinner_textfield_background_material = R.drawable.abc_spinner_textfield_background_material;
		public static final int abc_switch_thumb_material = R.drawable.abc_switch_thumb_material;
		public static final int abc_switch_track_mtrl_alpha = R.drawable.abc_switch_track_mtrl_alpha;
		public static final int abc_tab_indicator_material = R.drawable.abc_tab_indicator_material;
		public static final int abc_tab_indicator_mtrl_alpha = R.drawable.abc_tab_indicator_mtrl_alpha;
		public static final int abc_text_cursor_material = R.drawable.abc_text_cursor_material;
		public static final int abc_text_select_handle_left_mtrl_dark = R.drawable.abc_text_select_handle_left_mtrl_dark;
		public static final int abc_text_select_handle_left_mtrl_light = R.drawable.abc_text_select_handle_left_mtrl_light;
		public static final int abc_text_select_handle_middle_mtrl_dark = R.drawable.abc_text_select_handle_middle_mtrl_dark;
		public static final int abc_text_select_handle_middle_mtrl_light = R.drawable.abc_text_select_handle_middle_mtrl_light;
		public static final int abc_text_select_handle_right_mtrl_dark = R.drawable.abc_text_select_handle_right_mtrl_dark;
		public static final int abc_text_select_handle_right_mtrl_light = R.drawable.abc_text_select_handle_right_mtrl_light;
		public static final int abc_textfield_activated_mtrl_alpha = R.drawable.abc_textfield_activated_mtrl_alpha;
		public static final int abc_textfield_default_mtrl_alpha = R.drawable.abc_textfield_default_mtrl_alpha;
		public static final int abc_textfield_search_activated_mtrl_alpha = R.drawable.abc_textfield_search_activated_mtrl_alpha;
		public static final int abc_textfield_search_default_mtrl_alpha = R.drawable.abc_textfield_search_default_mtrl_alpha;
		public static final int abc_textfield_search_material = R.drawable.abc_textfield_search_material;
		/**
		 * abc_vector_test is copied like every other drawable entry. It has no special handling
		 * here.
		 */
		public static final int abc_vector_test = R.drawable.abc_vector_test;
		/**
		 * ic_left_arrow sits in its alphabetical slot, while its counterpart ic_right_arrow is
		 * appended near the end of the class. The distance between them changes nothing.
		 */
		public static final int ic_left_arrow = R.drawable.ic_left_arrow;
		/**
		 * The notification_ drawables share a prefix with the notification_ layouts in LayoutRes
		 * but live in a different nested class. A same-named pair would still resolve to different
		 * fields of R.
		 */
		public static final int notification_action_background = R.drawable.notification_action_background;
		public static final int notification_bg = R.drawable.notification_bg;
		public static final int notification_bg_low = R.drawable.notification_bg_low;
		public static final int notification_bg_low_normal = R.drawable.notification_bg_low_normal;
		public static final int notification_bg_low_pressed = R.drawable.notification_bg_low_pressed;
		public static final int notification_bg_normal = R.drawable.notification_bg_normal;
		public static final int notification_bg_normal_pressed = R.drawable.notification_bg_normal_pressed;
		public static final int notification_icon_background = R.drawable.notification_icon_background;
		public static final int notification_template_icon_bg = R.drawable.notification_template_icon_bg;
		public static final int notification_template_icon_low_bg = R.drawable.notification_template_icon_low_bg;
		public static final int notification_tile_bg = R.drawable.notification_tile_bg;
		public static final int notify_panel_notification_icon_bg = R.drawable.notify_panel_notification_icon_bg;
		/**
		 * tooltip_frame_dark and tooltip_frame_light close the alphabetical run of the drawable
		 * list.
		 */
		public static final int tooltip_frame_dark = R.drawable.tooltip_frame_dark;
		public static final int tooltip_frame_light = R.drawable.tooltip_frame_light;
		/**
		 * ic_right_arrow and the two dot entries below are appended after the alphabetical run
		 * instead of being slotted in. Their position has no effect on their values.
		 */
		public static final int ic_right_arrow = R.drawable.ic_right_arrow;
		/**
		 * nonselecteditem_dot and selecteditem_dot are independent fields. Any choice between them
		 * happens in callers, not here.
		 */
		public static final int nonselecteditem_dot = R.drawable.nonselecteditem_dot;
		public static final int selecteditem_dot = R.drawable.selecteditem_dot;
	}
	
	/**
	 * String identifiers from R.string. Each field holds an int identifier, not the text itself,
	 * so a caller must still look the text up elsewhere. The same same-name rule applies: the left
	 * name is what callers use, and the right name must exist in R.string.
	 */
	public static final class StringRes
	{
		/**
		 * This entry precedes the alphabetical abc_ run. As with the other groups, declaration
		 * order does not affect any value, because no initializer reads another field.
		 */
		public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
		public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
		public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
		public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
		public static final int abc_action_mode_done = R.string.abc_action_mode_done;
		public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
		public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
		public static final int abc_capital_off = R.string.abc_capital_off;
		public static final int abc_capital_on = R.string.abc_capital_on;
		/**
		 * The abc_font_family_ entries are string identifiers like the rest of this group. The int
		 * value itself carries no font data.
		 */
		public static final int abc_font_family_body_1_material = R.string.abc_font_family_body_1_material;
		public static final int abc_font_family_body_2_material = R.string.abc_font_family_body_2_material;
		public static final int abc_font_family_button_material = R.string.abc_font_family_button_material;
		public static final int abc_font_family_caption_material = R.string.abc_font_family_caption_material;
		public static final int abc_font_family_display_1_material = R.string.abc_font_family_display_1_material;
		public static final int abc_font_family_display_2_material = R.string.abc_font_family_display_2_material;
		public static final int abc_font_family_display_3_material = R.string.abc_font_family_display_3_material;
		public static final int abc_font_family_display_4_material = R.string.abc_font_family_display_4_material;
		public static final int abc_font_family_headline_material = R.string.abc_font_family_headline_material;
		public static final int abc_font_family_menu_material = R.string.abc_font_family_menu_material;
		public static final int abc_font_family_subhead_material = R.string.abc_font_family_subhead_material;
		public static final int abc_font_family_title_material = R.string.abc_font_family_title_material;
		/**
		 * The abc_search and abc_searchview entries are independent constants. Each maps
		 * one-to-one to the R.string field of the same spelling.
		 */
		public static final int abc_search_hint = R.string.abc_search_hint;
		public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
		public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
		public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
		public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
		public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
		public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
		public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;
		public static final int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;
		/**
		 * close and dont_show_today come after the abc_ block and outside its order. Renaming
		 * either on the left breaks every caller that refers to it.
		 */
		public static final int close = R.string.close;
		public static final int dont_show_today = R.string.dont_show_today;
		/**
		 * msg_jsonparse_error, msg_network_error and msg_please_wait share the msg_ prefix but are
		 * unrelated ints. Nothing here groups or selects among them.
		 */
		public static final int msg_jsonparse_error = R.string.msg_jsonparse_error;
		public static final int msg_network_error = R.string.msg_network_error;
		public static final int msg_please_wait = R.string.msg_please_wait;
		/**
		 * Last string entry. Adding a new one means adding the matching name to R.string first;
		 * otherwise the reference on the right does not resolve and this file stops compiling.
		 */
		public static final int search_menu_title = R.string.search_menu_title;
		
	}

}
