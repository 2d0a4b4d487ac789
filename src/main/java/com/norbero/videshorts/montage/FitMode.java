/*
 * Two ways a track is fitted to a montage: TRIM when the track is long enough, LOOP when it must
 * repeat.
 */
package com.norbero.videshorts.montage;

public enum FitMode {
   TRIM,
   LOOP;
}
