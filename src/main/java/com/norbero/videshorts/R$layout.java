package com.norbero.videshorts;

/**
 * Layout resource ids, all in type 0x0d. Pass them to LayoutInflater.inflate, setContentView or an
 * adapter's view creation. Passing an id from another class here fails at runtime, not at compile
 * time, because every field is just an int.
 */
public abstract class R$layout {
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
