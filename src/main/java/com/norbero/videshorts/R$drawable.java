package com.norbero.videshorts;

/**
 * Drawable resource ids, all sharing type 0x08. The entries run 0x005d through 0x0060, then jump
 * to 0x00c2. Because the values are not contiguous, no id can be found by adding an offset to
 * another. Reference each field by name. The flash on and off ids differ only in their last entry,
 * so swapping them compiles without complaint.
 */
public abstract class R$drawable {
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
