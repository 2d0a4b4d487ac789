package com.norbero.videshorts;

/** The app's resource ids, one nested class per resource type. */
public final class R {

  /**
   * Holds the id of the countdown animator resource. Each field is a 32-bit Android resource id laid
   * out as package byte, type byte, then a 16-bit entry index. For example, 0x7f020000 is package
   * 0x7f, type 0x02, entry 0. Animator resources are inflated at runtime, for example with
   * AnimatorInflater.loadAnimator.
   */
  public static final class animator {
    // aapt resource value: 0x7f020000
    public static int countdown = 0x7f020000;
  }

  /**
   * Color resource ids, all in type 0x06. The ints are ids, not ARGB colors, so resolve them before
   * painting, for example with ContextCompat.getColor.
   */
  public static final class color {
    // aapt resource value: 0x7f06002e
    public static int camera_icon = 0x7f06002e;

    // aapt resource value: 0x7f060275
    public static int record = 0x7f060275;
  }

  /**
   * Dimension resource ids, all in type 0x07. An id is not a size. It must be resolved, for example
   * with Resources.getDimensionPixelSize, which scales the stored value for the current display
   * density.
   */
  public static final class dimen {
    // aapt resource value: 0x7f070054
    public static int bar_size = 0x7f070054;

    // aapt resource value: 0x7f070268
    public static int slot_size = 0x7f070268;
  }

  /**
   * Drawable resource ids, all sharing type 0x08. The entries run 0x005d through 0x0060, then jump
   * to 0x00c2. Because the values are not contiguous, no id can be found by adding an offset to
   * another. Reference each field by name. The flash on and off ids differ only in their last entry,
   * so swapping them compiles without complaint.
   */
  public static final class drawable {
    // aapt resource value: 0x7f08005d
    public static int bg_thumb_empty = 0x7f08005d;

    // aapt resource value: 0x7f08005e
    public static int bg_thumb_next = 0x7f08005e;

    // aapt resource value: 0x7f08005f
    public static int bg_transition = 0x7f08005f;

    // aapt resource value: 0x7f080060
    public static int bg_transition_black = 0x7f080060;

    // aapt resource value: 0x7f0800c2
    public static int ic_baseline_flash_off_24 = 0x7f0800c2;

    // aapt resource value: 0x7f0800c3
    public static int ic_baseline_flash_on_24 = 0x7f0800c3;
  }

  /**
   * View and menu item ids, all in type 0x0a. They are compared to View.getId or MenuItem.getItemId
   * results as plain ints. The fields are static but not final, so they are not constant
   * expressions. That means they cannot be used as case labels in a Java switch, and matching has to
   * use if/else comparisons. Values ascend in declaration order but skip ranges, for example 0x0078
   * to 0x007e. Ids from this class and the other R classes live in separate type bytes, so the same
   * int never appears in two of these classes.
   */
  public static final class id {
    // aapt resource value: 0x7f0a003e
    public static int action_export_all = 0x7f0a003e;

    // aapt resource value: 0x7f0a0045
    public static int action_narration = 0x7f0a0045;

    // aapt resource value: 0x7f0a0046
    public static int action_recut = 0x7f0a0046;

    // aapt resource value: 0x7f0a0047
    public static int action_save = 0x7f0a0047;

    // aapt resource value: 0x7f0a0048
    public static int action_share = 0x7f0a0048;

    // aapt resource value: 0x7f0a006c
    public static int btn_dice = 0x7f0a006c;

    // aapt resource value: 0x7f0a006d
    public static int btn_draft = 0x7f0a006d;

    // aapt resource value: 0x7f0a006e
    public static int btn_export = 0x7f0a006e;

    // aapt resource value: 0x7f0a006f
    public static int btn_gallery = 0x7f0a006f;

    // aapt resource value: 0x7f0a0070
    public static int btn_pick = 0x7f0a0070;

    // aapt resource value: 0x7f0a0071
    public static int btn_replace = 0x7f0a0071;

    // aapt resource value: 0x7f0a0072
    public static int btn_settings = 0x7f0a0072;

    // aapt resource value: 0x7f0a0073
    public static int btn_shutter = 0x7f0a0073;

    // aapt resource value: 0x7f0a0074
    public static int btn_slowmo = 0x7f0a0074;

    // aapt resource value: 0x7f0a0075
    public static int btn_switch = 0x7f0a0075;

