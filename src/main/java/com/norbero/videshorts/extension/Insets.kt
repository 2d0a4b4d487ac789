/*
 * Adds system bar and cutout insets to a view's padding or margins on the chosen sides. Each
 * function records the current values once, then installs an insets listener that recomputes from
 * that record and replaces any listener set earlier.
 */
package com.norbero.videshorts.extension

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

private val BARS = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()

/**
 * Adds the system bar and display cutout insets to the view's original padding
 * on the chosen sides.
 */
fun View.padSystemBars(
    left: Boolean = false,
    top: Boolean = false,
    right: Boolean = false,
    bottom: Boolean = false,
) {
    // Holds the original padding, so a top of 8 plus a 24 px status bar gives 32 on every dispatch
    // instead of growing each time.
    val base = intArrayOf(paddingLeft, paddingTop, paddingRight, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, wi ->
        val bar = wi.getInsets(BARS)
        v.setPadding(
            base[0] + if (left) bar.left else 0,
            base[1] + if (top) bar.top else 0,
            base[2] + if (right) bar.right else 0,
            base[3] + if (bottom) bar.bottom else 0,
        )
        // Returns the insets unconsumed so child views still receive them.
        wi
    }
}

/** Same, but applies to MarginLayoutParams. */
fun View.marginSystemBars(
    left: Boolean = false,
    top: Boolean = false,
    right: Boolean = false,
    bottom: Boolean = false,
) {
    // Does nothing when the view has no margin-capable layout params.
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    val base = intArrayOf(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin)
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, wi ->
        val bar = wi.getInsets(BARS)
        (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
            leftMargin = base[0] + if (left) bar.left else 0
            topMargin = base[1] + if (top) bar.top else 0
            rightMargin = base[2] + if (right) bar.right else 0
            bottomMargin = base[3] + if (bottom) bar.bottom else 0
            // Reassigning the params requests a new layout so the changed margins take effect.
            v.layoutParams = this
        }
        wi
    }
}
