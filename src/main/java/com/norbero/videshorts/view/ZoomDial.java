/*
 * Stores seven float values (an anchor X/Y pair, origin, zoom, target, min and max) as one
 * immutable value object. Its equality, hash and text form cover every field in declaration order.
 */
package com.norbero.videshorts.view;

public final class ZoomDial {
    private final float anchorX;
    private final float anchorY;
    private final float origin;
    private final float zoom;
    private final float target;
    private final float min;
    private final float max;

    /**
     * Values are kept exactly as passed; nothing checks that min is at most max, or that zoom or
     * target fall between them.
     */
    public ZoomDial(float anchorX, float anchorY, float origin, float zoom, float target, float min, float max) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.origin = origin;
        this.zoom = zoom;
        this.target = target;
        this.min = min;
        this.max = max;
    }

    public final float getAnchorX() {
        return anchorX;
    }

    public final float getAnchorY() {
        return anchorY;
    }

    public final float getOrigin() {
        return origin;
    }


    public final float getTarget() {
        return target;
    }

    public final float getMin() {
        return min;
    }

    public final float getMax() {
        return max;
    }

    public final float getZoom() {
        return zoom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ZoomDial)) {
            return false;
        }
        ZoomDial dial = (ZoomDial) o;
        // Float.compare, unlike ==, treats NaN as equal to itself and 0.0f as different from
        // -0.0f. This keeps equals in step with the bit-based Float.hashCode used below.
        if (Float.compare(anchorX, dial.anchorX) != 0) {
            return false;
        }
        if (Float.compare(anchorY, dial.anchorY) != 0) {
            return false;
        }
        if (Float.compare(origin, dial.origin) != 0) {
            return false;
        }
        if (Float.compare(zoom, dial.zoom) != 0) {
            return false;
        }
        if (Float.compare(target, dial.target) != 0) {
            return false;
        }
        if (Float.compare(min, dial.min) != 0) {
            return false;
        }
        return Float.compare(max, dial.max) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier fold over all seven fields. With every field 0.0f the
        // result is 0, but a max of -0.0f instead gives -2147483648, matching equals treating the
        // two zeros as different.
        return (((((Float.hashCode(anchorX) * 31 + Float.hashCode(anchorY)) * 31 + Float.hashCode(origin)) * 31
                + Float.hashCode(zoom)) * 31 + Float.hashCode(target)) * 31 + Float.hashCode(min)) * 31
                + Float.hashCode(max);
    }

    @Override
    public String toString() {
        return "ZoomDial(anchorX=" + anchorX + ", anchorY=" + anchorY + ", origin=" + origin + ", zoom=" + zoom
                + ", target=" + target + ", min=" + min + ", max=" + max + ")";
    }
}