    // aapt resource value: 0x7f0a0076
    public static int btn_torch = 0x7f0a0076;

    // aapt resource value: 0x7f0a0077
    public static int btn_zoom_in = 0x7f0a0077;

    // aapt resource value: 0x7f0a0078
    public static int btn_zoom_out = 0x7f0a0078;

    // aapt resource value: 0x7f0a007e
    public static int cb_half = 0x7f0a007e;

    // aapt resource value: 0x7f0a007f
    public static int cb_lock = 0x7f0a007f;

    // aapt resource value: 0x7f0a0091
    public static int cl_overlay = 0x7f0a0091;

    // aapt resource value: 0x7f0a00a9
    public static int cv_panel = 0x7f0a00a9;

    // aapt resource value: 0x7f0a0122
    public static int fl_bar = 0x7f0a0122;

    // aapt resource value: 0x7f0a0123
    public static int fl_compare = 0x7f0a0123;

    // aapt resource value: 0x7f0a012c
    public static int gl_bar = 0x7f0a012c;

    // aapt resource value: 0x7f0a0134
    public static int guides = 0x7f0a0134;

    // aapt resource value: 0x7f0a014c
    public static int iv_frame = 0x7f0a014c;

    // aapt resource value: 0x7f0a014d
    public static int iv_neighbor = 0x7f0a014d;

    // aapt resource value: 0x7f0a014e
    public static int iv_thumb = 0x7f0a014e;

    // aapt resource value: 0x7f0a015c
    public static int ll_actions = 0x7f0a015c;

    // aapt resource value: 0x7f0a015d
    public static int ll_controls = 0x7f0a015d;

    // aapt resource value: 0x7f0a015e
    public static int ll_hint = 0x7f0a015e;

    // aapt resource value: 0x7f0a015f
    public static int ll_knobs = 0x7f0a015f;

    // aapt resource value: 0x7f0a01b5
    public static int panel = 0x7f0a01b5;

    // aapt resource value: 0x7f0a01be
    public static int pb_wait = 0x7f0a01be;

    // aapt resource value: 0x7f0a01c9
    public static int preview = 0x7f0a01c9;

    // aapt resource value: 0x7f0a01cc
    public static int pv_onion = 0x7f0a01cc;

    // aapt resource value: 0x7f0a01de
    public static int rv_shots = 0x7f0a01de;

    // aapt resource value: 0x7f0a01df
    public static int rv_thumbs = 0x7f0a01df;

    // aapt resource value: 0x7f0a01e0
    public static int s_delay = 0x7f0a01e0;

    // aapt resource value: 0x7f0a01e1
    public static int s_duck = 0x7f0a01e1;

    // aapt resource value: 0x7f0a01e2
    public static int s_volume = 0x7f0a01e2;

    // aapt resource value: 0x7f0a020b
    public static int sp_drama = 0x7f0a020b;

    // aapt resource value: 0x7f0a020c
    public static int sp_genre = 0x7f0a020c;

    // aapt resource value: 0x7f0a025e
    public static int trim = 0x7f0a025e;

    // aapt resource value: 0x7f0a025f
    public static int tv_compare = 0x7f0a025f;

    // aapt resource value: 0x7f0a0260
    public static int tv_delay = 0x7f0a0260;

    // aapt resource value: 0x7f0a0261
    public static int tv_duck = 0x7f0a0261;

    // aapt resource value: 0x7f0a0262
    public static int tv_file = 0x7f0a0262;

    // aapt resource value: 0x7f0a0263
    public static int tv_hint = 0x7f0a0263;

    // aapt resource value: 0x7f0a0264
    public static int tv_lock = 0x7f0a0264;

    // aapt resource value: 0x7f0a0265
    public static int tv_name = 0x7f0a0265;

    // aapt resource value: 0x7f0a0266
    public static int tv_notes = 0x7f0a0266;

    // aapt resource value: 0x7f0a0267
    public static int tv_num = 0x7f0a0267;

    // aapt resource value: 0x7f0a0268
    public static int tv_pad = 0x7f0a0268;

    // aapt resource value: 0x7f0a0269
    public static int tv_plan = 0x7f0a0269;

    // aapt resource value: 0x7f0a026a
    public static int tv_shot = 0x7f0a026a;

    // aapt resource value: 0x7f0a026b
    public static int tv_sound = 0x7f0a026b;

    // aapt resource value: 0x7f0a026c
    public static int tv_time = 0x7f0a026c;

