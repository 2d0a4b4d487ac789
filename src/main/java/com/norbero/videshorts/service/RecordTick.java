/*
 * Bundles a remaining time and a surplus time, both in milliseconds, with an integer slot count
 * into one immutable value whose equality, hash and text form cover all three fields.
 */
package com.norbero.videshorts.service;

public final class RecordTick {
    private final long remainingMs;
    private final long surplusMs;
    private final int slots;

    public RecordTick(long remainingMs, long surplusMs, int slots) {
        this.remainingMs = remainingMs;
        this.surplusMs = surplusMs;
        this.slots = slots;
    }

    public final long getRemainingMs() {
        return remainingMs;
    }

    public final int getSlots() {
        return slots;
    }

    public final long getSurplusMs() {
        return surplusMs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null too, so equals(null) returns false without a separate
        // check.
        if (!(o instanceof RecordTick)) {
            return false;
        }
        RecordTick tick = (RecordTick) o;
        if (remainingMs != tick.remainingMs) {
            return false;
        }
        if (surplusMs != tick.surplusMs) {
            return false;
        }
        return slots == tick.slots;
    }

    @Override
    public int hashCode() {
        // Folds the three fields with multiplier 31. For remaining 1, surplus 0 and slots 2, this
        // is (1*31+0)*31+2 = 963, since Long.hashCode of a small non-negative long is the value
        // itself.
        return (Long.hashCode(remainingMs) * 31 + Long.hashCode(surplusMs)) * 31 + Integer.hashCode(slots);
    }

    @Override
    public String toString() {
        return "RecordTick(remainingMs=" + remainingMs + ", surplusMs=" + surplusMs + ", slots=" + slots + ")";
    }
}
