/*
 * Holds two millisecond lengths, head and tail, as an immutable value that compares by content:
 * two presets are equal exactly when both lengths match, so they can serve as map keys or set
 * members. The constructor stores the values as given, with no check on sign or range.
 */
package com.norbero.videshorts.montage;

public final class TrimPreset {
   private final long headMs;
   private final long tailMs;

   public TrimPreset(long headMs, long tailMs) {
      this.headMs = headMs;
      this.tailMs = tailMs;
   }

   public final long getHeadMs() {
      return this.headMs;
   }

   public final long getTailMs() {
      return this.tailMs;
   }

   @Override
   public String toString() {
      return "TrimPreset(headMs=" + this.headMs + ", tailMs=" + this.tailMs + ")";
   }

   @Override
   public int hashCode() {
      // Presets that are equal get equal hashes; for example, head 1000 and tail 0 give 1000 * 31
      // + 0 = 31000.
      return Long.hashCode(this.headMs) * 31 + Long.hashCode(this.tailMs);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TrimPreset)) {
         return false;
      } else {
         TrimPreset preset = (TrimPreset)other;
         if (this.headMs != preset.headMs) {
            return false;
         } else {
            return this.tailMs == preset.tailMs;
         }
      }
   }
}