    // aapt resource value: 0x7f0a026d
    public static int tv_volume = 0x7f0a026d;

    // aapt resource value: 0x7f0a026e
    public static int tv_wait = 0x7f0a026e;

    // aapt resource value: 0x7f0a026f
    public static int tv_window = 0x7f0a026f;

    // aapt resource value: 0x7f0a0270
    public static int tv_zoom = 0x7f0a0270;

    // aapt resource value: 0x7f0a0276
    public static int v_inspect = 0x7f0a0276;

    // aapt resource value: 0x7f0a0277
    public static int v_transition = 0x7f0a0277;

    // aapt resource value: 0x7f0a027a
    public static int video = 0x7f0a027a;

    // aapt resource value: 0x7f0a0291
    public static int zoom_dial = 0x7f0a0291;
  }

  /**
   * Layout resource ids, all in type 0x0d. Pass them to LayoutInflater.inflate, setContentView or an
   * adapter's view creation. Passing an id from another class here fails at runtime, not at compile
   * time, because every field is just an int.
   */
  public static final class layout {
    // aapt resource value: 0x7f0d001c
    public static int activity_main = 0x7f0d001c;

    // aapt resource value: 0x7f0d001d
    public static int activity_preview = 0x7f0d001d;

    // aapt resource value: 0x7f0d002e
    public static int dialog_narration = 0x7f0d002e;

    // aapt resource value: 0x7f0d002f
    public static int dialog_recipe = 0x7f0d002f;

    // aapt resource value: 0x7f0d003b
    public static int fragment_camera = 0x7f0d003b;

    // aapt resource value: 0x7f0d003c
    public static int fragment_controls = 0x7f0d003c;

    // aapt resource value: 0x7f0d003d
    public static int fragment_loading = 0x7f0d003d;

    // aapt resource value: 0x7f0d003e
    public static int fragment_player = 0x7f0d003e;

    // aapt resource value: 0x7f0d0042
    public static int item_strip_cell = 0x7f0d0042;
  }

  /**
   * Menu resource id, type 0x0e. It is inflated with MenuInflater. The items it produces are matched
   * against the action_ ids in R$id, not against this value.
   */
  public static final class menu {
    // aapt resource value: 0x7f0e0000
    public static int menu_preview = 0x7f0e0000;
  }

  /**
   * Plural resource ids, all in type 0x10. Read them with Resources.getQuantityString, which takes a
   * quantity to pick the grammatical form. If the text also shows the count, the count must be
   * passed again as a format argument. Entries jump from 0x0006 to 0x000a, so neighbouring fields
   * are not always consecutive.
   */
  public static final class plurals {
    // aapt resource value: 0x7f100000
    public static int camera_beats = 0x7f100000;

    // aapt resource value: 0x7f100001
    public static int camera_fixed_summary = 0x7f100001;

    // aapt resource value: 0x7f100002
    public static int camera_msg_frozen = 0x7f100002;

    // aapt resource value: 0x7f100003
    public static int camera_msg_imported = 0x7f100003;

    // aapt resource value: 0x7f100004
    public static int camera_msg_slots = 0x7f100004;

    // aapt resource value: 0x7f100005
    public static int camera_shot_open = 0x7f100005;

    // aapt resource value: 0x7f100006
    public static int camera_template = 0x7f100006;

    // aapt resource value: 0x7f10000a
    public static int preview_exported = 0x7f10000a;

    // aapt resource value: 0x7f10000b
    public static int preview_exporting = 0x7f10000b;

    // aapt resource value: 0x7f10000c
    public static int recipe_catalog_shots = 0x7f10000c;

    // aapt resource value: 0x7f10000d
    public static int recipe_label_fixed = 0x7f10000d;

    // aapt resource value: 0x7f10000e
    public static int recipe_label_open = 0x7f10000e;

    // aapt resource value: 0x7f10000f
    public static int recut_stats_dropped = 0x7f10000f;

    // aapt resource value: 0x7f100010
    public static int recut_stats_placed = 0x7f100010;

    // aapt resource value: 0x7f100011
    public static int recut_stats_skipped = 0x7f100011;

    // aapt resource value: 0x7f100012
    public static int settings_delete_recipe_message_projects = 0x7f100012;

    // aapt resource value: 0x7f100013
    public static int settings_new_session_summary = 0x7f100013;

