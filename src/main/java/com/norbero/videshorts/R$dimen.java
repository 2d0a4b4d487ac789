package com.norbero.videshorts;

/**
 * Dimension resource ids, all in type 0x07. An id is not a size. It must be resolved, for example
 * with Resources.getDimensionPixelSize, which scales the stored value for the current display
 * density.
 */
public abstract class R$dimen {
  // aapt resource value: 0x7f070054
  public static int bar_size = 0x7f070054;
  
  // aapt resource value: 0x7f070268
  public static int slot_size = 0x7f070268;
}
