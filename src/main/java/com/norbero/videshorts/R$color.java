package com.norbero.videshorts;

/**
 * Color resource ids, all in type 0x06. The ints are ids, not ARGB colors, so resolve them before
 * painting, for example with ContextCompat.getColor.
 */
public abstract class R$color {
  // aapt resource value: 0x7f06002e
  public static int camera_icon = 0x7f06002e;
  
  // aapt resource value: 0x7f060275
  public static int record = 0x7f060275;
}
