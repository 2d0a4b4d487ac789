package com.norbero.videshorts.service

import android.Manifest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import com.norbero.videshorts.extension.isGranted
import dagger.hilt.android.scopes.ActivityScoped
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Asks for the camera and microphone once per activity and gives the granted set. Made while the
 * activity is created, before it starts, which is when a result launcher must be registered.
 */
@ActivityScoped
class PermProvider @Inject constructor(private val activity: FragmentActivity) {

    private val granted = MutableStateFlow(grantedNow())
    val grantedPerms: StateFlow<Set<String>> = granted.asStateFlow()

    init {
        val request = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            granted.value = grantedNow()
        }
        if (granted.value.size < PERMS.size) request.launch(PERMS)
    }

    private fun grantedNow(): Set<String> = PERMS.filterTo(mutableSetOf()) { activity.isGranted(it) }

    companion object {
        private val PERMS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }
}