    // aapt resource value: 0x7f100014
    public static int settings_project_label = 0x7f100014;

    // aapt resource value: 0x7f100015
    public static int settings_recipe_fixed_summary = 0x7f100015;
  }

  /**
   * String resource ids, all in type 0x12, for example 0x7f12001e is package 0x7f, type 0x12, entry
   * 0x001e. Each field is an int id, not the text. Resolve it with Context.getString or
   * Resources.getString, or pass it where an API takes a resource id. Values rise in declaration
   * order but leave gaps, such as 0x0020 to 0x002a and 0x0061 to 0x00f0. Ordering by id therefore
   * says nothing about how many strings lie between two names. The fields are public static and not
   * final. Because of that, they cannot serve as switch case labels or annotation values that need
   * compile-time constants. Code that stores one in a collection or bundle keeps the int it read at
   * that moment. Strings and plurals sit in different type bytes, so a string id never equals a
   * plural id. Handing one to the other's lookup method fails at runtime rather than compile time.
   */
  public static final class string {
    // aapt resource value: 0x7f12001e
    public static int bench_done = 0x7f12001e;

    // aapt resource value: 0x7f12001f
    public static int bench_failed = 0x7f12001f;

    // aapt resource value: 0x7f120020
    public static int bench_started = 0x7f120020;

    // aapt resource value: 0x7f12002a
    public static int camera_all_shot = 0x7f12002a;

    // aapt resource value: 0x7f12002b
    public static int camera_fill_gaps = 0x7f12002b;

    // aapt resource value: 0x7f12002d
    public static int camera_join = 0x7f12002d;

    // aapt resource value: 0x7f12002e
    public static int camera_join_motion = 0x7f12002e;

    // aapt resource value: 0x7f12002f
    public static int camera_msg_all_slots = 0x7f12002f;

    // aapt resource value: 0x7f120030
    public static int camera_msg_clip_too_short = 0x7f120030;

    // aapt resource value: 0x7f120031
    public static int camera_msg_edit_recorded = 0x7f120031;

    // aapt resource value: 0x7f120032
    public static int camera_msg_edit_slot = 0x7f120032;

    // aapt resource value: 0x7f120033
    public static int camera_msg_finalizing = 0x7f120033;

    // aapt resource value: 0x7f120034
    public static int camera_msg_join_only_previous = 0x7f120034;

    // aapt resource value: 0x7f120035
    public static int camera_msg_not_bound = 0x7f120035;

    // aapt resource value: 0x7f120036
    public static int camera_msg_open_failed = 0x7f120036;

    // aapt resource value: 0x7f120037
    public static int camera_msg_stretch_failed = 0x7f120037;

    // aapt resource value: 0x7f120038
    public static int camera_msg_too_short = 0x7f120038;

    // aapt resource value: 0x7f120039
    public static int camera_no_second = 0x7f120039;

    // aapt resource value: 0x7f12003a
    public static int camera_open_summary = 0x7f12003a;

    // aapt resource value: 0x7f12003d
    public static int camera_record_at_least = 0x7f12003d;

    // aapt resource value: 0x7f12003e
    public static int camera_retake = 0x7f12003e;

    // aapt resource value: 0x7f12003f
    public static int camera_seconds = 0x7f12003f;

    // aapt resource value: 0x7f120041
    public static int camera_shot = 0x7f120041;

    // aapt resource value: 0x7f120042
    public static int camera_shot_deleted = 0x7f120042;

    // aapt resource value: 0x7f120043
    public static int camera_shot_of = 0x7f120043;

    // aapt resource value: 0x7f120044
    public static int camera_slot = 0x7f120044;

    // aapt resource value: 0x7f120045
    public static int camera_slow_mo_factor = 0x7f120045;

    // aapt resource value: 0x7f120046
    public static int camera_slow_mo_high_speed = 0x7f120046;

    // aapt resource value: 0x7f120047
    public static int camera_slow_mo_off = 0x7f120047;

    // aapt resource value: 0x7f120048
    public static int camera_slow_mo_stretch = 0x7f120048;

    // aapt resource value: 0x7f12004a
    public static int camera_sound = 0x7f12004a;

    // aapt resource value: 0x7f12004b
    public static int camera_sound_mic = 0x7f12004b;

    // aapt resource value: 0x7f12004c
    public static int camera_start_failed = 0x7f12004c;

    // aapt resource value: 0x7f12004d
    public static int camera_status_next = 0x7f12004d;

