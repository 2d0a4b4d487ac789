package com.norbero.videshorts.montage;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Ordinals follow declaration order, so X264 is 0; reordering the constants changes them.
 */
public enum VideoEncoder {
   X264,
   MEDIACODEC;

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
