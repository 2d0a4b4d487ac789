/*
 * Stateless singleton that chooses how a track covers a montage and returns a MusicFit with the
 * mode, extra repeat count and clamped fade lengths.
 */
package com.norbero.videshorts.montage;

public final class MusicFitter {
   public static final MusicFitter INSTANCE = new MusicFitter();

   private MusicFitter() {
   }

   public final MusicFit fit(long trackMs, long montageMs, long fadeOutMs, long fadeInMs) {
      if (trackMs <= 0L) {
         throw new IllegalArgumentException("trackMs must be > 0");
      } else if (montageMs <= 0L) {
         throw new IllegalArgumentException("montageMs must be > 0");
      } else {
         FitMode mode;
         // A track exactly as long as the montage counts as TRIM with zero loops.
         if (trackMs >= montageMs) {
            mode = FitMode.TRIM;
         } else {
            mode = FitMode.LOOP;
         }

         int loops = 0;
         // For example trackMs 30000 and montageMs 70000 give (70000 + 29999) / 30000 = 3, so
         // loops is 2.
         if (mode == FitMode.LOOP) {
            // repeats needed beyond the first play: ceil(montageMs / trackMs) - 1
            loops = (int)((montageMs + trackMs - 1L) / trackMs - 1L);
         }

         // Negative fades become 0 and fades longer than the montage are capped, so montageMs
         // 70000 with fadeOutMs 5000 passes 65000 then 5000.
         long ramp = Math.min(Math.max(fadeOutMs, 0L), montageMs);
         long rampIn = Math.min(Math.max(fadeInMs, 0L), montageMs);
         return new MusicFit(mode, loops, montageMs, montageMs - ramp, ramp, rampIn);
      }
   }
}
