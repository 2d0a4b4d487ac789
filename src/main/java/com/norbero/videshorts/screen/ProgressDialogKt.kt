@file:JvmName("ProgressDialogKt")

package com.norbero.videshorts.screen

import android.content.Context

import com.norbero.videshorts.extension.toast

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Runs [block] behind a spinner dialog and returns its result, or `null` after a failure,
 * which is logged, toasted and passed to [onError]. The dialog is always dismissed, on
 * success, cancellation, or failure.
 */
suspend fun <T> Context.withProgress(
    title: String,
    text: String,
    fail: String,
    onError: (Throwable) -> Unit = {},
    block: suspend (step: suspend (String) -> Unit) -> T,
): T? {
    // Builds and shows a dialog, so this must start on the main thread.
    val progress = ProgressDialog.show(this, title, text)
    return try {
        // Each step switches to the main thread, because block may run elsewhere.
        block { withContext(Dispatchers.Main) { progress.step(it) } }
    } catch (e: Throwable) {
        // Cancellation is rethrown without logging, toast or onError; finally still dismisses the
        // dialog.
        if (e is CancellationException) throw e
        Timber.e(e)
        progress.dismiss()
        toast("$fail: ${e.message}")
        onError(e)
        null
    } finally {
        progress.dismiss()
    }
}
