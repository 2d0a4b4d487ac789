/*
 * Immutable value holding a time span in milliseconds and a float level, with equality and hashing
 * over all three fields so equal instances can serve as set members or map keys.
 */
package com.norbero.videshorts.montage;

public final class Duck {
   private final long startMs;
   private final long endMs;
   private final float level;

   /**
    * Values are stored as given; nothing checks that startMs precedes endMs or bounds level.
    */
   public Duck(long startMs, long endMs, float level) {
      this.startMs = startMs;
      this.endMs = endMs;
      this.level = level;
   }

   public final long getEndMs() {
      return this.endMs;
   }

   public final float getLevel() {
      return this.level;
   }

   public final long getStartMs() {
      return this.startMs;
   }

   public String toString() {
      return "Duck(startMs=" + this.startMs + ", endMs=" + this.endMs + ", level=" + this.level + ")";
   }

   public int hashCode() {
      int result = Long.hashCode(this.startMs);
      result = result * 31 + Long.hashCode(this.endMs);
      result = result * 31 + Float.hashCode(this.level);
      return result;
   }

   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof Duck)) {
         return false;
      } else {
         Duck duck = (Duck)o;
         if (this.startMs != duck.startMs) {
            return false;
         } else if (this.endMs != duck.endMs) {
            return false;
         } else {
            // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, matching
            // Float.hashCode so equal objects share a hash.
            return Float.compare(this.level, duck.level) == 0;
         }
      }
   }
}
