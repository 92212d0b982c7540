package com.obsatec.android;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int fab_anim = 2130771996;

    public static int pause_to_play_path = 2130772011;

    public static int play_to_pause_path = 2130772012;

    public static int progress_bar = 2130772013;
  }

  public static final class array {
    private array() {}

    public static int dialog_remove_torrents_title2 = 2130903040;

    public static int main_activity_remove_torrents_title = 2130903041;

    public static int piece_size_entries = 2130903042;

    public static int pref_enc_mode_entries = 2130903043;

    public static int pref_enc_mode_entries_value = 2130903044;

    public static int pref_feed_keep_items_time_entries = 2130903045;

    public static int pref_feed_keep_items_time_entry_values = 2130903046;

    public static int pref_feed_refresh_intervals_entries = 2130903047;

    public static int pref_feed_refresh_intervals_values = 2130903048;

    public static int pref_function_button_entries = 2130903049;

    public static int pref_function_button_entries_value = 2130903050;

    public static int pref_proxy_type_entries = 2130903051;

    public static int pref_proxy_type_entries_value = 2130903052;

    public static int pref_theme_entries = 2130903053;

    public static int pref_theme_entries_value = 2130903054;

    public static int service_settings = 2130903055;

    public static int size_names = 2130903056;

    public static int sort_direction_values = 2130903057;

    public static int sort_torrent_by = 2130903058;

    public static int sort_torrent_values = 2130903059;

    public static int torrent_state_names = 2130903060;
  }

  public static final class attr {
    private attr() {}

    public static int background = 2130968647;

    public static int backgroundBlank = 2130968648;

    public static int curOpenTorrentIndicator = 2130968859;

    public static int defaultRectRipple = 2130968881;

    public static int defaultRoundRipple = 2130968882;

    public static int defaultSelectRect = 2130968883;

    public static int divider = 2130968901;

    public static int dotActive = 2130968905;

    public static int dotInactive = 2130968906;

    public static int dotMargin = 2130968907;

    public static int lightColor = 2130969205;

    public static int morphButtonStyle = 2130969320;

    public static int popupTheme = 2130969414;

    public static int smallText = 2130969505;

    public static int transparentRoundRipple = 2130969700;

    public static int vc_autoMirrored = 2130969712;

    public static int vc_autoStartAnimation = 2130969713;

    public static int vc_backgroundTint = 2130969714;

    public static int vc_backgroundTintMode = 2130969715;

    public static int vc_endDrawable = 2130969716;

    public static int vc_fillAlpha = 2130969717;

    public static int vc_fillColor = 2130969718;

    public static int vc_foregroundTint = 2130969719;

    public static int vc_foregroundTintMode = 2130969720;

    public static int vc_pathData = 2130969721;

    public static int vc_startDrawable = 2130969722;

    public static int vc_strokeAlpha = 2130969723;

    public static int vc_strokeColor = 2130969724;

    public static int vc_strokeLineCap = 2130969725;

    public static int vc_strokeLineJoin = 2130969726;

    public static int vc_strokeMiterLimit = 2130969727;

    public static int vc_strokeWidth = 2130969728;

    public static int vc_tint = 2130969729;

    public static int vc_tintMode = 2130969730;

    public static int vc_translateX = 2130969731;

    public static int vc_translateY = 2130969732;

    public static int vc_trimPathEnd = 2130969733;

    public static int vc_trimPathOffset = 2130969734;

    public static int vc_trimPathStart = 2130969735;

    public static int vc_valueType = 2130969736;

    public static int vc_viewportHeight = 2130969737;

    public static int vc_viewportWidth = 2130969738;
  }

  public static final class bool {
    private bool() {}

    public static int config_materialPreferenceIconSpaceReserved = 2131034115;

    public static int isLargeScreenDevice = 2131034116;

    public static int isTwoPane = 2131034117;
  }

  public static final class color {
    private color() {}

    public static int accent_dark = 2131099673;

    public static int accent_light = 2131099674;

    public static int action_mode = 2131099677;

    public static int action_mode_dark = 2131099678;

    public static int actionbar_color = 2131099679;

    public static int background = 2131099682;

    public static int background_blank = 2131099683;

    public static int background_blank_dark = 2131099684;

    public static int background_dark = 2131099685;

    public static int background_dialog = 2131099686;

    public static int background_dialog_dark = 2131099687;

    public static int background_selected = 2131099692;

    public static int background_transparent = 2131099693;

    public static int black = 2131099694;

    public static int blue = 2131099695;

    public static int btn_flat_divider = 2131099702;

    public static int btn_flat_idle = 2131099703;

    public static int btn_flat_pressed = 2131099704;

    public static int btn_flat_text_disabled = 2131099705;

    public static int btn_flat_text_idle = 2131099706;

    public static int btn_flat_text_pressed = 2131099707;

    public static int color_accent = 2131099717;

    public static int color_primary_dark = 2131099718;

    public static int cur_open_torrent_indicator = 2131099730;

    public static int cur_open_torrent_indicator_dark = 2131099731;

    public static int divider = 2131099774;

    public static int divider_dark = 2131099775;

    public static int drawer_bg = 2131099776;

    public static int drawer_divider = 2131099777;

    public static int drawer_hover = 2131099778;

    public static int drive_selected_normal = 2131099779;

    public static int drive_selected_pressed = 2131099780;

    public static int drive_unselected_normal = 2131099781;

    public static int drive_unselected_pressed = 2131099782;

    public static int error = 2131099783;

    public static int fab_color = 2131099786;

    public static int fab_menu_label_normal = 2131099787;

    public static int fab_menu_shadow = 2131099788;

    public static int file_manager_highlight = 2131099789;

    public static int filter_background = 2131099790;

    public static int flat_text_buttons = 2131099791;

    public static int gray = 2131099794;

    public static int gray_dark = 2131099795;

    public static int gray_light = 2131099796;

    public static int highlighted_text_holo_light = 2131099797;

    public static int indicator_accent = 2131099800;

    public static int ok = 2131099889;

    public static int pieces_cell = 2131099890;

    public static int primary = 2131099904;

    public static int primary_dark = 2131099905;

    public static int primary_disabled = 2131099908;

    public static int primary_hot = 2131099909;

    public static int progress_blue = 2131099916;

    public static int progress_green = 2131099917;

    public static int progress_grey = 2131099918;

    public static int progress_orange = 2131099919;

    public static int red = 2131099921;

    public static int search_accent = 2131099924;

    public static int search_background = 2131099925;

    public static int selected_item = 2131099930;

    public static int selected_item_dark = 2131099931;

    public static int separator = 2131099932;

    public static int tab_text_active = 2131099939;

    public static int tab_text_color = 2131099940;

    public static int tab_text_inactive = 2131099941;

    public static int text_primary = 2131099944;

    public static int text_primary_inverse = 2131099945;

    public static int text_secondary = 2131099946;

    public static int text_secondary_inverse = 2131099947;

    public static int toolbar_icons = 2131099948;

    public static int topbar_icon = 2131099951;

    public static int torrent_list_divider = 2131099952;

    public static int transparent = 2131099953;

    public static int white = 2131099954;

    public static int yellow = 2131099955;
  }

  public static final class dimen {
    private dimen() {}

    public static int activity_detail_vertical_margin = 2131165263;

    public static int activity_horizontal_margin = 2131165264;

    public static int activity_vertical_margin = 2131165265;

    public static int bottom_bar_divider_width = 2131165271;

    public static int bottom_bar_drawable_text_padding = 2131165272;

    public static int bottom_bar_left_right_padding_between_actions_buttons = 2131165273;

    public static int bottom_bar_margin_between_actions_buttons = 2131165274;

    public static int bottom_bar_margin_between_buttons = 2131165275;

    public static int bottom_bar_text_padding_top = 2131165276;

    public static int bottom_bar_text_size = 2131165277;

    public static int button_elevation = 2131165278;

    public static int button_height = 2131165279;

    public static int button_press_elevation = 2131165280;

    public static int button_radius = 2131165281;

    public static int catalog_height = 2131165285;

    public static int catalog_width = 2131165286;

    public static int design_fab_size_mini = 2131165316;

    public static int design_fab_size_normal = 2131165317;

    public static int dialog_add_torrent_first_content_layout_height = 2131165344;

    public static int dialog_add_torrent_first_content_padding = 2131165345;

    public static int dialog_add_torrent_first_radiobutton_left_padding = 2131165346;

    public static int dialog_add_torrent_first_radiogroup_padding = 2131165347;

    public static int dialog_add_torrent_next_content_layout_height = 2131165348;

    public static int dialog_add_torrent_next_medium_text_size = 2131165349;

    public static int dialog_add_torrent_next_small_text_size = 2131165350;

    public static int dialog_add_torrent_next_text_size = 2131165351;

    public static int dialog_bars_height = 2131165352;

    public static int dialog_button_text_size = 2131165353;

    public static int dialog_cancel_text_size = 2131165354;

    public static int dialog_label_text_size = 2131165355;

    public static int dialog_ok_text_size = 2131165356;

    public static int dialog_padding = 2131165357;

    public static int dialog_remove_torrent_file_content_layout_height = 2131165358;

    public static int dialog_select_torrent_file_content_layout_height = 2131165359;

    public static int dialog_select_torrent_file_path_text_size = 2131165360;

    public static int dialog_select_torrent_file_radiogroup_padding_left = 2131165361;

    public static int dialog_select_torrent_file_text_size = 2131165362;

    public static int dialog_title_text_size = 2131165363;

    public static int dialog_torrent_info_content_layout_height = 2131165364;

    public static int dialog_torrent_info_files_list_text_size = 2131165365;

    public static int dialog_torrent_info_text_size = 2131165366;

    public static int dialog_torrent_info_white_text_size = 2131165367;

    public static int drive_button_height = 2131165370;

    public static int empty_content_text_size = 2131165371;

    public static int empty_text_margin_top = 2131165372;

    public static int empty_title_text_size = 2131165373;

    public static int fab_bottom_margin = 2131165374;

    public static int fab_main_bottom_margin = 2131165375;

    public static int fab_right_margin = 2131165376;

    public static int fab_size = 2131165377;

    public static int font_size = 2131165383;

    public static int list_item_bold_text_size = 2131165395;

    public static int list_item_ico_padding = 2131165396;

    public static int list_item_text_left_padding = 2131165397;

    public static int list_item_text_size = 2131165398;

    public static int logo_text_size = 2131165399;

    public static int menu_width = 2131165435;

    public static int mg_image_btn_theme_min_height = 2131165436;

    public static int mg_image_btn_theme_min_width = 2131165437;

    public static int min_width_dialog = 2131165438;

    public static int nav_menu_spacer = 2131165634;

    public static int navigation_drawer_width = 2131165635;

    public static int preference_category_padding_start = 2131165655;

    public static int radio_button_padding = 2131165663;

    public static int radio_button_text_size = 2131165664;

    public static int search_bar_text_size = 2131165665;

    public static int search_fragment_buttons_margin = 2131165666;

    public static int search_height = 2131165667;

    public static int search_radius = 2131165668;

    public static int search_table_cell_width = 2131165669;

    public static int search_table_list_element_text_size = 2131165670;

    public static int search_table_text_size = 2131165671;

    public static int shadow_height = 2131165672;

    public static int statistic_block_padding = 2131165674;

    public static int statistic_bold_text_size = 2131165675;

    public static int statistic_elements_padding = 2131165676;

    public static int statistic_height = 2131165677;

    public static int statistic_normal_text_size = 2131165678;

    public static int status_bar_height = 2131165679;

    public static int tabs_height = 2131165680;

    public static int tabs_text_size = 2131165681;

    public static int test_value = 2131165694;

    public static int tool_bar_top_padding = 2131165695;

    public static int top_and_bottom_bar_height = 2131165704;

    public static int top_bar_margin_between_elements = 2131165705;

    public static int tutorial_last_image_bottom_padding = 2131165706;

    public static int tutorial_layout_margin = 2131165707;

    public static int tutorial_tabs_padding = 2131165708;

    public static int tutorial_tabs_text_size = 2131165709;

    public static int tutorial_text_size = 2131165710;

    public static int tutorial_title_padding = 2131165711;

    public static int tutorial_title_text_size = 2131165712;

    public static int wheel_height = 2131165713;

    public static int wheel_height_full = 2131165714;

    public static int wheel_text_size = 2131165715;

    public static int wheel_width = 2131165716;

    public static int widget_margin = 2131165717;
  }

  public static final class drawable {
    private drawable() {}

    public static int activated_background_indicator = 2131230812;

    public static int ads_background = 2131230813;

    public static int ads_close_icon = 2131230814;

    public static int baseline_visibility_black_24 = 2131230825;

    public static int baseline_visibility_off_black_24 = 2131230826;

    public static int button_primary = 2131230835;

    public static int button_primary_ripple = 2131230836;

    public static int button_shape_primary_disabled = 2131230837;

    public static int button_shape_primary_hot = 2131230838;

    public static int button_shape_primary_normal = 2131230839;

    public static int custom_progress = 2131230859;

    public static int default_rect = 2131230860;

    public static int default_rect_black = 2131230861;

    public static int default_rect_dark = 2131230862;

    public static int default_rect_ripple = 2131230863;

    public static int default_rect_ripple_black = 2131230864;

    public static int default_rect_ripple_dark = 2131230865;

    public static int default_rect_touch = 2131230866;

    public static int default_rect_touch_black = 2131230867;

    public static int default_rect_touch_dark = 2131230868;

    public static int default_round = 2131230869;

    public static int default_round_black = 2131230870;

    public static int default_round_dark = 2131230871;

    public static int default_round_ripple = 2131230872;

    public static int default_round_ripple_black = 2131230873;

    public static int default_round_ripple_dark = 2131230874;

    public static int default_round_touch = 2131230875;

    public static int default_round_touch_black = 2131230876;

    public static int default_round_touch_dark = 2131230877;

    public static int default_select_rect = 2131230878;

    public static int default_select_rect_black = 2131230879;

    public static int default_select_rect_dark = 2131230880;

    public static int dl = 2131230886;

    public static int drawer_item_background = 2131230887;

    public static int drive_bkgnd_selected = 2131230888;

    public static int drive_bkgnd_unselected = 2131230889;

    public static int drive_shadow_bottom = 2131230890;

    public static int empty_bottom = 2131230891;

    public static int empty_search = 2131230892;

    public static int fab_label_background = 2131230894;

    public static int fab_ripple = 2131230895;

    public static int fab_round = 2131230896;

    public static int fab_round_touch = 2131230897;

    public static int filter_background = 2131230898;

    public static int flat_text_buttons = 2131230899;

    public static int help1_top = 2131230902;

    public static int help2_top = 2131230903;

    public static int help3_top = 2131230904;

    public static int help_bottom = 2131230905;

    public static int help_bottom2 = 2131230906;

    public static int ic_action_copy = 2131230907;

    public static int ic_ad_video = 2131230908;

    public static int ic_add_magnet_white = 2131230909;

    public static int ic_add_torrent_white = 2131230910;

    public static int ic_add_white_36dp = 2131230911;

    public static int ic_app_notification = 2131230912;

    public static int ic_arrow_back_white_24dp = 2131230913;

    public static int ic_arrow_down_gray_24dp = 2131230915;

    public static int ic_arrow_drop_down_white_24dp = 2131230916;

    public static int ic_close_white_24dp = 2131230928;

    public static int ic_content_copy_grey600_48dp = 2131230929;

    public static int ic_content_copy_white_24dp = 2131230930;

    public static int ic_delete_white_24dp = 2131230931;

    public static int ic_direction_asc = 2131230932;

    public static int ic_direction_dsc = 2131230933;

    public static int ic_done_white_24dp = 2131230934;

    public static int ic_dots_vertical = 2131230935;

    public static int ic_dots_vertical_white_24dp = 2131230936;

    public static int ic_down = 2131230937;

    public static int ic_drive_external = 2131230938;

    public static int ic_drive_internal = 2131230939;

    public static int ic_error_white_24dp = 2131230940;

    public static int ic_file_grey600_24dp = 2131230941;

    public static int ic_file_white_18dp = 2131230942;

    public static int ic_filter_all = 2131230943;

    public static int ic_folder = 2131230944;

    public static int ic_folder_grey600_24dp = 2131230945;

    public static int ic_folder_move_white_24dp = 2131230946;

    public static int ic_help_grey600_24dp = 2131230947;

    public static int ic_help_indicator = 2131230948;

    public static int ic_help_indicator_hover = 2131230949;

    public static int ic_help_pause = 2131230950;

    public static int ic_help_play = 2131230951;

    public static int ic_home_white_24dp = 2131230952;

    public static int ic_info_white_24dp = 2131230953;

    public static int ic_link_white_18dp = 2131230955;

    public static int ic_link_white_24dp = 2131230956;

    public static int ic_login_google = 2131230957;

    public static int ic_login_vk = 2131230958;

    public static int ic_low_speed = 2131230959;

    public static int ic_magnify_white_24dp = 2131230960;

    public static int ic_main_menu_catalog = 2131230961;

    public static int ic_main_menu_exit = 2131230962;

    public static int ic_main_menu_help = 2131230963;

    public static int ic_main_menu_pause = 2131230964;

    public static int ic_main_menu_play = 2131230965;

    public static int ic_main_menu_settings = 2131230966;

    public static int ic_mg_ads = 2131230969;

    public static int ic_mg_bookmarks = 2131230970;

    public static int ic_mg_catalog = 2131230971;

    public static int ic_mg_custom_dl = 2131230972;

    public static int ic_mg_custom_feedback = 2131230973;

    public static int ic_mg_custom_info = 2131230974;

    public static int ic_mg_custom_logout = 2131230975;

    public static int ic_mg_custom_prefs = 2131230976;

    public static int ic_mg_history = 2131230977;

    public static int ic_mg_login = 2131230978;

    public static int ic_mg_logout = 2131230979;

    public static int ic_mg_menu = 2131230980;

    public static int ic_mg_menu_hover = 2131230981;

    public static int ic_mg_pause = 2131230982;

    public static int ic_mg_pause_hover = 2131230983;

    public static int ic_mg_play = 2131230984;

    public static int ic_mg_play_hover = 2131230985;

    public static int ic_mg_saveto_add_folder = 2131230986;

    public static int ic_mg_saveto_add_folder_disabled = 2131230987;

    public static int ic_mg_saveto_add_folder_hover = 2131230988;

    public static int ic_mg_settings = 2131230989;

    public static int ic_mg_subs = 2131230990;

    public static int ic_mg_telegram = 2131230991;

    public static int ic_mg_vk = 2131230992;

    public static int ic_mode_edit_white_18dp = 2131230993;

    public static int ic_mode_edit_white_24dp = 2131230994;

    public static int ic_more_vert_black_24dp = 2131230995;

    public static int ic_more_vert_grey600_24dp = 2131230996;

    public static int ic_notification = 2131231001;

    public static int ic_open_folder = 2131231002;

    public static int ic_pause_white_24dp = 2131231004;

    public static int ic_play_arrow_white_24dp = 2131231007;

    public static int ic_playlist_add_white_24dp = 2131231009;

    public static int ic_plus_white = 2131231010;

    public static int ic_power_settings_new_white_24dp = 2131231011;

    public static int ic_refresh_white_24dp = 2131231012;

    public static int ic_repeat_white_24dp = 2131231013;

    public static int ic_rss_feed_white_24dp = 2131231014;

    public static int ic_save_white_24dp = 2131231015;

    public static int ic_saveto_dl = 2131231016;

    public static int ic_search = 2131231017;

    public static int ic_search_download = 2131231018;

    public static int ic_search_placeholder = 2131231019;

    public static int ic_search_play = 2131231020;

    public static int ic_search_white_24dp = 2131231021;

    public static int ic_select_all_white_24dp = 2131231022;

    public static int ic_select_audio_track = 2131231023;

    public static int ic_select_spu_track = 2131231024;

    public static int ic_settings_white_24dp = 2131231025;

    public static int ic_share_24dp = 2131231026;

    public static int ic_share_white_24dp = 2131231027;

    public static int ic_sort_size = 2131231028;

    public static int ic_sort_speed = 2131231029;

    public static int ic_sort_type = 2131231030;

    public static int ic_sort_white_24dp = 2131231031;

    public static int ic_speed_divider = 2131231032;

    public static int ic_speed_download = 2131231033;

    public static int ic_speed_upload = 2131231034;

    public static int ic_speedometer_white_24dp = 2131231035;

    public static int ic_star_selected = 2131231036;

    public static int ic_star_unselected = 2131231037;

    public static int ic_swap_vert_white_24dp = 2131231039;

    public static int ic_torrent_file = 2131231040;

    public static int ic_torrent_pause = 2131231041;

    public static int ic_torrent_select = 2131231042;

    public static int ic_torrent_start = 2131231043;

    public static int ic_type_google = 2131231044;

    public static int ic_type_vk = 2131231045;

    public static int ic_up = 2131231046;

    public static int ic_video_play = 2131231047;

    public static int ic_wifi_tethering_white_24dp = 2131231048;

    public static int ic_youtube = 2131231049;

    public static int ic_youtube_placeholder = 2131231050;

    public static int image_not_loaded = 2131231051;

    public static int infatica_logo = 2131231052;

    public static int infatica_logo2 = 2131231053;

    public static int item_background = 2131231054;

    public static int list_divider = 2131231055;

    public static int list_divider_dark = 2131231056;

    public static int login_button = 2131231057;

    public static int main_menu_delete = 2131231058;

    public static int menu_logout = 2131231069;

    public static int pause_to_play = 2131231094;

    public static int pause_vector = 2131231095;

    public static int play_to_pause = 2131231096;

    public static int play_vector = 2131231097;

    public static int popup_menu_dark = 2131231098;

    public static int popup_menu_light = 2131231099;

    public static int progress_blue = 2131231101;

    public static int progress_green = 2131231102;

    public static int progress_orange = 2131231103;

    public static int rate_background = 2131231104;

    public static int round_button_big = 2131231105;

    public static int rounded_white_background = 2131231106;

    public static int search_background = 2131231107;

    public static int search_button_background = 2131231108;

    public static int search_gradient = 2131231109;

    public static int shadow_bottom = 2131231110;

    public static int splash = 2131231111;

    public static int start_tour_1 = 2131231112;

    public static int start_tour_2 = 2131231113;

    public static int start_tour_3 = 2131231114;

    public static int start_tour_4_1 = 2131231115;

    public static int start_tour_4_2 = 2131231116;

    public static int start_tour_5 = 2131231117;

    public static int start_tour_6 = 2131231118;

    public static int start_tour_7 = 2131231119;

    public static int start_tour_arrow = 2131231120;

    public static int start_tour_bg = 2131231121;

    public static int start_tour_button_background = 2131231122;

    public static int tab_indicator_bg = 2131231123;

    public static int tab_indicator_bg_hover = 2131231124;

    public static int table_mode_divider = 2131231125;

    public static int table_mode_divider_dark = 2131231126;

    public static int toolbar_spinner_dropdown_arrow_ripple = 2131231128;

    public static int toolbar_spinner_dropdown_arrow_round = 2131231129;

    public static int toolbar_spinner_dropdown_arrow_round_touch = 2131231130;

    public static int topbar_button = 2131231133;

    public static int torrent_list_default_circle = 2131231134;

    public static int transparent_round_ripple = 2131231135;

    public static int transparent_round_ripple_black = 2131231136;

    public static int transparent_round_ripple_dark = 2131231137;

    public static int up = 2131231138;

    public static int user_placeholder = 2131231139;
  }

  public static final class id {
    private id() {}

    public static int StartTourCloseButton = 2131296268;

    public static int action_button = 2131296316;

    public static int action_search = 2131296326;

    public static int add = 2131296330;

    public static int add_button = 2131296331;

    public static int add_folder_button = 2131296332;

    public static int add_link_menu = 2131296333;

    public static int add_torrent_dialog_add_menu = 2131296334;

    public static int add_torrent_fragmentContainer = 2131296335;

    public static int add_torrent_viewpager = 2131296336;

    public static int add_trackers_menu = 2131296337;

    public static int ads_button1 = 2131296340;

    public static int ads_button2 = 2131296341;

    public static int ads_button3 = 2131296342;

    public static int ads_other_discount1 = 2131296343;

    public static int ads_other_discount2 = 2131296344;

    public static int ads_other_period1 = 2131296345;

    public static int ads_other_period2 = 2131296346;

    public static int ads_other_price1 = 2131296347;

    public static int ads_other_price2 = 2131296348;

    public static int ads_other_title = 2131296349;

    public static int ads_personal_action = 2131296350;

    public static int ads_personal_summary = 2131296351;

    public static int ads_personal_title = 2131296352;

    public static int ads_personal_title2 = 2131296353;

    public static int ads_title = 2131296354;

    public static int app_bar = 2131296378;

    public static int avatar_image_view = 2131296386;

    public static int avatar_type_image_view = 2131296387;

    public static int back_button = 2131296388;

    public static int banner_close_button = 2131296389;

    public static int banner_close_button2 = 2131296390;

    public static int banner_container_bottom = 2131296391;

    public static int banner_container_top = 2131296392;

    public static int bevel = 2131296398;

    public static int blank_textview = 2131296399;

    public static int bottom_bar = 2131296402;

    public static int build_progress = 2131296407;

    public static int butt = 2131296408;

    public static int button = 2131296409;

    public static int button1 = 2131296410;

    public static int button2 = 2131296411;

    public static int button3 = 2131296412;

    public static int button4 = 2131296413;

    public static int button_download = 2131296415;

    public static int button_download_layout = 2131296416;

    public static int button_layout = 2131296417;

    public static int buttons_layout = 2131296418;

    public static int buy_button2 = 2131296419;

    public static int buy_button3 = 2131296420;

    public static int cancel_button = 2131296424;

    public static int change_priority_menu = 2131296431;

    public static int check_for_update_text_view = 2131296432;

    public static int check_updates_layout = 2131296433;

    public static int clear_button = 2131296443;

    public static int close_button = 2131296448;

    public static int close_button2 = 2131296449;

    public static int comment = 2131296452;

    public static int comments = 2131296453;

    public static int container = 2131296457;

    public static int content_layout = 2131296460;

    public static int content_text_view = 2131296461;

    public static int coordinator_layout = 2131296465;

    public static int copy_feed_channel_url_menu = 2131296466;

    public static int count_text_view = 2131296468;

    public static int create_torrent_dialog_create_menu = 2131296471;

    public static int create_torrent_fragmentContainer = 2131296472;

    public static int debug_add_magnet_item = 2131296479;

    public static int debug_add_magnet_item0 = 2131296480;

    public static int debug_add_magnet_item1 = 2131296481;

    public static int debug_add_magnet_item2 = 2131296482;

    public static int debug_add_magnet_item3 = 2131296483;

    public static int debug_add_magnet_item4 = 2131296484;

    public static int debug_add_magnet_item5 = 2131296485;

    public static int debug_add_magnet_item6 = 2131296486;

    public static int debug_add_torrent_item = 2131296487;

    public static int debug_add_torrent_item0 = 2131296488;

    public static int debug_add_torrent_item1 = 2131296489;

    public static int debug_add_torrent_item2 = 2131296490;

    public static int debug_add_torrent_item3 = 2131296491;

    public static int debug_add_torrent_item4 = 2131296492;

    public static int debug_add_torrent_item5 = 2131296493;

    public static int debug_add_torrent_item6 = 2131296494;

    public static int debug_add_torrent_item7 = 2131296495;

    public static int debug_catalog = 2131296496;

    public static int debug_item = 2131296497;

    public static int debug_ru_account = 2131296498;

    public static int debug_show_storages_info = 2131296499;

    public static int debug_start_tour = 2131296500;

    public static int delete_feed_channel_menu = 2131296505;

    public static int delete_torrent_menu = 2131296506;

    public static int delete_tracker_url = 2131296507;

    public static int detail_fragment_container = 2131296515;

    public static int detail_title = 2131296516;

    public static int detail_toolbar = 2131296517;

    public static int detail_torrent_files_fragmentContainer = 2131296518;

    public static int detail_torrent_fragmentContainer = 2131296519;

    public static int detail_torrent_tabs = 2131296520;

    public static int detail_torrent_viewpager = 2131296521;

    public static int dialog_delete_torrent_with_downloaded_files = 2131296523;

    public static int dialog_priorities_group = 2131296524;

    public static int dialog_priority_high = 2131296525;

    public static int dialog_priority_low = 2131296526;

    public static int dialog_priority_normal = 2131296527;

    public static int dialog_sort_by = 2131296528;

    public static int dialog_sort_by_ascending = 2131296529;

    public static int dialog_sort_by_descending = 2131296530;

    public static int dialog_sort_direction = 2131296531;

    public static int direction_image_view = 2131296534;

    public static int download_button = 2131296541;

    public static int download_image_view = 2131296542;

    public static int download_limit = 2131296543;

    public static int download_progress = 2131296544;

    public static int drawer_layout = 2131296553;

    public static int drawer_list_view = 2131296554;

    public static int drive_view = 2131296555;

    public static int duration_text_view = 2131296557;

    public static int edit_feed_channel_menu = 2131296562;

    public static int edit_text = 2131296564;

    public static int email_edit_text = 2131296567;

    public static int email_text_view = 2131296568;

    public static int empty_ads_space = 2131296569;

    public static int empty_content_label = 2131296570;

    public static int empty_view_peer_list = 2131296571;

    public static int empty_view_torrent_list = 2131296572;

    public static int enable_sequential_download_text_view = 2131296573;

    public static int export_feed_channels_menu = 2131296582;

    public static int eye_button = 2131296583;

    public static int fab = 2131296584;

    public static int fab2 = 2131296585;

    public static int fab3 = 2131296586;

    public static int fab_layout2 = 2131296588;

    public static int fab_layout3 = 2131296589;

    public static int fake_toolbar = 2131296591;

    public static int feed_channel_error = 2131296592;

    public static int feed_last_update = 2131296593;

    public static int feed_name = 2131296594;

    public static int feed_url = 2131296595;

    public static int feedback_text_view = 2131296596;

    public static int fetch_magnet_progress = 2131296597;

    public static int file_chooser_button = 2131296598;

    public static int file_icon = 2131296599;

    public static int file_list = 2131296600;

    public static int file_name = 2131296601;

    public static int file_or_dir_path = 2131296602;

    public static int file_progress = 2131296603;

    public static int file_selected = 2131296604;

    public static int file_size = 2131296605;

    public static int file_status = 2131296606;

    public static int filemanager_home_menu = 2131296607;

    public static int filemanager_ok_menu = 2131296608;

    public static int files_size = 2131296609;

    public static int filter_icon = 2131296614;

    public static int filter_layout = 2131296615;

    public static int filter_mark = 2131296616;

    public static int filter_text_view = 2131296617;

    public static int floatType = 2131296621;

    public static int folder_chooser_button = 2131296623;

    public static int force_announce_torrent_menu = 2131296624;

    public static int force_recheck_torrent_menu = 2131296625;

    public static int fragment_container = 2131296627;

    public static int frame = 2131296629;

    public static int free_space = 2131296631;

    public static int help1Content = 2131296643;

    public static int help1Title = 2131296644;

    public static int image_view = 2131296659;

    public static int import_feed_channels_menu = 2131296665;

    public static int indicator = 2131296667;

    public static int indicator_cur_open_torrent = 2131296668;

    public static int indicator_layout = 2131296669;

    public static int info_text_view = 2131296671;

    public static int intType = 2131296672;

    public static int item_feed_channel_list = 2131296676;

    public static int item_feed_items_list = 2131296677;

    public static int item_file_list = 2131296678;

    public static int item_menu = 2131296679;

    public static int item_peers_list = 2131296680;

    public static int item_pub_date = 2131296681;

    public static int item_title = 2131296682;

    public static int item_trackers_list = 2131296684;

    public static int later_button = 2131296688;

    public static int layout_comments = 2131296690;

    public static int layout_download_limit = 2131296691;

    public static int layout_file_name = 2131296692;

    public static int layout_multiline_text_input_dialog = 2131296693;

    public static int layout_skip_files = 2131296694;

    public static int layout_text_input_dialog = 2131296695;

    public static int layout_torrent_added = 2131296696;

    public static int layout_torrent_count = 2131296697;

    public static int layout_torrent_create_date = 2131296698;

    public static int layout_torrent_size = 2131296699;

    public static int layout_tracker_urls = 2131296700;

    public static int layout_upload_limit = 2131296701;

    public static int layout_web_seed_urls = 2131296702;

    public static int lightColor = 2131296707;

    public static int linear_layout = 2131296711;

    public static int login_button = 2131296716;

    public static int login_google_button = 2131296717;

    public static int login_vk_button = 2131296718;

    public static int logout_layout = 2131296719;

    public static int main_menu_about = 2131296721;

    public static int main_menu_add_magnet = 2131296722;

    public static int main_menu_add_torrent = 2131296723;

    public static int main_menu_ads = 2131296724;

    public static int main_menu_anchor = 2131296725;

    public static int main_menu_bookmarks = 2131296726;

    public static int main_menu_catalog = 2131296727;

    public static int main_menu_downloads = 2131296728;

    public static int main_menu_exit = 2131296729;

    public static int main_menu_help = 2131296730;

    public static int main_menu_history = 2131296731;

    public static int main_menu_item = 2131296732;

    public static int main_menu_login = 2131296733;

    public static int main_menu_logout = 2131296734;

    public static int main_menu_purchase = 2131296735;

    public static int main_menu_search = 2131296736;

    public static int main_menu_settings = 2131296737;

    public static int main_menu_subs = 2131296738;

    public static int main_menu_telegram = 2131296739;

    public static int main_menu_vk = 2131296740;

    public static int mark_as_read_menu = 2131296741;

    public static int mediaget_downloads_fragment = 2131296767;

    public static int menu_drawer_layout = 2131296768;

    public static int miter = 2131296773;

    public static int multiline_text_input_dialog = 2131296804;

    public static int multiply = 2131296805;

    public static int ok_button = 2131296826;

    public static int open_article_menu = 2131296829;

    public static int open_file_menu = 2131296830;

    public static int open_folder_button = 2131296831;

    public static int option_optimize_alignment = 2131296832;

    public static int option_private_torrent = 2131296833;

    public static int option_start_seeding = 2131296834;

    public static int overlay = 2131296837;

    public static int pager = 2131296840;

    public static int pass_edit_text = 2131296846;

    public static int pathType = 2131296850;

    public static int pause_resume_torrent_menu = 2131296851;

    public static int peer_client = 2131296853;

    public static int peer_connection_type = 2131296854;

    public static int peer_ip = 2131296855;

    public static int peer_list = 2131296856;

    public static int peer_port = 2131296857;

    public static int peer_progress = 2131296858;

    public static int peer_relevance = 2131296859;

    public static int peer_total_download_upload = 2131296860;

    public static int peer_up_down_speed = 2131296861;

    public static int personal_button = 2131296863;

    public static int piece_map = 2131296864;

    public static int piece_map_scroll_view = 2131296865;

    public static int pieces_count = 2131296866;

    public static int pieces_layout = 2131296867;

    public static int pieces_size = 2131296868;

    public static int pieces_view = 2131296869;

    public static int play_image_view = 2131296871;

    public static int popup_bkgnd = 2131296872;

    public static int privacy_policy_text_view = 2131296878;

    public static int progress_bar = 2131296880;

    public static int progress_text = 2131296883;

    public static int progress_view = 2131296884;

    public static int radio_button_audio = 2131296886;

    public static int radio_button_video = 2131296887;

    public static int radio_button_video_audio = 2131296888;

    public static int radio_group1 = 2131296889;

    public static int radio_group_quality = 2131296890;

    public static int rating_bar = 2131296891;

    public static int recycler_view = 2131296894;

    public static int refresh_feed_channel_menu = 2131296895;

    public static int register_button = 2131296896;

    public static int restore_button = 2131296897;

    public static int resumeAll = 2131296898;

    public static int ripping_text_view = 2131296904;

    public static int root_layout = 2131296905;

    public static int root_view = 2131296906;

    public static int round = 2131296907;

    public static int save_changes_button = 2131296911;

    public static int save_torrent_file_menu = 2131296914;

    public static int screen = 2131296917;

    public static int scroll_view = 2131296922;

    public static int search_button = 2131296926;

    public static int search_button_youtube = 2131296927;

    public static int search_placeholder = 2131296932;

    public static int search_placeholder_text_view = 2131296933;

    public static int select_all_channels_menu = 2131296940;

    public static int select_all_torrent_menu = 2131296941;

    public static int select_image_view = 2131296943;

    public static int sequential_download = 2131296946;

    public static int sequential_download_text = 2131296947;

    public static int settings_fragmentContainer = 2131296948;

    public static int share_button = 2131296949;

    public static int share_magnet_menu = 2131296950;

    public static int share_menu_copy_file_to_download_item = 2131296951;

    public static int share_menu_copy_torrent_to_download_item = 2131296952;

    public static int share_menu_play_video_item = 2131296953;

    public static int share_menu_select_and_copy_file_to_download_item = 2131296954;

    public static int share_menu_share_file_item = 2131296955;

    public static int share_menu_share_video_item = 2131296956;

    public static int share_stream_url_menu = 2131296957;

    public static int share_torrent_menu = 2131296958;

    public static int share_url_menu = 2131296959;

    public static int size_text = 2131296967;

    public static int size_text_view = 2131296968;

    public static int skip_files = 2131296970;

    public static int sort_direction = 2131296979;

    public static int sort_icon = 2131296980;

    public static int sort_layout = 2131296981;

    public static int sort_mark = 2131296982;

    public static int sp_text = 2131296984;

    public static int speed_text = 2131296987;

    public static int square = 2131296994;

    public static int src_atop = 2131296995;

    public static int src_in = 2131296996;

    public static int src_over = 2131296997;

    public static int star_image1 = 2131296999;

    public static int star_image2 = 2131297000;

    public static int star_image3 = 2131297001;

    public static int start_stop_image_view = 2131297006;

    public static int start_torrent = 2131297007;

    public static int start_torrent_text_view = 2131297008;

    public static int statusBarKitKat = 2131297011;

    public static int stopAll = 2131297014;

    public static int storage_name_and_size = 2131297015;

    public static int storage_path = 2131297016;

    public static int storage_title = 2131297017;

    public static int submit_button = 2131297021;

    public static int summary_text_view = 2131297022;

    public static int swipe_container = 2131297026;

    public static int tcInfoDl = 2131297042;

    public static int tcInfoLoaded = 2131297043;

    public static int tcInfoPath = 2131297044;

    public static int tcInfoPercCompl = 2131297045;

    public static int tcInfoTimeLeft = 2131297046;

    public static int tcInfoUp = 2131297047;

    public static int tcInfoUpLoaded = 2131297048;

    public static int tcPeersCount = 2131297049;

    public static int tcSeedsCount = 2131297050;

    public static int text_input_dialog = 2131297062;

    public static int text_view = 2131297066;

    public static int text_view1 = 2131297067;

    public static int text_view2 = 2131297068;

    public static int text_view3 = 2131297069;

    public static int time_picker = 2131297080;

    public static int title_cur_folder_path = 2131297083;

    public static int title_text_view = 2131297085;

    public static int toolbar = 2131297087;

    public static int toolbar_spinner = 2131297090;

    public static int topbar_layout = 2131297094;

    public static int torrent_added = 2131297095;

    public static int torrent_create_date = 2131297096;

    public static int torrent_file_count = 2131297097;

    public static int torrent_hash_sum = 2131297098;

    public static int torrent_list = 2131297099;

    public static int torrent_name = 2131297100;

    public static int torrent_progress = 2131297101;

    public static int torrent_size = 2131297102;

    public static int torrent_speed_limit = 2131297103;

    public static int torrent_state_ETA = 2131297104;

    public static int torrent_state_active_time = 2131297105;

    public static int torrent_state_availability = 2131297106;

    public static int torrent_state_downloading = 2131297107;

    public static int torrent_state_leechers = 2131297108;

    public static int torrent_state_pieces = 2131297109;

    public static int torrent_state_seeding_time = 2131297110;

    public static int torrent_state_seeds = 2131297111;

    public static int torrent_state_share_ratio = 2131297112;

    public static int torrent_state_speed = 2131297113;

    public static int torrent_state_uploaded = 2131297114;

    public static int tracker_list = 2131297116;

    public static int tracker_status = 2131297117;

    public static int tracker_url = 2131297118;

    public static int tracker_urls = 2131297119;

    public static int tvStatDownload = 2131297128;

    public static int tvStatFreeSpace = 2131297129;

    public static int tvStatUpload = 2131297130;

    public static int updates_layout = 2131297135;

    public static int updates_switch = 2131297136;

    public static int upload_limit = 2131297137;

    public static int upload_torrent_into = 2131297138;

    public static int user_name_text_view = 2131297140;

    public static int version_layout = 2131297141;

    public static int version_text_view = 2131297142;

    public static int video_play_button = 2131297144;

    public static int video_title_text_view = 2131297146;

    public static int view_pager = 2131297148;

    public static int view_pager_indicator = 2131297149;

    public static int vk_sign_in_button = 2131297157;

    public static int voice_button = 2131297158;

    public static int webView = 2131297159;

    public static int web_seed_urls = 2131297160;

    public static int year_text_view = 2131297170;
  }

  public static final class integer {
    private integer() {}

    public static int anim_duration = 2131361794;

    public static int com_vk_sdk_AppId = 2131361798;

    public static int fab_animation_duration = 2131361803;

    public static int left_menu_duration = 2131361806;
  }

  public static final class layout {
    private layout() {}

    public static int activity_about = 2131492892;

    public static int activity_add_torrent = 2131492893;

    public static int activity_ads = 2131492894;

    public static int activity_catalog = 2131492895;

    public static int activity_create_torrent = 2131492896;

    public static int activity_detail_torrent = 2131492897;

    public static int activity_filemanager_dialog = 2131492898;

    public static int activity_fragment = 2131492899;

    public static int activity_infatica_ads = 2131492900;

    public static int activity_login = 2131492901;

    public static int activity_low_speed = 2131492902;

    public static int activity_main = 2131492903;

    public static int activity_main_portrait = 2131492904;

    public static int activity_preference = 2131492906;

    public static int activity_rate = 2131492907;

    public static int activity_search = 2131492908;

    public static int activity_search_full = 2131492909;

    public static int activity_select_file_in_torrent = 2131492910;

    public static int activity_settings = 2131492911;

    public static int activity_settings_land = 2131492912;

    public static int activity_vlc_player = 2131492913;

    public static int activity_vlc_wait = 2131492914;

    public static int activity_vlc_wait_release = 2131492915;

    public static int activity_web_view = 2131492916;

    public static int activity_youtube_download = 2131492917;

    public static int add_torrent_info = 2131492918;

    public static int create_torrent = 2131492922;

    public static int create_torrent_fields = 2131492923;

    public static int debug_activity = 2131492925;

    public static int detail_torrent_info = 2131492941;

    public static int dialog_add_magnet = 2131492942;

    public static int dialog_change_priority = 2131492943;

    public static int dialog_copy_torrents = 2131492944;

    public static int dialog_delete_torrent = 2131492945;

    public static int dialog_edit_text = 2131492946;

    public static int dialog_error = 2131492947;

    public static int dialog_magnet_include_prior = 2131492948;

    public static int dialog_multiline_text_input = 2131492949;

    public static int dialog_progress = 2131492950;

    public static int dialog_progress2 = 2131492951;

    public static int dialog_sorting = 2131492953;

    public static int dialog_speed_limit = 2131492954;

    public static int dialog_text_input = 2131492955;

    public static int dialog_wait_for_download = 2131492956;

    public static int drive_helper = 2131492957;

    public static int fab_layout = 2131492959;

    public static int filemanager_storage_spinner_item = 2131492960;

    public static int filemanager_storage_spinner_item_dropdown = 2131492961;

    public static int fragment_add_torrent = 2131492962;

    public static int fragment_add_torrent_files = 2131492963;

    public static int fragment_add_torrent_info = 2131492964;

    public static int fragment_add_torrent_info_600dp_land = 2131492965;

    public static int fragment_blank = 2131492966;

    public static int fragment_create_torrent = 2131492967;

    public static int fragment_custom_preference = 2131492968;

    public static int fragment_detail_torrent = 2131492969;

    public static int fragment_detail_torrent_600dp_land = 2131492970;

    public static int fragment_detail_torrent_files = 2131492971;

    public static int fragment_detail_torrent_info = 2131492972;

    public static int fragment_detail_torrent_peer_list = 2131492973;

    public static int fragment_detail_torrent_pieces = 2131492974;

    public static int fragment_detail_torrent_state = 2131492975;

    public static int fragment_detail_torrent_tracker_list = 2131492976;

    public static int fragment_downloads = 2131492977;

    public static int fragment_help = 2131492978;

    public static int fragment_login = 2131492979;

    public static int fragment_main = 2131492980;

    public static int fragment_register = 2131492983;

    public static int fragment_restore_pass = 2131492984;

    public static int fragment_restore_pass_ok = 2131492985;

    public static int fragment_select_file_in_torrent = 2131492986;

    public static int item_catalog_list = 2131492990;

    public static int item_catalog_list_item = 2131492991;

    public static int item_feed_channel_list = 2131492992;

    public static int item_feed_items_list = 2131492993;

    public static int item_file = 2131492994;

    public static int item_filemanager = 2131492995;

    public static int item_filter_view = 2131492996;

    public static int item_login = 2131492997;

    public static int item_peers_list = 2131492998;

    public static int item_progress = 2131492999;

    public static int item_search = 2131493000;

    public static int item_search_torrent = 2131493001;

    public static int item_search_youtube = 2131493002;

    public static int item_sort_view = 2131493003;

    public static int item_space = 2131493004;

    public static int item_suggest = 2131493005;

    public static int item_text = 2131493006;

    public static int item_torrent_content_file = 2131493007;

    public static int item_torrent_downloadable_file = 2131493008;

    public static int item_torrent_filter = 2131493009;

    public static int item_torrent_list = 2131493010;

    public static int item_torrent_search = 2131493011;

    public static int item_trackers_list = 2131493012;

    public static int item_user = 2131493013;

    public static int item_youtube_list = 2131493014;

    public static int mg_help_addtorrent = 2131493029;

    public static int mg_help_downloads = 2131493030;

    public static int mg_help_search = 2131493031;

    public static int nav_drawer_list_item = 2131493061;

    public static int preference_dialog_time = 2131493081;

    public static int preference_light_color = 2131493086;

    public static int spinner_item_dropdown = 2131493099;

    public static int start_tour_1 = 2131493100;

    public static int start_tour_2 = 2131493101;

    public static int start_tour_3 = 2131493102;

    public static int start_tour_4 = 2131493103;

    public static int start_tour_5 = 2131493104;

    public static int start_tour_6 = 2131493105;

    public static int start_tour_7 = 2131493106;

    public static int start_tour_helper = 2131493107;

    public static int statusbar_kitkat = 2131493108;

    public static int toolbar_spinner = 2131493127;

    public static int toolbar_spinner_item_actionbar = 2131493128;

    public static int view_drive = 2131493129;

    public static int view_tab_page_indicator2 = 2131493130;
  }

  public static final class menu {
    private menu() {}

    public static int add_torrent = 2131558400;

    public static int create_torrent = 2131558401;

    public static int detail_torrent = 2131558402;

    public static int detail_torrent_files_action_mode = 2131558403;

    public static int detail_torrent_trackers_action_mode = 2131558404;

    public static int feed = 2131558405;

    public static int feed_action_mode = 2131558406;

    public static int feed_item_popup = 2131558407;

    public static int feed_items = 2131558408;

    public static int filemanager = 2131558409;

    public static int main_action_mode = 2131558410;

    public static int main_activity_actions = 2131558411;

    public static int main_context = 2131558412;

    public static int main_menu = 2131558413;

    public static int share_menu = 2131558416;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131623936;

    public static int ic_shortcut_add = 2131623937;

    public static int ic_shortcut_rss_feed = 2131623938;
  }

  public static final class string {
    private string() {}

    public static int about = 2131820571;

    public static int about_privacy_policy = 2131820572;

    public static int add = 2131820573;

    public static int add_feed_channel = 2131820574;

    public static int add_link = 2131820575;

    public static int add_magnet_from_clipboard = 2131820576;

    public static int add_torrent_title = 2131820577;

    public static int add_trackers = 2131820578;

    public static int ads_action1 = 2131820579;

    public static int ads_action2 = 2131820580;

    public static int ads_action3 = 2131820581;

    public static int ads_block_go = 2131820582;

    public static int ads_block_summary = 2131820583;

    public static int ads_block_title = 2131820584;

    public static int ads_other_discount1 = 2131820585;

    public static int ads_other_discount2 = 2131820586;

    public static int ads_other_period1 = 2131820587;

    public static int ads_other_period2 = 2131820588;

    public static int ads_other_price1 = 2131820589;

    public static int ads_other_price2 = 2131820590;

    public static int ads_other_title = 2131820591;

    public static int ads_personal_action = 2131820592;

    public static int ads_personal_summary = 2131820593;

    public static int ads_personal_title = 2131820594;

    public static int ads_personal_title2 = 2131820595;

    public static int ads_title = 2131820596;

    public static int app_error_occurred = 2131820598;

    public static int app_name = 2131820599;

    public static int app_running_in_the_background = 2131820600;

    public static int apply = 2131820602;

    public static int appodeal_key = 2131820603;

    public static int ask_ignore_battery_optimizations_message = 2131820604;

    public static int auth_email = 2131820605;

    public static int auth_go_to_login = 2131820606;

    public static int auth_go_to_register = 2131820607;

    public static int auth_instruction_sent = 2131820608;

    public static int auth_login = 2131820609;

    public static int auth_or = 2131820610;

    public static int auth_pass = 2131820611;

    public static int auth_pass_forgot = 2131820612;

    public static int auth_pass_restore = 2131820613;

    public static int auth_recovery_instruction = 2131820614;

    public static int auth_register = 2131820615;

    public static int auth_restore = 2131820616;

    public static int back_button_label = 2131820617;

    public static int cancel = 2131820627;

    public static int catalog_btn_load_more = 2131820629;

    public static int catalog_btn_loading_failed = 2131820630;

    public static int catalog_btn_play = 2131820631;

    public static int catalog_btn_run = 2131820632;

    public static int catalog_notification_off = 2131820633;

    public static int catalog_notification_on = 2131820634;

    public static int catalog_tab_genre = 2131820635;

    public static int catalog_tab_new = 2131820636;

    public static int catalog_tab_popular = 2131820637;

    public static int catalog_text_loading_failed = 2131820638;

    public static int catalog_torrent_description = 2131820639;

    public static int catalog_torrent_genre = 2131820640;

    public static int catalog_torrent_rating = 2131820641;

    public static int catalog_torrent_seasons = 2131820642;

    public static int catalog_torrent_seasons_select = 2131820643;

    public static int catalog_torrent_torrents = 2131820644;

    public static int catalog_torrent_trailer = 2131820645;

    public static int catalog_torrent_year = 2131820646;

    public static int change_priority = 2131820647;

    public static int change_priority_high = 2131820648;

    public static int change_priority_low = 2131820649;

    public static int change_priority_normal = 2131820650;

    public static int com_crashlytics_android_build_id = 2131820656;

    public static int comments = 2131820657;

    public static int copy_link = 2131820677;

    public static int copy_torrents_dialog_canceled = 2131820678;

    public static int copy_torrents_dialog_completed = 2131820679;

    public static int copy_torrents_dialog_not_enough_space = 2131820680;

    public static int copy_torrents_dialog_not_found = 2131820681;

    public static int create_torrent = 2131820682;

    public static int create_torrent_options = 2131820683;

    public static int decode_torrent_default_message = 2131820684;

    public static int decode_torrent_downloading_torrent_message = 2131820685;

    public static int decode_torrent_fetch_magnet_message = 2131820686;

    public static int decode_torrent_fetch_magnet_message_fail = 2131820687;

    public static int decode_torrent_progress_title = 2131820688;

    public static int def = 2131820689;

    public static int default_web_client_id = 2131820690;

    public static int delete = 2131820691;

    public static int delete_selected_channel = 2131820692;

    public static int delete_selected_channels = 2131820693;

    public static int delete_selected_torrent = 2131820694;

    public static int delete_selected_torrents = 2131820695;

    public static int delete_selected_tracker = 2131820696;

    public static int delete_selected_trackers = 2131820697;

    public static int delete_torrent_with_downloaded_files = 2131820698;

    public static int deleting = 2131820699;

    public static int deselect_all = 2131820700;

    public static int dialog_add_link_title = 2131820701;

    public static int dialog_add_trackers = 2131820702;

    public static int dialog_btn_choose = 2131820703;

    public static int dialog_btn_next = 2131820704;

    public static int dialog_change_priority_title = 2131820706;

    public static int dialog_message_enter_folder_name = 2131820707;

    public static int dialog_message_no_internet_connection = 2131820708;

    public static int dialog_message_remove_torrent = 2131820709;

    public static int dialog_message_search = 2131820710;

    public static int dialog_new_folder_title = 2131820711;

    public static int dialog_remove_torrents_title1 = 2131820713;

    public static int dialog_remove_torrents_title3 = 2131820714;

    public static int dialog_select_audio_track = 2131820715;

    public static int dialog_select_spu_track = 2131820716;

    public static int dialog_select_time = 2131820717;

    public static int dialog_title_add_torrent = 2131820718;

    public static int dialog_title_create_folder = 2131820719;

    public static int dialog_title_download_torrent_file = 2131820720;

    public static int dialog_title_remove_torrent = 2131820721;

    public static int dialog_title_save_to = 2131820723;

    public static int dialog_title_select_torrent_file = 2131820724;

    public static int dir_chooser_title = 2131820725;

    public static int download_counter_ETA_template = 2131820726;

    public static int download_counter_template = 2131820727;

    public static int download_speed = 2131820728;

    public static int download_upload_speed_template = 2131820729;

    public static int downloading_torrent_notify_template = 2131820730;

    public static int downloads_finished_notify = 2131820731;

    public static int drawer_close = 2131820732;

    public static int drawer_open = 2131820733;

    public static int drive_external_storage = 2131820734;

    public static int drive_external_storage2 = 2131820735;

    public static int drive_internal_title = 2131820736;

    public static int drive_summary = 2131820737;

    public static int dummy_text = 2131820738;

    public static int edit = 2131820739;

    public static int edit_feed_channel = 2131820740;

    public static int elapsed_time_format_d_h_mm = 2131820741;

    public static int elapsed_time_format_h_mm_ss = 2131820742;

    public static int elapsed_time_format_mm_ss = 2131820743;

    public static int elapsed_time_format_ss = 2131820744;

    public static int enable_sequential_download = 2131820745;

    public static int error = 2131820746;

    public static int error_add_torrent = 2131820747;

    public static int error_cannot_add_channel = 2131820748;

    public static int error_comment_prompt = 2131820749;

    public static int error_create_torrent = 2131820750;

    public static int error_decode_torrent = 2131820751;

    public static int error_dialog_new_folder = 2131820752;

    public static int error_empty_link = 2131820753;

    public static int error_export_feeds = 2131820754;

    public static int error_fetch_link = 2131820755;

    public static int error_field_required = 2131820756;

    public static int error_file_exists = 2131820757;

    public static int error_file_not_found_add_torrent = 2131820758;

    public static int error_free_space = 2131820759;

    public static int error_import_feeds = 2131820761;

    public static int error_import_invalid_format = 2131820762;

    public static int error_invalid_link = 2131820763;

    public static int error_invalid_link_or_path = 2131820764;

    public static int error_io_add_torrent = 2131820765;

    public static int error_io_torrent = 2131820766;

    public static int error_no_files_selected = 2131820767;

    public static int error_open_dir = 2131820768;

    public static int error_open_torrent_file = 2131820769;

    public static int error_perm_write_in_folder = 2131820770;

    public static int error_save_torrent_file = 2131820771;

    public static int error_template = 2131820772;

    public static int error_torrent_not_found = 2131820773;

    public static int exact_alarm_permission_warning = 2131820774;

    public static int export_feed_channels = 2131820776;

    public static int export_feeds_successfully = 2131820777;

    public static int external_storage_name = 2131820779;

    public static int fast_tour_close_dialog_button_cancel = 2131820782;

    public static int fast_tour_close_dialog_button_close = 2131820783;

    public static int fast_tour_close_dialog_check_text = 2131820784;

    public static int fast_tour_close_dialog_title = 2131820785;

    public static int feed = 2131820786;

    public static int feed_auto_download = 2131820787;

    public static int feed_channel_list_empty = 2131820788;

    public static int feed_do_not_download_immediately = 2131820789;

    public static int feed_filter_prompt = 2131820790;

    public static int feed_item_list_empty = 2131820791;

    public static int feed_item_open_article_url = 2131820792;

    public static int feed_items = 2131820793;

    public static int feed_last_update_never = 2131820794;

    public static int feed_last_update_template = 2131820795;

    public static int feed_name = 2131820796;

    public static int feed_use_regex = 2131820797;

    public static int feedback_body = 2131820798;

    public static int feedback_subj = 2131820799;

    public static int feeds_file_selection_dialog_title = 2131820800;

    public static int file_chooser_title = 2131820801;

    public static int file_downloading_status_template = 2131820802;

    public static int file_is_too_large_error = 2131820803;

    public static int file_name = 2131820804;

    public static int file_name_is_empty = 2131820805;

    public static int file_not_ready_1 = 2131820806;

    public static int file_not_ready_2 = 2131820807;

    public static int file_or_folder_for_seeding = 2131820808;

    public static int file_or_folder_not_found = 2131820809;

    public static int file_priority_high = 2131820810;

    public static int file_priority_low = 2131820811;

    public static int file_priority_mixed = 2131820812;

    public static int file_priority_normal = 2131820813;

    public static int file_status_template = 2131820814;

    public static int file_system_warning = 2131820815;

    public static int file_system_warning2 = 2131820816;

    public static int files_size = 2131820817;

    public static int filter = 2131820818;

    public static int filter_all = 2131820819;

    public static int filter_high = 2131820820;

    public static int filter_middle = 2131820821;

    public static int filter_other = 2131820822;

    public static int firebase_database_url = 2131820823;

    public static int folder_is_empty = 2131820824;

    public static int folder_to_save_not_found = 2131820825;

    public static int force_announce_torrent = 2131820826;

    public static int force_recheck_torrent = 2131820827;

    public static int foreground_notification = 2131820828;

    public static int format_time_day = 2131820829;

    public static int format_time_hour = 2131820830;

    public static int format_time_min = 2131820831;

    public static int format_time_sec = 2131820832;

    public static int free_space = 2131820833;

    public static int gcm_defaultSenderId = 2131820834;

    public static int google_api_key = 2131820835;

    public static int google_app_id = 2131820836;

    public static int google_crash_reporting_api_key = 2131820837;

    public static int google_storage_bucket = 2131820838;

    public static int hint_search = 2131820840;

    public static int home_directory = 2131820841;

    public static int import_feed_channels = 2131820843;

    public static int import_feeds_successfully = 2131820844;

    public static int install = 2131820845;

    public static int internal_storage_name = 2131820846;

    public static int invalid_url = 2131820847;

    public static int ip_filter_add_error = 2131820848;

    public static int ip_filter_add_success = 2131820849;

    public static int keyboard_clear = 2131820852;

    public static int keyboard_search = 2131820853;

    public static int keyboard_space = 2131820854;

    public static int label_all = 2131820855;

    public static int label_audio = 2131820856;

    public static int label_available_size = 2131820857;

    public static int label_browse = 2131820858;

    public static int label_bytes = 2131820859;

    public static int label_change = 2131820860;

    public static int label_completed = 2131820861;

    public static int label_delete_torrent_and_content = 2131820862;

    public static int label_delete_torrent_file = 2131820863;

    public static int label_details = 2131820864;

    public static int label_dl = 2131820865;

    public static int label_download_list_empty = 2131820866;

    public static int label_download_list_empty_string = 2131820867;

    public static int label_download_list_finished_empty_string = 2131820868;

    public static int label_downloading = 2131820869;

    public static int label_enter_the_url_or_magnet = 2131820870;

    public static int label_files = 2131820871;

    public static int label_files_dot = 2131820872;

    public static int label_folder = 2131820873;

    public static int label_format = 2131820874;

    public static int label_free_space = 2131820875;

    public static int label_gigabytes = 2131820876;

    public static int label_help1_content = 2131820877;

    public static int label_help1_title = 2131820878;

    public static int label_help2_content = 2131820879;

    public static int label_help2_title = 2131820880;

    public static int label_help3_content = 2131820881;

    public static int label_help3_title = 2131820882;

    public static int label_kilobytes = 2131820883;

    public static int label_media = 2131820884;

    public static int label_megabytes = 2131820885;

    public static int label_music = 2131820886;

    public static int label_of = 2131820887;

    public static int label_parent_directory = 2131820888;

    public static int label_per_second = 2131820889;

    public static int label_quality = 2131820890;

    public static int label_search_results_for = 2131820891;

    public static int label_select_torrent = 2131820892;

    public static int label_selected = 2131820893;

    public static int label_size = 2131820894;

    public static int label_source = 2131820895;

    public static int label_test_number = 2131820896;

    public static int label_torrent = 2131820897;

    public static int label_torrent_file = 2131820898;

    public static int label_total_size = 2131820899;

    public static int label_ul = 2131820900;

    public static int label_video = 2131820901;

    public static int label_video_audio = 2131820902;

    public static int last_back_message = 2131820903;

    public static int last_back_neg = 2131820904;

    public static int last_back_pos = 2131820905;

    public static int last_back_title = 2131820906;

    public static int link = 2131820907;

    public static int link_copied_to_clipboard = 2131820908;

    public static int list_time_left = 2131820909;

    public static int listen_failed_error = 2131820910;

    public static int low_speed1 = 2131820911;

    public static int low_speed2 = 2131820912;

    public static int low_speed3 = 2131820913;

    public static int low_speed4 = 2131820914;

    public static int low_speed5 = 2131820915;

    public static int low_speed6 = 2131820916;

    public static int magnet_dialog_hide = 2131820917;

    public static int magnet_include_file_priorities = 2131820918;

    public static int magnet_loading_error = 2131820919;

    public static int magnet_loading_text = 2131820920;

    public static int magnet_loading_title = 2131820921;

    public static int magnet_more_about_bep53 = 2131820922;

    public static int main_empty_torrent_list = 2131820923;

    public static int mark_as_read = 2131820924;

    public static int menu = 2131820945;

    public static int menu_btn_add_magnet = 2131820946;

    public static int menu_btn_add_magnet2 = 2131820947;

    public static int menu_btn_add_torrent = 2131820948;

    public static int menu_btn_add_torrent2 = 2131820949;

    public static int menu_btn_delete = 2131820950;

    public static int menu_btn_menu = 2131820951;

    public static int menu_btn_pause = 2131820952;

    public static int menu_btn_pause_all = 2131820953;

    public static int menu_btn_resume = 2131820954;

    public static int menu_btn_resume_all = 2131820955;

    public static int menu_btn_search = 2131820956;

    public static int more_details = 2131820957;

    public static int nat_error_title = 2131820993;

    public static int navigation_menu_ads = 2131820996;

    public static int navigation_menu_bookmarks = 2131820997;

    public static int navigation_menu_catalog = 2131820998;

    public static int navigation_menu_downloads = 2131820999;

    public static int navigation_menu_exit = 2131821000;

    public static int navigation_menu_help = 2131821001;

    public static int navigation_menu_history = 2131821002;

    public static int navigation_menu_logout = 2131821003;

    public static int navigation_menu_purchase = 2131821004;

    public static int navigation_menu_settings = 2131821005;

    public static int navigation_menu_subs = 2131821006;

    public static int navigation_menu_telegram = 2131821007;

    public static int navigation_menu_vk = 2131821008;

    public static int network_offline = 2131821009;

    public static int network_online = 2131821010;

    public static int no = 2131821012;

    public static int no_rights = 2131821013;

    public static int not_available = 2131821014;

    public static int ok = 2131821016;

    public static int open_file = 2131821017;

    public static int open_using = 2131821018;

    public static int option_optimize_alignment = 2131821019;

    public static int option_private_torrent = 2131821020;

    public static int option_start_seeding = 2131821021;

    public static int optional_hint = 2131821022;

    public static int other_torrent_notify_template = 2131821023;

    public static int partner_ads_cancel = 2131821024;

    public static int partner_ads_mini_text1 = 2131821025;

    public static int partner_ads_mini_text2 = 2131821026;

    public static int partner_ads_mini_text3 = 2131821027;

    public static int partner_ads_mini_text4 = 2131821028;

    public static int partner_ads_ok = 2131821029;

    public static int partner_ads_text1 = 2131821030;

    public static int partner_ads_text2 = 2131821031;

    public static int partner_ads_text3 = 2131821032;

    public static int partner_ads_title = 2131821033;

    public static int path_pause = 2131821039;

    public static int path_play = 2131821040;

    public static int pause_torrent = 2131821041;

    public static int peer_client = 2131821042;

    public static int peer_connection_type = 2131821043;

    public static int peer_connection_type_bittorrent = 2131821044;

    public static int peer_connection_type_utp = 2131821045;

    public static int peer_connection_type_web = 2131821046;

    public static int peer_list_empty = 2131821047;

    public static int peer_port = 2131821048;

    public static int peer_relevance = 2131821049;

    public static int peer_total_download_upload = 2131821050;

    public static int peers_template = 2131821051;

    public static int percent_of_size = 2131821052;

    public static int perm_denied_title = 2131821053;

    public static int perm_denied_title2 = 2131821054;

    public static int perm_denied_warning = 2131821055;

    public static int perm_denied_warning2 = 2131821056;

    public static int perm_denied_yes = 2131821057;

    public static int permission_denied = 2131821058;

    public static int permission_warning = 2131821059;

    public static int piece_map = 2131821060;

    public static int piece_size = 2131821061;

    public static int pref_auto_manage_summary = 2131821062;

    public static int pref_auto_manage_title = 2131821063;

    public static int pref_autostart_summary = 2131821064;

    public static int pref_autostart_title = 2131821065;

    public static int pref_battery_control_summary = 2131821066;

    public static int pref_battery_control_title = 2131821067;

    public static int pref_cpu_do_not_sleep_summary = 2131821068;

    public static int pref_cpu_do_not_sleep_title = 2131821069;

    public static int pref_custom_battery_control_dialog_summary = 2131821070;

    public static int pref_custom_battery_control_summary = 2131821071;

    public static int pref_custom_battery_control_title = 2131821072;

    public static int pref_custom_battery_control_value_title = 2131821073;

    public static int pref_dir_to_watch_title = 2131821074;

    public static int pref_download_and_upload_only_when_charging_summary = 2131821075;

    public static int pref_download_and_upload_only_when_charging_title = 2131821076;

    public static int pref_enable_dht_summary = 2131821077;

    public static int pref_enable_dht_title = 2131821078;

    public static int pref_enable_ip_filtering_summary = 2131821079;

    public static int pref_enable_ip_filtering_title = 2131821080;

    public static int pref_enable_lsd_summary = 2131821081;

    public static int pref_enable_lsd_title = 2131821082;

    public static int pref_enable_natpmp_title = 2131821083;

    public static int pref_enable_scheduling_shutdown_summary = 2131821084;

    public static int pref_enable_scheduling_shutdown_title = 2131821085;

    public static int pref_enable_scheduling_start_summary = 2131821086;

    public static int pref_enable_scheduling_start_title = 2131821087;

    public static int pref_enable_upnp_title = 2131821088;

    public static int pref_enable_utp_summary = 2131821089;

    public static int pref_enable_utp_title = 2131821090;

    public static int pref_enc_in_connections_title = 2131821091;

    public static int pref_enc_mode_disable_value = 2131821092;

    public static int pref_enc_mode_prefer_value = 2131821093;

    public static int pref_enc_mode_require_value = 2131821094;

    public static int pref_enc_mode_title = 2131821095;

    public static int pref_enc_out_connections_title = 2131821096;

    public static int pref_encryption_category = 2131821097;

    public static int pref_feed_auto_refresh_summary = 2131821098;

    public static int pref_feed_auto_refresh_title = 2131821099;

    public static int pref_feed_auto_refresh_wifi_only_title = 2131821100;

    public static int pref_feed_keep_items_time_title = 2131821101;

    public static int pref_feed_refresh_interval_title = 2131821102;

    public static int pref_feed_start_torrents_summary = 2131821103;

    public static int pref_feed_start_torrents_title = 2131821104;

    public static int pref_force_proxy_title = 2131821105;

    public static int pref_foreground_notification_category = 2131821106;

    public static int pref_function_button_add_value = 2131821107;

    public static int pref_function_button_pause_value = 2131821108;

    public static int pref_function_button_title = 2131821109;

    public static int pref_header_appearance = 2131821110;

    public static int pref_header_behavior = 2131821111;

    public static int pref_header_feed = 2131821112;

    public static int pref_header_limitations = 2131821113;

    public static int pref_header_network = 2131821114;

    public static int pref_header_scheduling = 2131821115;

    public static int pref_header_storage = 2131821116;

    public static int pref_header_streaming = 2131821117;

    public static int pref_ip_filtering_category = 2131821118;

    public static int pref_ip_filtering_file_title = 2131821119;

    public static int pref_keep_alive_summary = 2131821120;

    public static int pref_keep_alive_title = 2131821121;

    public static int pref_key_apply_proxy = 2131821122;

    public static int pref_key_auto_manage = 2131821123;

    public static int pref_key_autostart = 2131821124;

    public static int pref_key_battery_control = 2131821125;

    public static int pref_key_cpu_do_not_sleep = 2131821126;

    public static int pref_key_custom_battery_control = 2131821127;

    public static int pref_key_custom_battery_control_value = 2131821128;

    public static int pref_key_dir_to_watch = 2131821129;

    public static int pref_key_download_and_upload_only_when_charging = 2131821130;

    public static int pref_key_enable_dht = 2131821131;

    public static int pref_key_enable_ip_filtering = 2131821132;

    public static int pref_key_enable_lsd = 2131821133;

    public static int pref_key_enable_natpmp = 2131821134;

    public static int pref_key_enable_scheduling_shutdown = 2131821135;

    public static int pref_key_enable_scheduling_start = 2131821136;

    public static int pref_key_enable_upnp = 2131821137;

    public static int pref_key_enable_utp = 2131821138;

    public static int pref_key_enc_in_connections = 2131821139;

    public static int pref_key_enc_mode = 2131821140;

    public static int pref_key_enc_out_connections = 2131821141;

    public static int pref_key_feed_auto_refresh = 2131821142;

    public static int pref_key_feed_auto_refresh_wifi_only = 2131821143;

    public static int pref_key_feed_keep_items_time = 2131821144;

    public static int pref_key_feed_refresh_interval = 2131821145;

    public static int pref_key_feed_start_torrents = 2131821146;

    public static int pref_key_filemanager_last_dir = 2131821147;

    public static int pref_key_foreground_notify_func_button = 2131821148;

    public static int pref_key_ip_filtering_file = 2131821149;

    public static int pref_key_keep_alive = 2131821150;

    public static int pref_key_led_indicator_color_notify = 2131821151;

    public static int pref_key_led_indicator_notify = 2131821152;

    public static int pref_key_max_active_downloads = 2131821153;

    public static int pref_key_max_active_torrents = 2131821154;

    public static int pref_key_max_active_uploads = 2131821155;

    public static int pref_key_max_connections = 2131821156;

    public static int pref_key_max_connections_per_torrent = 2131821157;

    public static int pref_key_max_download_speed = 2131821158;

    public static int pref_key_max_upload_speed = 2131821159;

    public static int pref_key_max_uploads_per_torrent = 2131821160;

    public static int pref_key_move_after_download = 2131821161;

    public static int pref_key_move_after_download_in = 2131821162;

    public static int pref_key_notify_sound = 2131821163;

    public static int pref_key_play_sound_notify = 2131821164;

    public static int pref_key_port = 2131821165;

    public static int pref_key_proxy_address = 2131821166;

    public static int pref_key_proxy_changed = 2131821167;

    public static int pref_key_proxy_login = 2131821168;

    public static int pref_key_proxy_password = 2131821169;

    public static int pref_key_proxy_peers_too = 2131821170;

    public static int pref_key_proxy_port = 2131821171;

    public static int pref_key_proxy_requires_auth = 2131821172;

    public static int pref_key_proxy_settings = 2131821173;

    public static int pref_key_proxy_type = 2131821174;

    public static int pref_key_save_torrent_files = 2131821175;

    public static int pref_key_save_torrent_files_in = 2131821176;

    public static int pref_key_save_torrents_in = 2131821177;

    public static int pref_key_scheduling_run_only_once = 2131821178;

    public static int pref_key_scheduling_shutdown_time = 2131821179;

    public static int pref_key_scheduling_start_time = 2131821180;

    public static int pref_key_scheduling_switch_wifi = 2131821181;

    public static int pref_key_show_nat_errors = 2131821182;

    public static int pref_key_shutdown_downloads_complete = 2131821183;

    public static int pref_key_sort_torrent_by = 2131821184;

    public static int pref_key_sort_torrent_direction = 2131821185;

    public static int pref_key_streaming_enable = 2131821186;

    public static int pref_key_streaming_hostname = 2131821187;

    public static int pref_key_streaming_port = 2131821188;

    public static int pref_key_theme = 2131821189;

    public static int pref_key_torrent_finish_notify = 2131821190;

    public static int pref_key_use_random_port = 2131821191;

    public static int pref_key_vibration_notify = 2131821192;

    public static int pref_key_watch_dir = 2131821193;

    public static int pref_key_wifi_only = 2131821194;

    public static int pref_led_indicator_color_notify_title = 2131821195;

    public static int pref_led_indicator_notify_title = 2131821196;

    public static int pref_max_active_downloads_title = 2131821197;

    public static int pref_max_active_torrents_title = 2131821198;

    public static int pref_max_active_uploads_downloads_dialog_msg = 2131821199;

    public static int pref_max_active_uploads_title = 2131821200;

    public static int pref_max_connections_per_torrent_summary = 2131821201;

    public static int pref_max_connections_per_torrent_title = 2131821202;

    public static int pref_max_connections_summary = 2131821203;

    public static int pref_max_connections_title = 2131821204;

    public static int pref_max_download_speed_title = 2131821205;

    public static int pref_max_upload_speed_title = 2131821206;

    public static int pref_max_uploads_per_torrent_summary = 2131821207;

    public static int pref_max_uploads_per_torrent_title = 2131821208;

    public static int pref_move_after_download_in_title = 2131821209;

    public static int pref_move_after_download_title = 2131821210;

    public static int pref_notification_category = 2131821211;

    public static int pref_notify_sound_title = 2131821212;

    public static int pref_partner = 2131821213;

    public static int pref_partner_title = 2131821214;

    public static int pref_play_sound_notify_title = 2131821215;

    public static int pref_port_settings_category = 2131821216;

    public static int pref_port_title = 2131821217;

    public static int pref_power_management_category = 2131821218;

    public static int pref_proxy_address_title = 2131821219;

    public static int pref_proxy_login_title = 2131821220;

    public static int pref_proxy_password_title = 2131821221;

    public static int pref_proxy_peers_too_summary = 2131821222;

    public static int pref_proxy_peers_too_title = 2131821223;

    public static int pref_proxy_port_title = 2131821224;

    public static int pref_proxy_requires_auth_summary = 2131821225;

    public static int pref_proxy_requires_auth_title = 2131821226;

    public static int pref_proxy_settings_title = 2131821227;

    public static int pref_proxy_type_http_value = 2131821228;

    public static int pref_proxy_type_none_value = 2131821229;

    public static int pref_proxy_type_socks4_value = 2131821230;

    public static int pref_proxy_type_socks5_value = 2131821231;

    public static int pref_proxy_type_title = 2131821232;

    public static int pref_save_torrent_files_in_title = 2131821233;

    public static int pref_save_torrent_files_summary = 2131821234;

    public static int pref_save_torrent_files_title = 2131821235;

    public static int pref_save_torrents_in_title = 2131821236;

    public static int pref_scheduling_run_only_once_title = 2131821237;

    public static int pref_scheduling_switch_wifi_summary = 2131821238;

    public static int pref_scheduling_switch_wifi_title = 2131821239;

    public static int pref_show_nat_errors = 2131821240;

    public static int pref_shutdown_downloads_complete_summary = 2131821241;

    public static int pref_shutdown_downloads_complete_title = 2131821242;

    public static int pref_speed_category = 2131821243;

    public static int pref_streaming_enable_summary = 2131821244;

    public static int pref_streaming_enable_title = 2131821245;

    public static int pref_streaming_error = 2131821246;

    public static int pref_streaming_hostname = 2131821247;

    public static int pref_streaming_port = 2131821248;

    public static int pref_theme_category = 2131821249;

    public static int pref_theme_dark_value = 2131821250;

    public static int pref_theme_light_value = 2131821251;

    public static int pref_theme_system = 2131821252;

    public static int pref_theme_title = 2131821253;

    public static int pref_torrent_finish_notify_summary = 2131821254;

    public static int pref_torrent_finish_notify_title = 2131821255;

    public static int pref_torrent_queueing_category = 2131821256;

    public static int pref_use_random_port_title = 2131821257;

    public static int pref_vibration_notify_title = 2131821258;

    public static int pref_watch_dir_summary = 2131821259;

    public static int pref_watch_dir_title = 2131821260;

    public static int pref_wifi_only_summary = 2131821261;

    public static int pref_wifi_only_title = 2131821262;

    public static int preferences_auto_start = 2131821264;

    public static int preferences_download_limit = 2131821265;

    public static int preferences_feedback = 2131821266;

    public static int preferences_libtorrent_license = 2131821267;

    public static int preferences_listen_port = 2131821268;

    public static int preferences_lsd = 2131821269;

    public static int preferences_natpmp = 2131821270;

    public static int preferences_notifications_sound = 2131821271;

    public static int preferences_only_on_ac = 2131821272;

    public static int preferences_only_on_wifi = 2131821273;

    public static int preferences_show_notification = 2131821274;

    public static int preferences_stop_on_battery_low = 2131821275;

    public static int preferences_stop_on_battery_low_summary = 2131821276;

    public static int preferences_torrent_save_path = 2131821277;

    public static int preferences_upload_limit = 2131821278;

    public static int preferences_upnp = 2131821279;

    public static int preferences_version = 2131821280;

    public static int project_id = 2131821281;

    public static int proxy_settings_applied = 2131821282;

    public static int proxy_settings_apply_after_reboot = 2131821283;

    public static int radio_label_local_storage = 2131821284;

    public static int radio_label_magnet = 2131821285;

    public static int radio_label_memory_1 = 2131821286;

    public static int radio_label_memory_2 = 2131821287;

    public static int rate_later = 2131821288;

    public static int rate_submit = 2131821289;

    public static int rate_text = 2131821290;

    public static int rate_thank = 2131821291;

    public static int rate_thank_you = 2131821292;

    public static int rate_title = 2131821293;

    public static int refresh = 2131821294;

    public static int replace = 2131821295;

    public static int report = 2131821296;

    public static int restore_torrent_error = 2131821297;

    public static int resume_torrent = 2131821298;

    public static int save = 2131821299;

    public static int save_file = 2131821300;

    public static int save_torrent_file = 2131821301;

    public static int save_torrent_file_successfully = 2131821302;

    public static int search = 2131821303;

    public static int search_at_catalog = 2131821304;

    public static int search_at_internet = 2131821305;

    public static int search_at_internet_short = 2131821306;

    public static int search_at_torrents = 2131821307;

    public static int search_at_youtube_short = 2131821308;

    public static int search_placeholder = 2131821310;

    public static int search_result = 2131821311;

    public static int seeding_torrent_notify_template = 2131821312;

    public static int select_all = 2131821313;

    public static int select_file = 2131821314;

    public static int select_folder_to_save = 2131821315;

    public static int select_or_add_feed_channel = 2131821316;

    public static int select_or_add_torrent = 2131821317;

    public static int select_path_action = 2131821318;

    public static int send_text_to_clipboard = 2131821319;

    public static int sequential_download = 2131821320;

    public static int service_created = 2131821321;

    public static int service_label = 2131821322;

    public static int service_notification_text_idle = 2131821323;

    public static int service_notification_title = 2131821324;

    public static int session_error_title = 2131821325;

    public static int settings = 2131821326;

    public static int settings_apply_after_reboot = 2131821327;

    public static int share = 2131821328;

    public static int share_magnet = 2131821329;

    public static int share_menu_copy_file_to_download_item = 2131821330;

    public static int share_menu_copy_torrent_to_download_item = 2131821331;

    public static int share_menu_play_video_item = 2131821332;

    public static int share_menu_select_and_copy_file_to_download_item = 2131821333;

    public static int share_menu_share_file_item = 2131821334;

    public static int share_menu_share_video_item = 2131821335;

    public static int share_stream_url = 2131821336;

    public static int share_tracker_url = 2131821337;

    public static int share_via = 2131821338;

    public static int shutdown = 2131821339;

    public static int skip_files = 2131821340;

    public static int skip_files_hint = 2131821341;

    public static int snackbar_rewarded_link = 2131821342;

    public static int snackbar_rewarded_title = 2131821343;

    public static int sort_by_ascending = 2131821344;

    public static int sort_by_descending = 2131821345;

    public static int sort_size = 2131821346;

    public static int sort_speed = 2131821347;

    public static int sort_type = 2131821348;

    public static int sorting = 2131821349;

    public static int speed_limit_dialog = 2131821350;

    public static int speed_limit_title = 2131821351;

    public static int spinner_all_torrents = 2131821352;

    public static int spinner_downloaded_torrents = 2131821353;

    public static int spinner_downloading_metadata_torrents = 2131821354;

    public static int spinner_downloading_torrents = 2131821355;

    public static int splash_title = 2131821356;

    public static int start_torrent = 2131821357;

    public static int start_tour_1_header = 2131821358;

    public static int start_tour_1_how_to = 2131821359;

    public static int start_tour_1_next = 2131821360;

    public static int start_tour_2_header = 2131821361;

    public static int start_tour_3_header = 2131821362;

    public static int start_tour_4_header = 2131821363;

    public static int start_tour_5_header = 2131821364;

    public static int start_tour_6_header = 2131821365;

    public static int storage_name_and_size = 2131821367;

    public static int string_dialog_add_torrent_files_title = 2131821368;

    public static int string_quick_search = 2131821369;

    public static int string_quick_search_summary = 2131821370;

    public static int summary_chechbox_disable = 2131821371;

    public static int summary_chechbox_enable = 2131821372;

    public static int summary_edittext_current = 2131821374;

    public static int summary_edittext_current_zerro = 2131821375;

    public static int switch_off = 2131821376;

    public static int switch_on = 2131821377;

    public static int text_copied_to_clipboard = 2131821378;

    public static int theme_settings_apply_after_reboot = 2131821379;

    public static int toast_error_download_torrent_file = 2131821382;

    public static int toast_error_dublicate_torrent_content = 2131821383;

    public static int toast_error_no_selected_files = 2131821384;

    public static int toast_error_not_enough_space = 2131821385;

    public static int toast_error_open_torrent = 2131821386;

    public static int toast_silent_added_torrent = 2131821388;

    public static int torrent_ETA = 2131821389;

    public static int torrent_active_time = 2131821390;

    public static int torrent_add_action = 2131821391;

    public static int torrent_added_date = 2131821392;

    public static int torrent_added_notify = 2131821393;

    public static int torrent_already_exists = 2131821394;

    public static int torrent_availability = 2131821395;

    public static int torrent_comment = 2131821396;

    public static int torrent_count_notify_template = 2131821397;

    public static int torrent_create_date = 2131821398;

    public static int torrent_created_in_program = 2131821399;

    public static int torrent_details_downloaded = 2131821400;

    public static int torrent_details_loading = 2131821401;

    public static int torrent_details_peers = 2131821402;

    public static int torrent_details_percents_completed = 2131821403;

    public static int torrent_details_saveto = 2131821404;

    public static int torrent_details_seeds = 2131821405;

    public static int torrent_details_seeds_peers = 2131821406;

    public static int torrent_details_spped = 2131821407;

    public static int torrent_details_time_left = 2131821408;

    public static int torrent_details_total_size = 2131821409;

    public static int torrent_details_uploaded = 2131821410;

    public static int torrent_does_not_exists_error = 2131821411;

    public static int torrent_downloaded = 2131821412;

    public static int torrent_error_notify_title = 2131821413;

    public static int torrent_exist = 2131821414;

    public static int torrent_file_chooser_title = 2131821415;

    public static int torrent_file_count = 2131821416;

    public static int torrent_files = 2131821417;

    public static int torrent_finished_notify = 2131821418;

    public static int torrent_hash_sum = 2131821419;

    public static int torrent_info = 2131821420;

    public static int torrent_info_dialog_close = 2131821421;

    public static int torrent_info_dialog_delete = 2131821422;

    public static int torrent_info_dialog_start = 2131821423;

    public static int torrent_info_dialog_stop = 2131821424;

    public static int torrent_leechers = 2131821425;

    public static int torrent_list_empty = 2131821426;

    public static int torrent_name = 2131821427;

    public static int torrent_peers = 2131821428;

    public static int torrent_peers_template = 2131821429;

    public static int torrent_pieces = 2131821430;

    public static int torrent_pieces_template = 2131821431;

    public static int torrent_saved_to = 2131821432;

    public static int torrent_seeding_time = 2131821433;

    public static int torrent_seeds = 2131821434;

    public static int torrent_share_ratio = 2131821435;

    public static int torrent_size = 2131821436;

    public static int torrent_speed = 2131821437;

    public static int torrent_speed_limit = 2131821438;

    public static int torrent_state = 2131821439;

    public static int torrent_state_allocating = 2131821440;

    public static int torrent_state_checking_files = 2131821441;

    public static int torrent_state_checking_resume_data = 2131821442;

    public static int torrent_state_downloading = 2131821443;

    public static int torrent_state_downloading_metadata = 2131821444;

    public static int torrent_state_finished = 2131821445;

    public static int torrent_state_paused = 2131821446;

    public static int torrent_state_queued = 2131821447;

    public static int torrent_state_queued_for_checking = 2131821448;

    public static int torrent_state_seeding = 2131821449;

    public static int torrent_status_checking = 2131821450;

    public static int torrent_status_downloading = 2131821451;

    public static int torrent_status_downloading_metadata = 2131821452;

    public static int torrent_status_finished = 2131821453;

    public static int torrent_status_paused = 2131821454;

    public static int torrent_status_seeding = 2131821455;

    public static int torrent_status_stopped = 2131821456;

    public static int torrent_trackers = 2131821457;

    public static int torrent_uploaded = 2131821458;

    public static int torrents_move_content = 2131821459;

    public static int torrents_move_inbox_failed = 2131821460;

    public static int torrents_move_inbox_successfully = 2131821461;

    public static int torrents_move_notify_title = 2131821462;

    public static int torrents_moved_content = 2131821463;

    public static int torrents_moved_title = 2131821464;

    public static int tour1_1 = 2131821465;

    public static int tour1_2 = 2131821466;

    public static int tour1_3 = 2131821467;

    public static int tour2_1 = 2131821468;

    public static int tour3_1 = 2131821469;

    public static int tour4_1 = 2131821470;

    public static int tour5_1 = 2131821471;

    public static int tour6_1 = 2131821472;

    public static int tour7_0 = 2131821473;

    public static int tour7_1 = 2131821474;

    public static int tour7_2 = 2131821475;

    public static int track_disable = 2131821476;

    public static int track_english = 2131821477;

    public static int track_russian = 2131821478;

    public static int tracker_state_error = 2131821479;

    public static int tracker_state_not_contacted = 2131821480;

    public static int tracker_state_not_working = 2131821481;

    public static int tracker_state_updating = 2131821482;

    public static int tracker_state_working = 2131821483;

    public static int tracker_urls = 2131821484;

    public static int update_available = 2131821485;

    public static int update_check = 2131821486;

    public static int update_check_at_start = 2131821487;

    public static int update_not_available = 2131821488;

    public static int update_positive = 2131821489;

    public static int upload_speed = 2131821490;

    public static int upload_torrent_into = 2131821491;

    public static int video_description = 2131821494;

    public static int vlc_wait_text = 2131821498;

    public static int wait_download_dialog = 2131821499;

    public static int warn_download_only_oncharge = 2131821500;

    public static int warn_download_only_wifi = 2131821501;

    public static int warning = 2131821502;

    public static int web_seed_urls = 2131821503;

    public static int yes = 2131821504;

    public static int youtube_download_action = 2131821505;

    public static int youtube_download_activity = 2131821506;

    public static int youtube_file_exists = 2131821507;

    public static int youtube_new_name = 2131821508;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131886088;

    public static int AppThemeTransparent = 2131886097;

    public static int AppTheme_Black = 2131886089;

    public static int AppTheme_Dark = 2131886090;

    public static int AppTheme_Login = 2131886093;

    public static int BaseTheme = 2131886319;

    public static int BaseTheme_ActionMode = 2131886320;

    public static int BaseTheme_Black = 2131886321;

    public static int BaseTheme_Dark = 2131886322;

    public static int BaseTheme_Dialog = 2131886323;

    public static int BaseTheme_Dialog_Dark = 2131886324;

    public static int BaseTheme_EmptyView = 2131886325;

    public static int BaseTheme_HeaderText = 2131886326;

    public static int BaseTheme_Settings = 2131886327;

    public static int BaseTheme_Settings_Black = 2131886328;

    public static int BaseTheme_Settings_Dark = 2131886329;

    public static int BaseTheme_Toolbar_Spinner = 2131886330;

    public static int BaseTheme_TorrentInfoText = 2131886331;

    public static int CustomToolbarTheme = 2131886335;

    public static int PopupMenu = 2131886361;

    public static int PopupMenu_Dark = 2131886362;

    public static int PrimaryButtonStyle = 2131886394;

    public static int Theme_AppCompat_Translucent = 2131886555;

    public static int Theme_AppCompat_Translucent_Black = 2131886556;

    public static int Theme_AppCompat_Translucent_Dark = 2131886557;

    public static int ToolbarTheme = 2131886662;

    public static int TopbarButtonStyle = 2131886663;

    public static int Widget_MorphButton = 2131886870;

    public static int boldText = 2131886872;

    public static int normalText = 2131886873;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] AnimatedVectorDrawable = {16843161};

    public static int[] AnimatedVectorDrawableTarget = {16842755, 16843213};

    public static int AnimatedVectorDrawableTarget_android_animation = 1;

    public static int AnimatedVectorDrawableTarget_android_name;

    public static int AnimatedVectorDrawable_android_drawable;

    public static int[] Animator = {16843073, 16843160, 16843198, 16843199, 16843200, 16843486, 16843487,
        2130969736};

    public static int Animator_android_duration = 1;

    public static int Animator_android_interpolator;

    public static int Animator_android_repeatCount = 3;

    public static int Animator_android_repeatMode = 4;

    public static int Animator_android_startOffset = 2;

    public static int Animator_android_valueFrom = 5;

    public static int Animator_android_valueTo = 6;

    public static int Animator_vc_valueType = 7;

    public static int[] LightColorView = {2130969205};

    public static int LightColorView_lightColor;

    public static int[] MorphButton = {16843037, 2130969713, 2130969714, 2130969715, 2130969716, 2130969719,
        2130969720, 2130969722};

    public static int MorphButton_android_scaleType;

    public static int MorphButton_vc_autoStartAnimation = 1;

    public static int MorphButton_vc_backgroundTint = 2;

    public static int MorphButton_vc_backgroundTintMode = 3;

    public static int MorphButton_vc_endDrawable = 4;

    public static int MorphButton_vc_foregroundTint = 5;

    public static int MorphButton_vc_foregroundTintMode = 6;

    public static int MorphButton_vc_startDrawable = 7;

    public static int[] PropertyAnimator = {16843489, 2130969721};

    public static int PropertyAnimator_android_propertyName;

    public static int PropertyAnimator_vc_pathData = 1;

    public static int[] Theme = {2130969320};

    public static int Theme_morphButtonStyle;

    public static int[] VectorDrawable = {16842755, 16843093, 16843097, 16843551, 2130969712, 2130969729,
        2130969730, 2130969737, 2130969738};

    public static int VectorDrawableClipPath_android_name;

    public static int VectorDrawableClipPath_vc_pathData = 1;

    public static int[] VectorDrawableClipPath = {16842755, 2130969721};

    public static int VectorDrawableGroup_android_name;

    public static int VectorDrawableGroup_android_pivotX = 1;

    public static int VectorDrawableGroup_android_pivotY = 2;

    public static int VectorDrawableGroup_android_rotation = 5;

    public static int VectorDrawableGroup_android_scaleX = 3;

    public static int VectorDrawableGroup_android_scaleY = 4;

    public static int VectorDrawableGroup_vc_translateX = 6;

    public static int VectorDrawableGroup_vc_translateY = 7;

    public static int[] VectorDrawableGroup = {16842755, 16843189, 16843190, 16843556, 16843557, 16843558,
        2130969731, 2130969732};

    public static int VectorDrawablePath_android_name;

    public static int VectorDrawablePath_vc_fillAlpha = 1;

    public static int VectorDrawablePath_vc_fillColor = 2;

    public static int VectorDrawablePath_vc_pathData = 3;

    public static int VectorDrawablePath_vc_strokeAlpha = 4;

    public static int VectorDrawablePath_vc_strokeColor = 5;

    public static int VectorDrawablePath_vc_strokeLineCap = 6;

    public static int VectorDrawablePath_vc_strokeLineJoin = 7;

    public static int VectorDrawablePath_vc_strokeMiterLimit = 8;

    public static int VectorDrawablePath_vc_strokeWidth = 9;

    public static int VectorDrawablePath_vc_trimPathEnd = 10;

    public static int VectorDrawablePath_vc_trimPathOffset = 11;

    public static int VectorDrawablePath_vc_trimPathStart = 12;

    public static int[] VectorDrawablePath = {16842755, 2130969717, 2130969718, 2130969721, 2130969723, 2130969724,
        2130969725, 2130969726, 2130969727, 2130969728, 2130969733, 2130969734, 2130969735};

    public static int VectorDrawable_android_alpha = 3;

    public static int VectorDrawable_android_height = 1;

    public static int VectorDrawable_android_name;

    public static int VectorDrawable_android_width = 2;

    public static int VectorDrawable_vc_autoMirrored = 4;

    public static int VectorDrawable_vc_tint = 5;

    public static int VectorDrawable_vc_tintMode = 6;

    public static int VectorDrawable_vc_viewportHeight = 7;

    public static int VectorDrawable_vc_viewportWidth = 8;

    public static int[] ViewPagerIndicator = {2130968905, 2130968906, 2130968907};

    public static int ViewPagerIndicator_dotActive;

    public static int ViewPagerIndicator_dotInactive = 1;

    public static int ViewPagerIndicator_dotMargin = 2;

    public static int dynamic_style_attrs_background;

    public static int dynamic_style_attrs_backgroundBlank = 1;

    public static int dynamic_style_attrs_curOpenTorrentIndicator = 2;

    public static int dynamic_style_attrs_defaultRectRipple = 3;

    public static int dynamic_style_attrs_defaultRoundRipple = 4;

    public static int dynamic_style_attrs_defaultSelectRect = 5;

    public static int dynamic_style_attrs_divider = 6;

    public static int dynamic_style_attrs_popupTheme = 7;

    public static int dynamic_style_attrs_smallText = 8;

    public static int dynamic_style_attrs_transparentRoundRipple = 9;

    public static int[] dynamic_style_attrs = {2130968647, 2130968648, 2130968859, 2130968881, 2130968882,
        2130968883, 2130968901, 2130969414, 2130969505, 2130969700};
  }

  public static final class xml {
    private xml() {}

    public static int backup_scheme = 2132017152;

    public static int global_tracker = 2132017154;

    public static int pref_about = 2132017155;

    public static int pref_appearance = 2132017156;

    public static int pref_behavior = 2132017157;

    public static int pref_feed = 2132017158;

    public static int pref_headers = 2132017159;

    public static int pref_limitations = 2132017160;

    public static int pref_network = 2132017161;

    public static int pref_proxy = 2132017162;

    public static int pref_scheduling = 2132017163;

    public static int pref_storage = 2132017164;

    public static int pref_streaming = 2132017165;

    public static int provider_paths = 2132017166;

    public static int searchable = 2132017167;
  }
}
