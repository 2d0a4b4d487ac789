package com.facebook.shimmer

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

/**
 * The app's own placeholder (the Shimmer library has none like it): one solid colour with a
 * [ShimmerDrawable] sweeping over it.
 */
class ShimmerColorDrawable(color: Int) : LayerDrawable(arrayOf<Drawable>(ColorDrawable(color), ShimmerDrawable())) {

    fun setShimmer(shimmer: Shimmer?) {
        (getDrawable(1) as ShimmerDrawable).setShimmer(shimmer)
    }
}
