/*
 * When invoked, returns the activity's default view-model factory, acting as a factory producer
 * lambda.
 */
package com.norbero.videshorts.screen.preview

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class PreviewViewModelFactoryProducer(private val activity: ComponentActivity) :
    (() -> ViewModelProvider.Factory) {

    override fun invoke() = activity.defaultViewModelProviderFactory

}
