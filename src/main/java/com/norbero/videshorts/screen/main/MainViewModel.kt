package com.norbero.videshorts.screen.main

import androidx.lifecycle.ViewModel
import com.norbero.videshorts.service.ShortsController
import com.norbero.videshorts.view.ZoomDial
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class MainViewModel @Inject constructor(val controller: ShortsController) : ViewModel() {
    // Survives rotation together with the ViewModel.
    val zoomTouch = MutableStateFlow<ZoomTouch?>(null)
    /**
     * Also kept across rotation.
     */
    val zoomDial = MutableStateFlow<ZoomDial?>(null)

    /** Keys the bench has already shown this process. */
    val benchSeen = HashSet<Any>()

    /**
     * Runs only when the owner is gone for good, not on rotation, so the controller is cleared
     * once.
     */
    override fun onCleared() {
        controller.clear()
    }
}
