/*
 * Builds a plain-text crash report with the build type, device, Android release and API level,
 * thread name and full stack trace.
 */
package com.norbero.videshorts.service

import android.content.Context
import android.os.Build
import com.norbero.videshorts.BuildConfig
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes the stack trace to internal storage and to Downloads, then chains
 * to the previous uncaught exception handler.
 */
object CrashReporter {
    fun install(context: Context) {
        // Each call wraps whatever handler is already set, so calling install twice writes every
        // report twice.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, t ->
            runCatching { report(context.applicationContext, thread, t) }
            previous?.uncaughtException(thread, t)
        }
    }

    private fun report(context: Context, thread: Thread, t: Throwable) {
        val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        val text = buildString {
            appendLine("CamJam 1.0.251-53fd209 (251, ${if (BuildConfig.DEBUG) "debug" else "release"}) $stamp")
            appendLine("${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
            appendLine("thread: ${thread.name}")
            appendLine()
            val sw = StringWriter()
            t.printStackTrace(PrintWriter(sw))
            append(sw.toString())
        }
        // Each write is guarded on its own, so a failed Downloads copy still leaves
        // crash-last.txt. That file is overwritten on every crash, while the Downloads copy gets a
        // name stamped to the second.
        runCatching { File(context.filesDir, "crash-last.txt").writeText(text) }
        runCatching {
            val name = "CamJam-crash-${SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())}.txt"
            Downloads.writeText(context, name, text)
        }
    }
}
