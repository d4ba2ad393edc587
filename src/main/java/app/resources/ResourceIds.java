/*
 * Groups fixed integer identifiers into two nested holders, Drawables and Strings, so other code
 * can name each entry instead of writing a raw number. Every member is a static final int with a
 * literal initializer, which makes it a compile-time constant that javac copies into each class
 * that reads it. Editing a value here has no effect on callers that are already compiled until
 * they are rebuilt. Across both holders the values strictly increase in listing order and the two
 * ranges do not overlap, so no two names share a value.
 */
package app.resources;

/**
 * Members are reached by qualified name: for example, ResourceIds.Drawables.ic_launcher evaluates
 * to 2131231013. Every value is unique across both nested classes, so the constants can serve as
 * distinct case labels in a single switch statement.
 */
public final class ResourceIds {

    /**
     * Image identifiers, from 2131230726 on the first line to 2131231305 on the last. Values step
     * by one within a run but jump between runs. Code must therefore use each named constant
     * directly rather than derive one from another by adding an offset.
     */
    public final static class Drawables {
        /**
         * This is the lowest value in the class, and each following line in this holder is larger
         * than the one before it.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
        public static final int abc_action_bar_item_background_material = 2131230727;
        public static final int abc_btn_borderless_material = 2131230728;
        public static final int abc_btn_check_material = 2131230729;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
        public static final int abc_btn_colored_material = 2131230732;
        public static final int abc_btn_default_mtrl_shape = 2131230733;
        public static final int abc_btn_radio_material = 2131230734;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
        public static final int abc_cab_background_internal_bg = 2131230739;
        public static final int abc_cab_background_top_material = 2131230740;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
        public static final int abc_control_background_material = 2131230742;
        public static final int abc_dialog_material_background = 2131230743;
        public static final int abc_edit_text_material = 2131230744;
        public static final int abc_ic_ab_back_material = 2131230745;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
        public static final int abc_ic_clear_material = 2131230747;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
        public static final int abc_ic_go_search_api_material = 2131230749;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
        public static final int abc_ic_menu_overflow_material = 2131230752;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
        public static final int abc_ic_search_api_material = 2131230756;
        public static final int abc_ic_star_black_16dp = 2131230757;
        public static final int abc_ic_star_black_36dp = 2131230758;
        public static final int abc_ic_star_black_48dp = 2131230759;
        public static final int abc_ic_star_half_black_16dp = 2131230760;
        public static final int abc_ic_star_half_black_36dp = 2131230761;
        public static final int abc_ic_star_half_black_48dp = 2131230762;
        public static final int abc_ic_voice_search_api_material = 2131230763;
        public static final int abc_item_background_holo_dark = 2131230764;
        public static final int abc_item_background_holo_light = 2131230765;
        /**
         * The sequence skips 2131230766 here: the previous entry is 2131230765 and this one is
         * 2131230767. Counting entries from the first value gives a result one too low from this
         * point on.
         */
        public static final int abc_list_divider_mtrl_alpha = 2131230767;
        public static final int abc_list_focused_holo = 2131230768;
        public static final int abc_list_longpressed_holo = 2131230769;
        public static final int abc_list_pressed_holo_dark = 2131230770;
        public static final int abc_list_pressed_holo_light = 2131230771;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
        public static final int abc_list_selector_background_transition_holo_light = 2131230773;
        public static final int abc_list_selector_disabled_holo_dark = 2131230774;
        public static final int abc_list_selector_disabled_holo_light = 2131230775;
        public static final int abc_list_selector_holo_dark = 2131230776;
        public static final int abc_list_selector_holo_light = 2131230777;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
        public static final int abc_popup_background_mtrl_mult = 2131230779;
        public static final int abc_ratingbar_indicator_material = 2131230780;
        public static final int abc_ratingbar_material = 2131230781;
        public static final int abc_ratingbar_small_material = 2131230782;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
        public static final int abc_seekbar_thumb_material = 2131230788;
        public static final int abc_seekbar_tick_mark_material = 2131230789;
        public static final int abc_seekbar_track_material = 2131230790;
        public static final int abc_spinner_mtrl_am_alpha = 2131230791;
        public static final int abc_spinner_textfield_background_material = 2131230792;
        public static final int abc_switch_thumb_material = 2131230793;
        public static final int abc_switch_track_mtrl_alpha = 2131230794;
        public static final int abc_tab_indicator_material = 2131230795;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
        public static final int abc_text_cursor_material = 2131230797;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
        public static final int abc_textfield_default_mtrl_alpha = 2131230805;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
        public static final int abc_textfield_search_material = 2131230808;
        public static final int abc_vector_test = 2131230809;
        /**
         * Another break in the sequence: 2131230809 is followed by 2131230872, a gap of 63.
         */
        public static final int common_full_open_on_phone = 2131230872;
        public static final int common_google_signin_btn_icon_dark = 2131230873;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230874;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230875;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230876;
        public static final int common_google_signin_btn_icon_disabled = 2131230877;
        public static final int common_google_signin_btn_icon_light = 2131230878;
        public static final int common_google_signin_btn_icon_light_focused = 2131230879;
        public static final int common_google_signin_btn_icon_light_normal = 2131230880;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230881;
        public static final int common_google_signin_btn_text_dark = 2131230882;
        public static final int common_google_signin_btn_text_dark_focused = 2131230883;
        public static final int common_google_signin_btn_text_dark_normal = 2131230884;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230885;
        public static final int common_google_signin_btn_text_disabled = 2131230886;
        public static final int common_google_signin_btn_text_light = 2131230887;
        public static final int common_google_signin_btn_text_light_focused = 2131230888;
        public static final int common_google_signin_btn_text_light_normal = 2131230889;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230890;
        /**
         * From here the entries are sparse. 2131230953, 2131231013 and 2131231047 stand alone, and
         * 2131230967 and 2131230968 form a pair, before the next consecutive run starts at
         * 2131231241.
         */
        public static final int fore_notifi_tran_icon = 2131230953;
        public static final int googleg_disabled_color_18 = 2131230967;
        public static final int googleg_standard_color_18 = 2131230968;
        public static final int ic_launcher = 2131231013;
        public static final int mobi_acc_de_icon = 2131231047;
        /**
         * This run of twelve values, 2131231241 through 2131231252, is consecutive. Within it,
         * each name's value equals the first value plus the entry's position, so the sixth entry
         * is 2131231241 + 5 = 2131231246. That holds only inside this run.
         */
        public static final int notification_action_background = 2131231241;
        public static final int notification_bg = 2131231242;
        public static final int notification_bg_low = 2131231243;
        public static final int notification_bg_low_normal = 2131231244;
        public static final int notification_bg_low_pressed = 2131231245;
        public static final int notification_bg_normal = 2131231246;
        public static final int notification_bg_normal_pressed = 2131231247;
        public static final int notification_icon_background = 2131231248;
        public static final int notification_template_icon_bg = 2131231249;
        public static final int notification_template_icon_low_bg = 2131231250;
        public static final int notification_tile_bg = 2131231251;
        public static final int notify_panel_notification_icon_bg = 2131231252;
        /**
         * The last two image entries, 2131231304 and 2131231305, are the highest values in
         * Drawables and still lie below every value in Strings, which begins at 2131755008.
         */
        public static final int tooltip_frame_dark = 2131231304;
        public static final int tooltip_frame_light = 2131231305;
    }

