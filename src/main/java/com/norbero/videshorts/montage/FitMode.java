package com.norbero.videshorts.montage;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * MusicFitter picks TRIM when the track is at least as long as the montage, LOOP otherwise.
 */
public enum FitMode {
   TRIM,
   LOOP;

   private static final EnumEntries<FitMode> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
