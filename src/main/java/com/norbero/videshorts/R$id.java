package com.norbero.videshorts;

/**
 * View and menu item ids, all in type 0x0a. They are compared to View.getId or MenuItem.getItemId
 * results as plain ints. The fields are static but not final, so they are not constant
 * expressions. That means they cannot be used as case labels in a Java switch, and matching has to
 * use if/else comparisons. Values ascend in declaration order but skip ranges, for example 0x0078
 * to 0x007e. Ids from this class and the other R classes live in separate type bytes, so the same
 * int never appears in two of these classes.
 */
public abstract class R$id {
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
