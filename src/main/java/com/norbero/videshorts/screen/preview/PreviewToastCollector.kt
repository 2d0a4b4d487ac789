/*
 * Toast messages arrive as functions of an activity, so each text is resolved against the
 * receiving activity only when it is emitted.
 */
package com.norbero.videshorts.screen.preview

import android.app.Activity
import com.norbero.videshorts.extension.toast
import kotlinx.coroutines.flow.FlowCollector

class PreviewToastCollector(private val activity: PreviewActivity) : FlowCollector<(Activity)
-> CharSequence> {

    override suspend fun emit(text: (Activity) -> CharSequence) {
        activity.toast(text(activity))
    }

}
