/*
 * Checks a download site for a newer build of the app and hands it to the system installer.
 * check() fetches version.json and parses it into a Release, and download() streams the named file
 * into files/updates. describe() turns a Release into display text. canInstall() and
 * allowInstallIntent() handle the "install unknown apps" grant, which installIntent() needs before
 * the system installer can open the file.
 */
package com.norbero.videshorts.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import com.norbero.videshorts.R
import com.norbero.videshorts.extension.localized
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import timber.log.Timber

/**
 * Self-updates from the install site: version.json plus the APK.
 * Install needs the user's "install unknown apps" grant.
 */
class AppUpdater @Inject constructor(@ApplicationContext private val context: Context) {
    /**
     * Builds the text in layers. It starts from versionName, or a build-number string when that is
     * blank, then wraps it in the dated and sized formats only when those fields are set. For
     * example, a blank name with code 300 and a date gives the dated format applied to the build
     * text.
     */
    fun describe(release: Release): String {
        var text = release.versionName.ifBlank {
            context.localized().getString(R.string.service_update_build, release.versionCode)
        }
        if (release.date.isNotBlank()) {
            text = context.localized().getString(R.string.service_update_dated, text, release.date)
        }
        if (release.sizeMb.isNotBlank()) {
            text = context.localized().getString(R.string.service_update_sized, text, release.sizeMb)
        }
        return text
    }

    @Serializable
    data class Release(
        val commit: String = "",
        val versionCode: Int = 0,
        val versionName: String = "",
        val date: String = "",
        val sizeMb: String = "",
        val file: String = "",
    ) {
        /**
         * Strictly greater than 251, so code 251 itself counts as not newer. A version.json
         * without versionCode decodes to 0 and is never newer.
         */
        val isNewer get() = versionCode > 251
    }

    /**
     * Runs on the IO dispatcher. Network failures are rethrown as IOException with the
     * site-offline message, and any decoding failure gets the unreadable message instead.
     */
    suspend fun check(): Release = withContext(Dispatchers.IO) {
        val raw = try {
            SiteHttp.open(VERSION_URL).let { connection ->
                try {
                    connection.inputStream.bufferedReader().readText()
                } finally {
                    connection.disconnect()
                }
            }
        } catch (cause: IOException) {
            Timber.w(cause, "fetch %s", "version.json")
            throw IOException(context.localized().getString(R.string.service_site_offline), cause)
        }
        val release = try {
            SiteHttp.json.decodeFromString<Release>(raw)
        } catch (e: Exception) {
            throw IOException(context.localized().getString(R.string.service_site_unreadable, "version.json"), e)
        }
        // A blank name, or one containing '/', is rejected here, so download() can build File(dir,
        // release.file) without leaving the updates directory.
        release.also { if (it.file.isBlank() || '/' in it.file) throw IOException("no APK name in version.json") }
    }

    /** Streams the APK to files/updates, checking its size; returns the file for install. */
    suspend fun download(release: Release, onProgress: suspend (percent: Int) -> Unit): File = withContext(Dispatchers.IO) {
        val dir = File(context.filesDir, "updates").apply { mkdirs() }
        // Empties the directory first, so stale APKs and leftover .part files from earlier
        // attempts are removed.
        dir.listFiles()?.forEach { it.delete() }
        val apk = File(dir, release.file)
        val part = File(dir, "${release.file}.part")
        // Because percent is -1 when the expected size is unknown and this starts at -1,
        // onProgress is never called for unknown sizes. Otherwise it fires once per change: 30 MB
        // of 60 MB reports 50 once.
        var lastPercent = -1
        try {
            open(release.file).also { connection ->
                try {
                    SiteHttp.download(context, connection, part, MAX_APK_BYTES) { done, expected ->
                        val percent = if (expected > 0) (done * 100 / expected).toInt() else -1
                        if (percent != lastPercent) {
                            lastPercent = percent
                            onProgress(percent)
                        }
                    }
                } finally {
                    connection.disconnect()
                }
            }
        } catch (e: IOException) {
            part.delete()
            Timber.w(e, "update download")
            throw IOException(context.localized().getString(R.string.service_update_download_failed), e)
        }
        // Anything under 1,000,000 bytes counts as a truncated download. The partial file is
        // deleted, and its size goes into the message.
        if (part.length() < 1_000_000L) {
            val size = part.length()
            part.delete()
            throw IOException(context.localized().getString(R.string.service_update_truncated, size))
        }
        // The old APK is deleted first so the rename is not blocked by an existing target.
        apk.delete()
        if (!part.renameTo(apk)) throw IOException("cannot rename ${part.name}")
        apk
    }

    /** Whether this app may launch the system installer. Always permitted before O. */
    fun canInstall(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
            context.packageManager.canRequestPackageInstalls()

    /**
     * Opens the per-app "install unknown apps" settings page for this package, for use when
     * canInstall() is false.
     */
    fun allowInstallIntent(): Intent =
        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))

    fun installIntent(apk: File): Intent {
        // getUriForFile throws IllegalArgumentException if the file lies outside the paths
        // configured for this provider authority.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.file_provider", apk)
        return Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /**
     * Appends the bare file name to the site base URL.
     */
    private fun open(file: String): HttpURLConnection =
        SiteHttp.open("$SITE_BASE$file")

    companion object {
        private const val SITE_BASE = "https://downloads.example/apk/"
        private const val VERSION_URL = "${SITE_BASE}version.json"
        private const val MAX_APK_BYTES = 60L * 1024 * 1024 // upper bound for the APK download
    }
}
