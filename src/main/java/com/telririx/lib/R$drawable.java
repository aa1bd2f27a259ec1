/*
 * Maps drawable names to int resource IDs through public static final fields in a holder class
 * that has no state and no methods, so callers read the fields directly and no call order applies.
 * Every value is a literal, so each field is a compile-time constant that javac copies into any
 * class that reads it. Declaration order follows ascending name order, and the values rise
 * strictly along with it, though not always by one.
 */
package com.telririx.lib;

/**
 * Being final with only a private constructor, the class can be neither subclassed nor
 * instantiated, so its fields are reached only as static members. Because each field is a constant
 * expression, it can serve as a case label in a switch statement. A changed value here reaches
 * callers only once they are recompiled, since they hold their own copy of the number.
 */
public final class R$drawable {
    /**
     * This is the smallest value in the class, so it comes first. Every value in the class is
     * below 0x80000000 and therefore a positive int, so a check such as id > 0 holds for all of
     * them.
     */
    public static final int _xpopup_shadow = 0x7f070007;
    /**
     * From here through abc_vector_test, the values form one run that rises by exactly one per
     * line. That gives 79 entries, from 0x7f070008 up to 0x7f070056, because 0x56 minus 0x08 is
     * 78, plus one for the first entry.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070008;
    public static final int abc_action_bar_item_background_material = 0x7f070009;
    public static final int abc_btn_borderless_material = 0x7f07000a;
    public static final int abc_btn_check_material = 0x7f07000b;
    public static final int abc_btn_check_material_anim = 0x7f07000c;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000d;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000e;
    public static final int abc_btn_colored_material = 0x7f07000f;
    public static final int abc_btn_default_mtrl_shape = 0x7f070010;
    public static final int abc_btn_radio_material = 0x7f070011;
    public static final int abc_btn_radio_material_anim = 0x7f070012;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070013;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070014;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070015;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070016;
    public static final int abc_cab_background_internal_bg = 0x7f070017;
    public static final int abc_cab_background_top_material = 0x7f070018;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070019;
    public static final int abc_control_background_material = 0x7f07001a;
    public static final int abc_dialog_material_background = 0x7f07001b;
    public static final int abc_edit_text_material = 0x7f07001c;
    public static final int abc_ic_ab_back_material = 0x7f07001d;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001e;
    public static final int abc_ic_clear_material = 0x7f07001f;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070020;
    public static final int abc_ic_go_search_api_material = 0x7f070021;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070022;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070023;
    public static final int abc_ic_menu_overflow_material = 0x7f070024;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070025;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070026;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070027;
    public static final int abc_ic_search_api_material = 0x7f070028;
    public static final int abc_ic_voice_search_api_material = 0x7f070029;
    public static final int abc_item_background_holo_dark = 0x7f07002a;
    public static final int abc_item_background_holo_light = 0x7f07002b;
    public static final int abc_list_divider_material = 0x7f07002c;
    public static final int abc_list_divider_mtrl_alpha = 0x7f07002d;
    public static final int abc_list_focused_holo = 0x7f07002e;
    public static final int abc_list_longpressed_holo = 0x7f07002f;
    public static final int abc_list_pressed_holo_dark = 0x7f070030;
    public static final int abc_list_pressed_holo_light = 0x7f070031;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070032;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070033;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070034;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070035;
    public static final int abc_list_selector_holo_dark = 0x7f070036;
    public static final int abc_list_selector_holo_light = 0x7f070037;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070038;
    public static final int abc_popup_background_mtrl_mult = 0x7f070039;
    public static final int abc_ratingbar_indicator_material = 0x7f07003a;
    public static final int abc_ratingbar_material = 0x7f07003b;
    public static final int abc_ratingbar_small_material = 0x7f07003c;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003d;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003e;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003f;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070040;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f070041;
    public static final int abc_seekbar_thumb_material = 0x7f070042;
    public static final int abc_seekbar_tick_mark_material = 0x7f070043;
    public static final int abc_seekbar_track_material = 0x7f070044;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070045;
    public static final int abc_spinner_textfield_background_material = 0x7f070046;
    public static final int abc_star_black_48dp = 0x7f070047;
    public static final int abc_star_half_black_48dp = 0x7f070048;
    public static final int abc_switch_thumb_material = 0x7f070049;
    public static final int abc_switch_track_mtrl_alpha = 0x7f07004a;
    public static final int abc_tab_indicator_material = 0x7f07004b;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004c;
    public static final int abc_text_cursor_material = 0x7f07004d;
    public static final int abc_text_select_handle_left_mtrl = 0x7f07004e;
    public static final int abc_text_select_handle_middle_mtrl = 0x7f07004f;
    public static final int abc_text_select_handle_right_mtrl = 0x7f070050;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070051;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070052;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070053;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070054;
    public static final int abc_textfield_search_material = 0x7f070055;
    public static final int abc_vector_test = 0x7f070056;
    /**
     * The step from 0x7f070056 to 0x7f07005b skips four values. Code that walks from one ID to the
     * next by adding one would therefore reach numbers that no field here holds.
     */
    public static final int avd_hide_password = 0x7f07005b;
    public static final int avd_show_password = 0x7f07005c;
    /**
     * These four checkbox entries run 0x66 through 0x69 without a break. The radio entries below
     * resume at 0x6c, and btn_touch_selector then jumps to 0x73, so consecutive fields are not
     * consecutive numbers.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f070066;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070067;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f070068;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070069;
    public static final int btn_radio_off_mtrl = 0x7f07006c;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f07006d;
    public static final int btn_radio_on_mtrl = 0x7f07006e;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f07006f;
    /**
     * Nothing in this class ties one entry to another. An ID has to be taken from its own field
     * rather than computed from a neighbour, as the gaps around this line show.
     */
    public static final int btn_touch_selector = 0x7f070073;
    /**
     * The design_ entries form a single unbroken run of six, from 0x7f07007f to 0x7f070084.
     */
    public static final int design_bottom_navigation_item_background = 0x7f07007f;
    public static final int design_fab_background = 0x7f070080;
    public static final int design_ic_visibility = 0x7f070081;
    public static final int design_ic_visibility_off = 0x7f070082;
    public static final int design_password_eye = 0x7f070083;
    public static final int design_snackbar_background = 0x7f070084;
    /**
     * The four ic_mtrl_ entries run 0x8e through 0x91 without gaps. Sorting these fields by value
     * therefore yields the same order as sorting them by name.
     */
    public static final int ic_mtrl_checked_circle = 0x7f07008e;
    public static final int ic_mtrl_chip_checked_black = 0x7f07008f;
    public static final int ic_mtrl_chip_checked_circle = 0x7f070090;
    public static final int ic_mtrl_chip_close_circle = 0x7f070091;
    /**
     * From mtrl_dialog_background through notify_panel_notification_icon_bg, the values climb by
     * one on every line with no break, from 0x7f0700a9 to 0x7f0700be. That span covers 22 entries:
     * 0xbe minus 0xa9 is 21, plus one.
     */
    public static final int mtrl_dialog_background = 0x7f0700a9;
    public static final int mtrl_dropdown_arrow = 0x7f0700aa;
    public static final int mtrl_ic_arrow_drop_down = 0x7f0700ab;
    public static final int mtrl_ic_arrow_drop_up = 0x7f0700ac;
    public static final int mtrl_ic_cancel = 0x7f0700ad;
    public static final int mtrl_ic_error = 0x7f0700ae;
    public static final int mtrl_popupmenu_background = 0x7f0700af;
    public static final int mtrl_popupmenu_background_dark = 0x7f0700b0;
    public static final int mtrl_tabs_default_indicator = 0x7f0700b1;
    public static final int navigation_empty_icon = 0x7f0700b2;
    /**
     * The eleven notification_ entries occupy 0xb3 through 0xbd. The single notify_ entry after
     * them takes 0xbe, which keeps name order and value order in step.
     */
    public static final int notification_action_background = 0x7f0700b3;
    public static final int notification_bg = 0x7f0700b4;
    public static final int notification_bg_low = 0x7f0700b5;
    public static final int notification_bg_low_normal = 0x7f0700b6;
    public static final int notification_bg_low_pressed = 0x7f0700b7;
    public static final int notification_bg_normal = 0x7f0700b8;
    public static final int notification_bg_normal_pressed = 0x7f0700b9;
    public static final int notification_icon_background = 0x7f0700ba;
    public static final int notification_template_icon_bg = 0x7f0700bb;
    public static final int notification_template_icon_low_bg = 0x7f0700bc;
    public static final int notification_tile_bg = 0x7f0700bd;
    public static final int notify_panel_notification_icon_bg = 0x7f0700be;
    /**
     * The ps_ entries begin a long block. Its first fifteen values run 0xc4 through 0xd2, and the
     * run breaks at ps_dialog_loading_bg, which takes 0xde.
     */
    public static final int ps_album_bg = 0x7f0700c4;
    public static final int ps_anim_progress = 0x7f0700c5;
    public static final int ps_audio_placeholder = 0x7f0700c6;
    public static final int ps_btn_left_bottom_selector = 0x7f0700c7;
    public static final int ps_btn_left_normal = 0x7f0700c8;
    public static final int ps_btn_left_select = 0x7f0700c9;
    public static final int ps_btn_right_bottom_selector = 0x7f0700ca;
    public static final int ps_btn_right_normal = 0x7f0700cb;
    public static final int ps_btn_right_select = 0x7f0700cc;
    public static final int ps_btn_selector = 0x7f0700cd;
    public static final int ps_cancel_default_bg = 0x7f0700ce;
    public static final int ps_checkbox_selector = 0x7f0700cf;
    public static final int ps_default_num_oval_normal = 0x7f0700d0;
    public static final int ps_default_num_oval_selected = 0x7f0700d1;
    public static final int ps_default_num_selector = 0x7f0700d2;
    /**
     * From this line through ps_original_checkbox, the values rise by one each, from 0x7f0700de to
     * 0x7f070100. Over this stretch, the value crosses from two hex digits in its low byte to
     * 0x100 without any gap.
     */
    public static final int ps_dialog_loading_bg = 0x7f0700de;
    public static final int ps_dialog_shadow = 0x7f0700df;
    public static final int ps_gif_tag = 0x7f0700e0;
    public static final int ps_ic_audio = 0x7f0700e1;
    public static final int ps_ic_audio_placeholder = 0x7f0700e2;
    public static final int ps_ic_audio_play = 0x7f0700e3;
    public static final int ps_ic_audio_play_cover = 0x7f0700e4;
    public static final int ps_ic_audio_stop = 0x7f0700e5;
    public static final int ps_ic_back = 0x7f0700e6;
    public static final int ps_ic_black_back = 0x7f0700e7;
    public static final int ps_ic_camera = 0x7f0700e8;
    public static final int ps_ic_default_arrow = 0x7f0700e9;
    public static final int ps_ic_delete = 0x7f0700ea;
    public static final int ps_ic_editor = 0x7f0700eb;
    public static final int ps_ic_fast_play = 0x7f0700ec;
    public static final int ps_ic_grey_arrow = 0x7f0700ed;
    public static final int ps_ic_no_data = 0x7f0700ee;
    public static final int ps_ic_normal = 0x7f0700ef;
    public static final int ps_ic_normal_back = 0x7f0700f0;
    public static final int ps_ic_placeholder = 0x7f0700f1;
    public static final int ps_ic_preview_selected = 0x7f0700f2;
    public static final int ps_ic_progress = 0x7f0700f3;
    public static final int ps_ic_seek_bar_thumb = 0x7f0700f4;
    public static final int ps_ic_selected = 0x7f0700f5;
    public static final int ps_ic_shadow_bg = 0x7f0700f6;
    public static final int ps_ic_slow_audio = 0x7f0700f7;
    public static final int ps_ic_trans_1px = 0x7f0700f8;
    public static final int ps_ic_video = 0x7f0700f9;
    public static final int ps_ic_video_play = 0x7f0700fa;
    public static final int ps_image_placeholder = 0x7f0700fb;
    public static final int ps_item_select_bg = 0x7f0700fc;
    public static final int ps_layer_progress = 0x7f0700fd;
    public static final int ps_num_oval = 0x7f0700fe;
    public static final int ps_orange_oval = 0x7f0700ff;
    /**
     * Values keep climbing one by one from here until the seek bar thumb pair, which ends at
     * 0x7f070107. The next entry skips 0x108 and resumes at 0x109.
     */
    public static final int ps_original_checkbox = 0x7f070100;
    public static final int ps_original_wechat_normal = 0x7f070101;
    public static final int ps_original_wechat_selected = 0x7f070102;
    public static final int ps_preview_checkbox_selector = 0x7f070103;
    public static final int ps_preview_gallery_bg = 0x7f070104;
    public static final int ps_preview_gallery_frame = 0x7f070105;
    public static final int ps_seek_bar_thumb_normal = 0x7f070106;
    public static final int ps_seek_bar_thumb_pressed = 0x7f070107;
    /**
     * After the skipped 0x108, the last ps_ run covers 0x109 through 0x10d, five entries ending
     * with ps_view_press.
     */
    public static final int ps_select_complete_bg = 0x7f070109;
    public static final int ps_select_complete_normal_bg = 0x7f07010a;
    public static final int ps_transparent_space = 0x7f07010b;
    public static final int ps_view_normal = 0x7f07010c;
    public static final int ps_view_press = 0x7f07010d;
    /**
     * The two test_ entries take 0x116 and 0x117. Their names sort after every ps_ name, so their
     * values rise above the ps_ block as well.
     */
    public static final int test_custom_background = 0x7f070116;
    public static final int test_level_drawable = 0x7f070117;
    /**
     * These two tooltip entries hold the largest values in the class, 0x7f070118 and 0x7f070119.
     * They are last in both name order and value order.
     */
    public static final int tooltip_frame_dark = 0x7f070118;
    public static final int tooltip_frame_light = 0x7f070119;

    /**
     * No code in the class calls this private constructor. Its body is empty, and declaring it
     * stops the compiler from adding a public default constructor.
     */
    private R$drawable() {
    }
}