    // aapt resource value: 0x7f12004e
    public static int camera_status_planned = 0x7f12004e;

    // aapt resource value: 0x7f12004f
    public static int camera_status_recorded = 0x7f12004f;

    // aapt resource value: 0x7f120050
    public static int camera_storyboard_close = 0x7f120050;

    // aapt resource value: 0x7f120052
    public static int camera_target = 0x7f120052;

    // aapt resource value: 0x7f120054
    public static int camera_track_ended = 0x7f120054;

    // aapt resource value: 0x7f120055
    public static int camera_transition_tail = 0x7f120055;

    // aapt resource value: 0x7f120056
    public static int camera_undo = 0x7f120056;

    // aapt resource value: 0x7f120057
    public static int camera_x_init_failed = 0x7f120057;

    // aapt resource value: 0x7f120060
    public static int draft_missing = 0x7f120060;

    // aapt resource value: 0x7f120061
    public static int draft_started = 0x7f120061;

    // aapt resource value: 0x7f1200f0
    public static int preview_compare_alone = 0x7f1200f0;

    // aapt resource value: 0x7f1200f1
    public static int preview_compare_neighbor = 0x7f1200f1;

    // aapt resource value: 0x7f1200f3
    public static int preview_edge_end = 0x7f1200f3;

    // aapt resource value: 0x7f1200f4
    public static int preview_edge_start = 0x7f1200f4;

    // aapt resource value: 0x7f1200f5
    public static int preview_error = 0x7f1200f5;

    // aapt resource value: 0x7f1200f6
    public static int preview_export_failed = 0x7f1200f6;

    // aapt resource value: 0x7f1200f7
    public static int preview_export_failed_partial = 0x7f1200f7;

    // aapt resource value: 0x7f1200f8
    public static int preview_exported_one = 0x7f1200f8;

    // aapt resource value: 0x7f1200f9
    public static int preview_last_shot = 0x7f1200f9;

    // aapt resource value: 0x7f1200fa
    public static int preview_loading = 0x7f1200fa;

    // aapt resource value: 0x7f120101
    public static int preview_narration_add_failed = 0x7f120101;

    // aapt resource value: 0x7f120102
    public static int preview_narration_added = 0x7f120102;

    // aapt resource value: 0x7f120103
    public static int preview_narration_done = 0x7f120103;

    // aapt resource value: 0x7f120104
    public static int preview_narration_duck = 0x7f120104;

    // aapt resource value: 0x7f120105
    public static int preview_narration_off = 0x7f120105;

    // aapt resource value: 0x7f120106
    public static int preview_narration_on = 0x7f120106;

    // aapt resource value: 0x7f120107
    public static int preview_narration_pick = 0x7f120107;

    // aapt resource value: 0x7f120108
    public static int preview_narration_remove = 0x7f120108;

    // aapt resource value: 0x7f120109
    public static int preview_narration_removed = 0x7f120109;

    // aapt resource value: 0x7f12010a
    public static int preview_narration_replace = 0x7f12010a;

    // aapt resource value: 0x7f12010b
    public static int preview_narration_start = 0x7f12010b;

    // aapt resource value: 0x7f12010c
    public static int preview_narration_title = 0x7f12010c;

    // aapt resource value: 0x7f12010d
    public static int preview_narration_volume = 0x7f12010d;

    // aapt resource value: 0x7f12010e
    public static int preview_neighbor_end = 0x7f12010e;

    // aapt resource value: 0x7f12010f
    public static int preview_neighbor_start = 0x7f12010f;

    // aapt resource value: 0x7f120110
    public static int preview_no_storage = 0x7f120110;

    // aapt resource value: 0x7f120111
    public static int preview_pick_hint = 0x7f120111;

    // aapt resource value: 0x7f120112
    public static int preview_relocked = 0x7f120112;

    // aapt resource value: 0x7f120113
    public static int preview_replace_failed = 0x7f120113;

    // aapt resource value: 0x7f120115
    public static int preview_replaced = 0x7f120115;

    // aapt resource value: 0x7f120116
    public static int preview_replaced_padded = 0x7f120116;

    // aapt resource value: 0x7f120117
    public static int preview_save_failed = 0x7f120117;

    // aapt resource value: 0x7f120118
    public static int preview_saved = 0x7f120118;

    // aapt resource value: 0x7f120119
    public static int preview_shot_deleted = 0x7f120119;

