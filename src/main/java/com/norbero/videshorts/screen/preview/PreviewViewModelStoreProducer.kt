/*
 * When invoked, returns the activity's own view-model store, acting as a store producer lambda.
 */
package com.norbero.videshorts.screen.preview

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class PreviewViewModelStoreProducer(private val activity: ComponentActivity) : (() -> ViewModelStore) {

    override fun invoke() = activity.viewModelStore

}
