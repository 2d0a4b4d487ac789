package com.norbero.videshorts;

/**
 * Holds the id of the countdown animator resource. Each field is a 32-bit Android resource id laid
 * out as package byte, type byte, then a 16-bit entry index. For example, 0x7f020000 is package
 * 0x7f, type 0x02, entry 0. Animator resources are inflated at runtime, for example with
 * AnimatorInflater.loadAnimator.
 */
public abstract class R$animator {
  // aapt resource value: 0x7f020000
  public static int countdown = 0x7f020000;
}