    // aapt resource value: 0x7f12011b
    public static int preview_sound_off = 0x7f12011b;

    // aapt resource value: 0x7f12011c
    public static int preview_sound_on = 0x7f12011c;

    // aapt resource value: 0x7f12011d
    public static int preview_too_short = 0x7f12011d;

    // aapt resource value: 0x7f12011e
    public static int preview_undo = 0x7f12011e;

    // aapt resource value: 0x7f12011f
    public static int preview_unlocked = 0x7f12011f;

    // aapt resource value: 0x7f120120
    public static int preview_window = 0x7f120120;

    // aapt resource value: 0x7f120121
    public static int preview_window_frozen = 0x7f120121;

    // aapt resource value: 0x7f120122
    public static int preview_window_locked = 0x7f120122;

    // aapt resource value: 0x7f120124
    public static int recipe_catalog_beat = 0x7f120124;

    // aapt resource value: 0x7f120125
    public static int recipe_catalog_not_loaded = 0x7f120125;

    // aapt resource value: 0x7f120126
    public static int recipe_catalog_summary = 0x7f120126;

    // aapt resource value: 0x7f120127
    public static int recipe_transition_dissolve = 0x7f120127;

    // aapt resource value: 0x7f120128
    public static int recipe_transition_fade_black = 0x7f120128;

    // aapt resource value: 0x7f120129
    public static int recipe_type_pan_left = 0x7f120129;

    // aapt resource value: 0x7f12012a
    public static int recipe_type_pan_right = 0x7f12012a;

    // aapt resource value: 0x7f12012b
    public static int recipe_type_static = 0x7f12012b;

    // aapt resource value: 0x7f12012c
    public static int recipe_type_zoom_in = 0x7f12012c;

    // aapt resource value: 0x7f12012d
    public static int recipe_type_zoom_out = 0x7f12012d;

    // aapt resource value: 0x7f12012e
    public static int recut_action = 0x7f12012e;

    // aapt resource value: 0x7f12012f
    public static int recut_current = 0x7f12012f;

    // aapt resource value: 0x7f120130
    public static int recut_done = 0x7f120130;

    // aapt resource value: 0x7f120131
    public static int recut_failed = 0x7f120131;

    // aapt resource value: 0x7f120132
    public static int recut_nothing_fits = 0x7f120132;

    // aapt resource value: 0x7f120133
    public static int recut_own_track = 0x7f120133;

    // aapt resource value: 0x7f120134
    public static int recut_stats_padded = 0x7f120134;

    // aapt resource value: 0x7f120135
    public static int recut_title = 0x7f120135;

    // aapt resource value: 0x7f120137
    public static int service_catalog_downloading = 0x7f120137;

    // aapt resource value: 0x7f120138
    public static int service_catalog_downloading_percent = 0x7f120138;

    // aapt resource value: 0x7f120139
    public static int service_catalog_file_corrupted = 0x7f120139;

    // aapt resource value: 0x7f12013a
    public static int service_catalog_file_failed = 0x7f12013a;

    // aapt resource value: 0x7f12013b
    public static int service_catalog_index = 0x7f12013b;

    // aapt resource value: 0x7f12013c
    public static int service_downloads_folder = 0x7f12013c;

    // aapt resource value: 0x7f12013d
    public static int service_import_beat = 0x7f12013d;

    // aapt resource value: 0x7f12013e
    public static int service_import_building = 0x7f12013e;

    // aapt resource value: 0x7f12013f
    public static int service_import_copying = 0x7f12013f;

    // aapt resource value: 0x7f120140
    public static int service_import_decoding = 0x7f120140;

    // aapt resource value: 0x7f120141
    public static int service_import_default_name = 0x7f120141;

    // aapt resource value: 0x7f120142
    public static int service_import_extracting = 0x7f120142;

    // aapt resource value: 0x7f120143
    public static int service_import_no_audio = 0x7f120143;

    // aapt resource value: 0x7f120144
    public static int service_import_sections = 0x7f120144;

    // aapt resource value: 0x7f120145
    public static int service_site_offline = 0x7f120145;

    // aapt resource value: 0x7f120146
    public static int service_site_too_large = 0x7f120146;

    // aapt resource value: 0x7f120147
    public static int service_site_unreadable = 0x7f120147;

    // aapt resource value: 0x7f120148
    public static int service_update_build = 0x7f120148;

