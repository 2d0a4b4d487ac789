package com.norbero.videshorts;

/**
 * Menu resource id, type 0x0e. It is inflated with MenuInflater. The items it produces are matched
 * against the action_ ids in R$id, not against this value.
 */
public abstract class R$menu {
  // aapt resource value: 0x7f0e0000
  public static int menu_preview = 0x7f0e0000;
}
