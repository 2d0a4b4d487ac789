/*
 * Receives an audio address shared or opened from another app. It extracts the Uri and forwards it
 * to SettingsActivity with read access. The activity has no screen of its own and finishes on
 * every path, showing a toast when the address is missing, not content, or cannot be passed on.
 */
package com.norbero.videshorts.screen.settings

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import com.norbero.videshorts.R
import com.norbero.videshorts.extension.localized
import timber.log.Timber

/**
 * Принимает дорожку из чужого приложения и передаёт её в настройки.
 */
class ShareTrackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Принимаются только content://-адреса.
        val uri = sharedUri(intent)?.takeIf { it.scheme == "content" }
        if (uri == null) {
            Toast.makeText(this, localized().getString(R.string.settings_share_no_audio), Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        try {
            val settings =
                Intent(this, SettingsActivity::class.java)
                    .putExtra("shared_track", uri)
                    .apply { clipData = ClipData.newRawUri("track", uri) }
                    // Настройкам передаётся право чтения адреса.
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(settings)
        } catch (e: SecurityException) {
            Timber.w(e, "shared track %s", uri)
            Toast.makeText(this, localized().getString(R.string.settings_share_no_access), Toast.LENGTH_LONG).show()
        }
        finish()
    }

    /**
     * [Intent.ACTION_SEND] несёт адрес в [Intent.EXTRA_STREAM] или в первом элементе clipData,
     * [Intent.ACTION_VIEW] — в `data`.
     */
    private fun sharedUri(intent: Intent): Uri? =
        when (intent.action) {
            Intent.ACTION_SEND ->
                (
                    if (Build.VERSION.SDK_INT >= 33) {
                        // From API 33 the typed overload is used. The untyped one is deprecated.
                        intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        intent.getParcelableExtra(Intent.EXTRA_STREAM)
                    }
                ) ?: intent.clipData
                    ?.takeIf { it.itemCount > 0 }
                    ?.getItemAt(0)
                    ?.uri
            Intent.ACTION_VIEW -> intent.data
            else -> null
        }
}