    // aapt resource value: 0x7f120149
    public static int service_update_dated = 0x7f120149;

    // aapt resource value: 0x7f12014a
    public static int service_update_download_failed = 0x7f12014a;

    // aapt resource value: 0x7f12014b
    public static int service_update_sized = 0x7f12014b;

    // aapt resource value: 0x7f12014c
    public static int service_update_truncated = 0x7f12014c;

    // aapt resource value: 0x7f12014d
    public static int settings_allow_install_message = 0x7f12014d;

    // aapt resource value: 0x7f12014e
    public static int settings_allow_install_title = 0x7f12014e;

    // aapt resource value: 0x7f12014f
    public static int settings_analyze_failed = 0x7f12014f;

    // aapt resource value: 0x7f120150
    public static int settings_analyze_opening = 0x7f120150;

    // aapt resource value: 0x7f120151
    public static int settings_analyze_title = 0x7f120151;

    // aapt resource value: 0x7f120153
    public static int settings_beat_audible = 0x7f120153;

    // aapt resource value: 0x7f120154
    public static int settings_beat_fuzzy = 0x7f120154;

    // aapt resource value: 0x7f120155
    public static int settings_beat_sure = 0x7f120155;

    // aapt resource value: 0x7f120156
    public static int settings_cancel = 0x7f120156;

    // aapt resource value: 0x7f120157
    public static int settings_catalog = 0x7f120157;

    // aapt resource value: 0x7f120158
    public static int settings_catalog_done = 0x7f120158;

    // aapt resource value: 0x7f120159
    public static int settings_catalog_download = 0x7f120159;

    // aapt resource value: 0x7f12015a
    public static int settings_catalog_download_failed = 0x7f12015a;

    // aapt resource value: 0x7f12015b
    public static int settings_catalog_empty = 0x7f12015b;

    // aapt resource value: 0x7f12015c
    public static int settings_catalog_failed = 0x7f12015c;

    // aapt resource value: 0x7f12015d
    public static int settings_catalog_has_update = 0x7f12015d;

    // aapt resource value: 0x7f12015e
    public static int settings_catalog_installed = 0x7f12015e;

    // aapt resource value: 0x7f12015f
    public static int settings_catalog_loading = 0x7f12015f;

    // aapt resource value: 0x7f120160
    public static int settings_catalog_redownload = 0x7f120160;

    // aapt resource value: 0x7f120161
    public static int settings_catalog_select_as_is = 0x7f120161;

    // aapt resource value: 0x7f120163
    public static int settings_catalog_title_dated = 0x7f120163;

    // aapt resource value: 0x7f120164
    public static int settings_catalog_track = 0x7f120164;

    // aapt resource value: 0x7f120165
    public static int settings_catalog_update = 0x7f120165;

    // aapt resource value: 0x7f12016a
    public static int settings_close = 0x7f12016a;

    // aapt resource value: 0x7f12016b
    public static int settings_delete = 0x7f12016b;

    // aapt resource value: 0x7f12016c
    public static int settings_delete_project_message = 0x7f12016c;

    // aapt resource value: 0x7f12016d
    public static int settings_delete_project_title = 0x7f12016d;

    // aapt resource value: 0x7f12016f
    public static int settings_delete_recipe_message = 0x7f12016f;

    // aapt resource value: 0x7f120170
    public static int settings_delete_recipe_title = 0x7f120170;

    // aapt resource value: 0x7f120171
    public static int settings_downloading = 0x7f120171;

    // aapt resource value: 0x7f120172
    public static int settings_downloading_percent = 0x7f120172;

    // aapt resource value: 0x7f12017d
    public static int settings_hw_encoder_failed = 0x7f12017d;

    // aapt resource value: 0x7f12017e
    public static int settings_hw_encoder_summary = 0x7f12017e;

    // aapt resource value: 0x7f120181
    public static int settings_install_denied = 0x7f120181;

    // aapt resource value: 0x7f120182
    public static int settings_later = 0x7f120182;

    // aapt resource value: 0x7f120188
    public static int settings_no_projects = 0x7f120188;

    // aapt resource value: 0x7f120189
    public static int settings_no_series = 0x7f120189;

    // aapt resource value: 0x7f12018c
    public static int settings_open_settings = 0x7f12018c;

    // aapt resource value: 0x7f12018f
    public static int settings_project_current_mark = 0x7f12018f;

