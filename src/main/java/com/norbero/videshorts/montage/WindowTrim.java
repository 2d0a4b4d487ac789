package com.norbero.videshorts.montage;

import kotlin.ranges.RangesKt;

/**
 * Pure maths behind dragging a track window. Owns no state: each call takes
 * the drag's starting start and an absolute pixel delta, and returns the
 * clamped start it should snap to.
 */
public final class WindowTrim {
    private final long trackMs;
    private final long durationMs;
    private final long maxStartMs;
    private final long recordedMs;
    private final float widthPx;

    public WindowTrim(long trackMs, long durationMs, long maxStartMs,
                      long recordedMs, float widthPx) {
        this.trackMs = trackMs;
        this.durationMs = durationMs;
        this.maxStartMs = maxStartMs;
        this.recordedMs = recordedMs;
        this.widthPx = widthPx;
    }

    public final long getTrackMs() {
        return trackMs;
    }

    public final long getDurationMs() {
        return durationMs;
    }

    public final long getMaxStartMs() {
        return maxStartMs;
    }

    public final long getRecordedMs() {
        return recordedMs;
    }

    public final float getPxPerMs() {
        // A zero or negative track length gives 0 px/ms rather than dividing by zero. Example:
        // 1000 px over 20000 ms is 0.05 px/ms.
        return trackMs > 0L ? widthPx / trackMs : 0.0F;
    }

    public final float xOf(long ms) {
        // At 0.05 px/ms, 5000 ms lands at x = 250. At zero scale, every time maps to x = 0.
        return ms * this.getPxPerMs();
    }

    public final long clampStart(long startMs) {
        // Raising a negative maxStartMs to 0 keeps the range valid, because coerceIn throws when
        // min exceeds max. The start is then pinned at 0.
        return RangesKt.coerceIn(startMs, 0L, RangesKt.coerceAtLeast(this.maxStartMs, 0L));
    }

   /** Which handle, if any, sits under x. START wins ties with END. */
   public final Target hit(float x, long startMs, float grabPx) {
      float startX = this.xOf(startMs);
      float endX = this.xOf(startMs + this.durationMs);
      float dStart = Math.abs(x - startX);
      float dEnd = Math.abs(x - endX);
      Target target;
      // START needs to be within grabPx and no farther than END, so equal distances pick START.
      if (dStart <= grabPx && dStart <= dEnd) {
         target = Target.START;
      } else if (dEnd <= grabPx) {
         target = Target.END;
      } else {
         // Between the handles counts as BODY. Outside both grab zones and the window, the result
         // is null.
         target = startX <= x && x <= endX ? Target.BODY : null;
      }

      return target;
   }

   public final long dragged(long fromStartMs, float dxPx) {
      // At zero scale the drag is ignored. The cast truncates toward zero: 10 px at 0.05 px/ms is
      // +200 ms, while 0.04 px adds nothing.
      return this.clampStart(this.getPxPerMs() > 0.0F ? fromStartMs + (long)(dxPx / this.getPxPerMs()) : fromStartMs);
   }

   public enum Target {
      START,
      END,
      BODY;
   }
}
