package com.norbero.videshorts;

/**
 * Plural resource ids, all in type 0x10. Read them with Resources.getQuantityString, which takes a
 * quantity to pick the grammatical form. If the text also shows the count, the count must be
 * passed again as a format argument. Entries jump from 0x0006 to 0x000a, so neighbouring fields
 * are not always consecutive.
 */
public abstract class R$plurals {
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