    // aapt resource value: 0x7f120190
    public static int settings_project_open = 0x7f120190;

    // aapt resource value: 0x7f120191
    public static int settings_project_recipe_deleted = 0x7f120191;

    // aapt resource value: 0x7f120192
    public static int settings_project_recut = 0x7f120192;

    // aapt resource value: 0x7f120193
    public static int settings_projects = 0x7f120193;

    // aapt resource value: 0x7f120194
    public static int settings_projects_current = 0x7f120194;

    // aapt resource value: 0x7f120195
    public static int settings_projects_empty = 0x7f120195;

    // aapt resource value: 0x7f120196
    public static int settings_projects_total = 0x7f120196;

    // aapt resource value: 0x7f120197
    public static int settings_quoted = 0x7f120197;

    // aapt resource value: 0x7f120198
    public static int settings_ready_beat_plan = 0x7f120198;

    // aapt resource value: 0x7f120199
    public static int settings_ready_grid = 0x7f120199;

    // aapt resource value: 0x7f12019a
    public static int settings_ready_rebuild_failed = 0x7f12019a;

    // aapt resource value: 0x7f12019b
    public static int settings_ready_template = 0x7f12019b;

    // aapt resource value: 0x7f12019c
    public static int settings_ready_title = 0x7f12019c;

    // aapt resource value: 0x7f12019d
    public static int settings_ready_title_recut = 0x7f12019d;

    // aapt resource value: 0x7f12019e
    public static int settings_ready_title_template = 0x7f12019e;

    // aapt resource value: 0x7f1201a0
    public static int settings_recipe_deleted = 0x7f1201a0;

    // aapt resource value: 0x7f1201a1
    public static int settings_recipe_open_summary = 0x7f1201a1;

    // aapt resource value: 0x7f1201a2
    public static int settings_recut_done = 0x7f1201a2;

    // aapt resource value: 0x7f1201a3
    public static int settings_recut_failed = 0x7f1201a3;

    // aapt resource value: 0x7f1201a4
    public static int settings_recut_for = 0x7f1201a4;

    // aapt resource value: 0x7f1201a5
    public static int settings_recut_progress = 0x7f1201a5;

    // aapt resource value: 0x7f1201a6
    public static int settings_recut_progress_title = 0x7f1201a6;

    // aapt resource value: 0x7f1201a7
    public static int settings_select = 0x7f1201a7;

    // aapt resource value: 0x7f1201a9
    public static int settings_share_no_access = 0x7f1201a9;

    // aapt resource value: 0x7f1201aa
    public static int settings_share_no_audio = 0x7f1201aa;

    // aapt resource value: 0x7f1201ac
    public static int settings_storyboard_summary = 0x7f1201ac;

    // aapt resource value: 0x7f1201ae
    public static int settings_update_available = 0x7f1201ae;

    // aapt resource value: 0x7f1201af
    public static int settings_update_available_summary = 0x7f1201af;

    // aapt resource value: 0x7f1201b0
    public static int settings_update_check_failed = 0x7f1201b0;

    // aapt resource value: 0x7f1201b1
    public static int settings_update_check_failed_summary = 0x7f1201b1;

    // aapt resource value: 0x7f1201b2
    public static int settings_update_checking = 0x7f1201b2;

    // aapt resource value: 0x7f1201b3
    public static int settings_update_download = 0x7f1201b3;

    // aapt resource value: 0x7f1201b4
    public static int settings_update_failed = 0x7f1201b4;

    // aapt resource value: 0x7f1201b5
    public static int settings_update_latest_summary = 0x7f1201b5;

    // aapt resource value: 0x7f1201b6
    public static int settings_update_message = 0x7f1201b6;

    // aapt resource value: 0x7f1201b7
    public static int settings_update_message_same = 0x7f1201b7;

    // aapt resource value: 0x7f1201b8
    public static int settings_update_none = 0x7f1201b8;

    // aapt resource value: 0x7f1201b9
    public static int settings_update_reinstall = 0x7f1201b9;

    // aapt resource value: 0x7f1201ba
    public static int settings_update_title = 0x7f1201ba;
  }

  /**
   * XML resource id, type 0x15. It is a raw compiled XML file, opened at runtime, for example with
   * Resources.getXml. It can also be passed to a preference loader that accepts an XML resource id.
   */
  public static final class xml {
    // aapt resource value: 0x7f150002
    public static int settings = 0x7f150002;
  }
}
