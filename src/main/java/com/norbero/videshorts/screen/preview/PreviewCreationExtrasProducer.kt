/*
 * Supplies view-model creation extras, using the given producer when one is passed and otherwise
 * falling back to the activity's default extras.
 */
package com.norbero.videshorts.screen.preview

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class PreviewCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity
) : (() -> CreationExtras) {

    override fun invoke() = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras

}