    /**
     * Text identifiers, all between 2131755008 and 2131755323. The lowest value here exceeds the
     * highest image value by 523703, so for the entries listed a check such as value >= 2131755008
     * tells the two groups apart.
     */
    public final static class Strings{
        /**
         * Twenty consecutive values run from here, 2131755008 through 2131755027 at
         * abc_font_family_title_material.
         */
        public static final int abc_action_bar_home_description = 2131755008;
        public static final int abc_action_bar_up_description = 2131755009;
        public static final int abc_action_menu_overflow_description = 2131755010;
        public static final int abc_action_mode_done = 2131755011;
        public static final int abc_activity_chooser_view_see_all = 2131755012;
        public static final int abc_activitychooserview_choose_application = 2131755013;
        public static final int abc_capital_off = 2131755014;
        public static final int abc_capital_on = 2131755015;
        public static final int abc_font_family_body_1_material = 2131755016;
        public static final int abc_font_family_body_2_material = 2131755017;
        public static final int abc_font_family_button_material = 2131755018;
        public static final int abc_font_family_caption_material = 2131755019;
        public static final int abc_font_family_display_1_material = 2131755020;
        public static final int abc_font_family_display_2_material = 2131755021;
        public static final int abc_font_family_display_3_material = 2131755022;
        public static final int abc_font_family_display_4_material = 2131755023;
        public static final int abc_font_family_headline_material = 2131755024;
        public static final int abc_font_family_menu_material = 2131755025;
        public static final int abc_font_family_subhead_material = 2131755026;
        public static final int abc_font_family_title_material = 2131755027;
        /**
         * The sequence restarts at 2131755038 after 2131755027, a gap of 11, and continues for
         * nine entries to 2131755046.
         */
        public static final int abc_search_hint = 2131755038;
        public static final int abc_searchview_description_clear = 2131755039;
        public static final int abc_searchview_description_query = 2131755040;
        public static final int abc_searchview_description_search = 2131755041;
        public static final int abc_searchview_description_submit = 2131755042;
        public static final int abc_searchview_description_voice = 2131755043;
        public static final int abc_shareactionprovider_share_with = 2131755044;
        public static final int abc_shareactionprovider_share_with_application = 2131755045;
        public static final int abc_toolbar_collapse_description = 2131755046;
        /**
         * A further run of eighteen consecutive values begins here, 2131755096 through 2131755113.
         */
        public static final int common_google_play_services_enable_button = 2131755096;
        public static final int common_google_play_services_enable_text = 2131755097;
        public static final int common_google_play_services_enable_title = 2131755098;
        public static final int common_google_play_services_install_button = 2131755099;
        public static final int common_google_play_services_install_text = 2131755100;
        public static final int common_google_play_services_install_title = 2131755101;
        public static final int common_google_play_services_notification_channel_name = 2131755102;
        public static final int common_google_play_services_notification_ticker = 2131755103;
        public static final int common_google_play_services_unknown_issue = 2131755104;
        public static final int common_google_play_services_unsupported_text = 2131755105;
        public static final int common_google_play_services_update_button = 2131755106;
        public static final int common_google_play_services_update_text = 2131755107;
        public static final int common_google_play_services_update_title = 2131755108;
        public static final int common_google_play_services_updating_text = 2131755109;
        public static final int common_google_play_services_wear_update_text = 2131755110;
        public static final int common_open_on_phone = 2131755111;
        public static final int common_signin_button_text = 2131755112;
        public static final int common_signin_button_text_long = 2131755113;
        /**
         * The remaining text entries stand alone, apart from the adjacent pair 2131755249 and
         * 2131755250. They end at 2131755323, the largest value in the whole class.
         */
        public static final int fcm_fallback_notification_channel_label = 2131755207;
        public static final int mobi_autolog_acc_contentAuthority = 2131755249;
        public static final int mobi_autolog_acc_name = 2131755250;
        public static final int search_menu_title = 2131755301;
        public static final int status_bar_notification_info_overflow = 2131755323;
    }
}
