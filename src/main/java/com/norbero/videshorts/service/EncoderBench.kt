/*
 * Benchmarks ffmpeg-kit encoding of one source clip on this device and builds a plain-text report
 * that includes device state, decode and encode timings, quality scores, stream probes, batch
 * timings and concat checks. run() sets the order: profile() and frames() fix the target size and
 * chunk length. Every later command is then built from them, and each step reports through line().
 * line() appends to the shared report and pushes the whole text to onProgress. measure() wraps one
 * ffmpeg session with wall-clock and process-CPU deltas into a Run. The encoded map has to be
 * filled by the single-run loop before the quality, probe, concat and sample steps read it with
 * getValue.
 */
package com.norbero.videshorts.service

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.camera2.CameraManager
import android.media.MediaMetadataRetriever
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.FFprobeKit
import com.norbero.videshorts.BuildConfig
import com.norbero.videshorts.montage.BenchCommands
import com.norbero.videshorts.montage.EncodeProfile
import com.norbero.videshorts.montage.FfmpegCommands
import com.norbero.videshorts.recipe.Aspect
import java.io.File
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.HashSet
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Encoder benchmark: times decode and the x264 and MediaCodec encodes one at a time and in
 * batches, measures quality against a lossless reference of the same chain (PSNR/SSIM), probes
 * the output streams and copy-concats pairs of outputs. The report grows line by line and is
 * passed to [onProgress] after every line.
 */
class EncoderBench(
    private val context: Context,
    private val source: File,
    private val workDir: File,
    private val sourceNote: String,
    private val onProgress: (String) -> Unit
) {
    /**
     * Holds the final report plus those x264 and MediaCodec single-run outputs that still exist on
     * disk.
     */
    class Outcome(val text: String, val samples: List<File>)

    /** Picks the montage profile by the source's displayed orientation. */
    private fun profile(): EncodeProfile {
        /**
         * The retriever is closed in finally even if setDataSource throws; the exception then
         * leaves profile() with nothing logged.
         */
        val r = MediaMetadataRetriever()
        val w: Int
        val h: Int
        val rot: Int
        try {
            r.setDataSource(source.path)
            // Missing or non-numeric metadata reads as 0.
            fun meta(k: Int) = r.extractMetadata(k)?.toIntOrNull() ?: 0
            w = meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            h = meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            rot = meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
        } finally {
            if (Build.VERSION.SDK_INT >= 29) r.close() else @Suppress("DEPRECATION") r.release()
        }
        // A 90° or 270° rotation swaps the displayed aspect.
        val rotated = rot == 90 || rot == 270
        line("source video: ${w}×${h}, rotation $rot°, ${source.length() / 1024} KB")
        /**
         * For example, a 1920×1080 stream with rotation 90 gives true xor false, so portrait. A
         * 1080×1920 stream with rotation 90 gives true xor true, so landscape. All-zero metadata
         * falls to landscape.
         */
        return EncodeProfile.of(if (rotated xor (h > w)) Aspect.PORTRAIT else Aspect.LANDSCAPE)
    }

    /**
     * Shared by every step and only ever appended to.
     */
    private val report = StringBuilder()

    /**
     * Each call hands onProgress the entire report so far, not just the new line, on the caller's
     * thread.
     */
    private fun line(s: String = "") {
        report.append(s).append('\n')
        Timber.d("bench | %s", s)
        onProgress(report.toString())
    }

    suspend fun run(): Outcome {
        val t0 = SystemClock.elapsedRealtime()
        header()
        val profile = profile()
        val frames = frames(profile)
        line("source: $sourceNote")
        // Integer division: 40 frames at 30 fps prints 1333 ms.
        line("montage profile: ${profile.width}×${profile.height}@${profile.fps}, chunk of $frames frames (${frames * 1000 / profile.fps} ms)")
        line("state: ${state()}")
        line()

        // Process CPU over 2 s without ffmpeg, as a baseline.
        val c0 = android.os.Process.getElapsedCpuTime()
        // The CPU delta counts every thread of the process during the pause, which gives the idle
        // load that later cpu figures include.
        delay(2_000)
        line("background without ffmpeg over 2 s: cpu=${android.os.Process.getElapsedCpuTime() - c0} ms (camera, screen, other)")
        line()

        val x264 = BenchCommands.x264(profile)
        val x264all = BenchCommands.x264(profile, threads = 0)
        val x264t1 = BenchCommands.x264(profile, threads = 1)
        // The values 4, 8 and 12 are passed through to mediacodec; index 1 is the 8 variant, used
        // as the MediaCodec representative below.
        val mediacodecs = listOf(4, 8, 12).map { BenchCommands.mediacodec(profile, it) }
        val mediacodec8 = mediacodecs[1]
        val input = source.path

        // ---- Decode and the filter chain, each cost without the encoder ----
        line("=== one at a time (each twice; wall — wall clock, cpu — whole process) ===")
        // No output file is passed, so these rows show no size or frame count.
        single("decode (-f null)", BenchCommands.decodeOnly(input, frames, profile, filter = false))
        single("decode + normalize (-f null)", BenchCommands.decodeOnly(input, frames, profile, filter = true))
        single("HW decode + normalize (-f null)", BenchCommands.decodeOnly(input, frames, profile, filter = true, hwDecode = true))

        // ---- Single runs: wall clock, CPU, size, frame count ----
        val encoded = HashMap<String, File>()
        // Both runs inside single() use the same path, and the map records that path for the
        // quality, probe, concat and samples steps.
        for (codec in listOf(x264, x264all, x264t1) + mediacodecs) {
            val out = out(codec.id)
            val command = BenchCommands.encode(input, out.path, frames, profile, codec)
            single(codec.label, command, out)
            encoded[codec.id] = out
        }
        // The same encodes with hardware decoding.
        single("HW decode + ${x264.label}", BenchCommands.encode(input, out("hw-x264").path, frames, profile, x264, hwDecode = true), out("hw-x264"))
        single("HW decode + ${mediacodec8.label}", BenchCommands.encode(input, out("hw-mc8").path, frames, profile, mediacodec8, hwDecode = true), out("hw-mc8"))

        // ---- Quality against a lossless reference of the same chain ----
        line()
        line("=== quality vs a lossless reference of the same chain (PSNR dB / SSIM; higher is better) ===")
        val ref = out("ref")
        val refRun = measure(BenchCommands.lossless(input, ref.path, frames, profile))
        // On failure every quality row is skipped, and the probe and concat steps still run.
        if (!refRun.ok) {
            line("reference failed: ${refRun.error}")
        } else {
            for (codec in listOf(x264) + mediacodecs) quality(codec, encoded.getValue(codec.id), ref)
        }

        // ---- Stream details of the x264 and MediaCodec outputs ----
        line("x264 stream: ${probe(BenchCommands.probeStream(encoded.getValue(x264.id).path))}")
        line("mediacodec stream: ${probe(BenchCommands.probeStream(encoded.getValue(mediacodec8.id).path))}")

        // ---- Parallel: that many ffmpeg at once — wall for all to finish, the CPU for all ----
        line()
        line("=== in batches (that many ffmpeg at once; wall — all together, cpu — total) ===")
        line("ffmpeg-kit limit ${FFmpegKitConfig.getAsyncConcurrencyLimit()} sessions: a larger batch queues — same as in the app")
        var wall4x = 0L
        for (n in listOf(2, 4, 8)) {
            // Only the 4× batch sets wall4x, so the skip test compares against the x264 4× wall time
            // and cannot trigger before the 8× round.
            if (n == 8 && wall4x > 40_000) {   // the 4× batch took over 40 s: skip 8×
                line("8× skipped: 4× took ${wall4x / 1000} s")
                break
            }
            // Every batch and label writes p1..pn, so the frame check after each batch reads only
            // the files that batch just wrote.
            val w = parallel("${n}× ${x264.label}", n, frames) { i -> BenchCommands.encode(input, out("p$i").path, frames, profile, x264) }
            // Only the plain x264 wall time feeds the skip test.
            if (n == 4) wall4x = w
            parallel("${n}× ${x264all.label}", n, frames) { i -> BenchCommands.encode(input, out("p$i").path, frames, profile, x264all) }
            parallel("${n}× ${mediacodec8.label}", n, frames) { i -> BenchCommands.encode(input, out("p$i").path, frames, profile, mediacodec8) }
            parallel("${n}× HW decode + ${mediacodec8.label}", n, frames) { i ->
                BenchCommands.encode(input, out("p$i").path, frames, profile, mediacodec8, hwDecode = true)
            }
        }

        // ---- Copy-concat of pairs ----
        line()
        line("=== copy-concat of pairs (like the final join; expecting ${frames * 2} frames) ===")
        val x264Out = encoded.getValue(x264.id)
        val mcOut = encoded.getValue(mediacodec8.id)
        listOf("x264 + x264" to listOf(x264Out, x264Out), "mediacodec + mediacodec" to listOf(mcOut, mcOut),
            "x264 + mediacodec" to listOf(x264Out, mcOut)).forEach { (name, parts) ->
            val list = File(workDir, "concat.txt")
            list.writeText(FfmpegCommands.concatList(parts.map { it.path }))
            val out = out("concat")
            val r = measure(FfmpegCommands.concat(list.path, out.path))
            val got = probeFrames(out)
            // r.error is empty on success, so a good row ends after the frame count.
            line("  %-26s rc=%d frames=%s %s".format(name, r.rc, got ?: "?", r.error))
        }

        line()
        line("state after: ${state()}")
        line("total: ${(SystemClock.elapsedRealtime() - t0) / 1_000} s")

        // The x264all, single-thread and HW-decode outputs are left out of the samples.
        val samples = (listOf(x264) + mediacodecs).mapNotNull { encoded[it.id] }.filter { it.exists() }
        return Outcome(report.toString(), samples)
    }

    // ---- Steps ----

    private fun header() {
        val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
        line("CamJam encoder benchmark 1.0.251-53fd209 (251, ${if (BuildConfig.DEBUG) "debug" else "release"}) $stamp")
        // SoC fields need API 31; older devices report Build.HARDWARE instead.
        val soc = if (Build.VERSION.SDK_INT >= 31) "${Build.SOC_MANUFACTURER} ${Build.SOC_MODEL}" else Build.HARDWARE
        line("${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT}), SoC $soc, cores ${Runtime.getRuntime().availableProcessors()}")
        line("ffmpeg-kit ${FFmpegKitConfig.getVersion()}, FFmpeg ${FFmpegKitConfig.getFFmpegVersion()}, parallel ffmpeg limit ${FFmpegKitConfig.getAsyncConcurrencyLimit()}")
    }

    /** All frames of the source but five, kept between 15 and 60. */
    private fun frames(p: EncodeProfile): Int {
        // An unknown duration becomes 0 ms, which the clamp below lifts to 15 frames.
        val ms = FrameExtractor.videoDurationMs(source) ?: 0L
        val nominal = (p.fps * ms / 1000).toInt()
        // For example, 30 fps over 1500 ms gives 45 − 5 = 40. A 10 s clip gives 295, capped at 60.
        return (nominal - 5).coerceIn(15, 60)
    }

    private fun out(id: String) = File(workDir, "$id.mp4")

    /** Runs the command twice: wall clock, CPU, size and frame count of the result each time. */
    private suspend fun single(label: String, command: String, out: File? = null) {
        repeat(2) {
            val r = measure(command)
            // Size and frame count are read right after each run, from whatever the command left
            // at that path.
            val size = if (out != null) "size=%5d KB".format(out.length() / 1024) else ""
            val frames = if (out != null) "frames=" + (probeFrames(out) ?: "?") else ""
            // trimEnd drops the trailing spaces left by the blank size, frames and error fields.
            line("  %-44s wall=%5d ms cpu=%5d ms %s %s %s".format(label, r.wallMs, r.cpuMs, size, frames, r.error).trimEnd())
        }
    }

    /** PSNR and SSIM of the output against the lossless reference. */
    private suspend fun quality(codec: BenchCommands.Codec, encoded: File, ref: File) {
        // PSNR and SSIM each take a separate ffmpeg run. Their values are parsed from the logs,
        // and an unparsable value prints "?".
        val psnr = measure(BenchCommands.quality(encoded.path, ref.path, "psnr"))
        val psnrValue = BenchCommands.parsePsnr(psnr.log)
        val ssim = measure(BenchCommands.quality(encoded.path, ref.path, "ssim"))
        val ssimValue = BenchCommands.parseSsim(ssim.log)
        line("  %-28s PSNR %s  SSIM %s  size=%5d KB".format(
            codec.label, psnrValue?.let { "%.2f".format(it) } ?: "?", ssimValue?.let { "%.4f".format(it) } ?: "?", encoded.length() / 1024))
    }

    /** Runs [n] sessions at once. Returns the wall clock. */
    private suspend fun parallel(label: String, n: Int, frames: Int, command: (Int) -> String): Long {
        // Process CPU covers all n sessions together plus anything else the app does meanwhile.
        val c0 = android.os.Process.getElapsedCpuTime()
        val t0 = SystemClock.elapsedRealtime()
        val sessions = coroutineScope {
            (1..n).map { i -> async { ffmpeg(command(i)) } }.awaitAll()
        }
        val wall = SystemClock.elapsedRealtime() - t0
        val cpu = android.os.Process.getElapsedCpuTime() - c0
        // Frame count of each output p1..pn.
        val counts = (1..n).map { probeFrames(out("p$it")) ?: 0L }
        // Only the first failed session's text is shown, formatted through Run.error; the zero
        // timings there are unused.
        val err = sessions.filterNot { it.returnCode?.isValueSuccess == true }.firstOrNull()
            ?.let { Run(0, 0, it.returnCode?.value ?: -1, it.allLogsAsString ?: "").error } ?: ""
        val wrong = counts.count { it != frames.toLong() }
        // For example, n=4 with one empty output adds "frames not 40 in 1 (40/40/0/40)".
        line("  %-50s wall=%6d ms cpu=%6d ms %s".format(label, wall, cpu,
            (if (err.isNotEmpty()) "errors ${sessions.count { it.returnCode?.isValueSuccess != true }}: $err " else "") +
                (if (wrong > 0) "frames not $frames in $wrong (" + counts.joinToString("/") + ")" else "")).trimEnd())
        // The wall time is returned even when sessions failed.
        return wall
    }

    // ---- Mechanics ----

    private class Run(val wallMs: Long, val cpuMs: Long, val rc: Int, val log: String) {
        /**
         * measure() maps a missing return code to −1, so such a run is never ok.
         */
        val ok get() = rc == 0
        /**
         * Takes the last non-blank log line, or "rc=N" if the log is blank, trimmed and cut to 120
         * characters; empty when ok.
         */
        val error get() = if (ok) "" else (log.lines().lastOrNull { it.isNotBlank() } ?: "rc=$rc").trim().take(120)
    }

    /**
     * The CPU delta is process-wide, so it also counts background threads during the run.
     */
    private suspend fun measure(command: String): Run {
        val c0 = android.os.Process.getElapsedCpuTime()
        val t0 = SystemClock.elapsedRealtime()
        val r = ffmpeg(command)
        val wall = SystemClock.elapsedRealtime() - t0
        return Run(wall, android.os.Process.getElapsedCpuTime() - c0, r.returnCode?.value ?: -1, r.allLogsAsString ?: "")
    }

    /**
     * FFprobeKit.execute blocks, so it runs on the IO dispatcher; null output becomes an empty
     * string.
     */
    private suspend fun probe(args: String): String = withContext(Dispatchers.IO) {
        FFprobeKit.execute(args).output.orEmpty().trim()
    }

    /**
     * A missing file gives null, which callers print as "?" or count as 0.
     */
    private suspend fun probeFrames(file: File): Long? = if (file.exists()) ffprobeFrames(file) else null

    private suspend fun state(): String {
        // The temperature comes in tenths of a degree; no reading counts as unknown.
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1)?.takeIf { it > 0 }
            ?.let { "battery %.1f °C".format(it / 10f) } ?: "battery ?"
        // The status value indexes THERMAL; a value outside the list prints as the raw number.
        val thermal = if (Build.VERSION.SDK_INT >= 29) {
            val t = context.getSystemService(PowerManager::class.java)!!.currentThermalStatus
            "thermal status " + (THERMAL.getOrNull(t) ?: t.toString())
        } else "thermal status unavailable (API < 29)"
        return "$battery, $thermal, ${busyCameras()}"
    }

    /** Cameras not reported available within 300 ms count as busy. */
    private suspend fun busyCameras(): String {
        // Any exception here turns into a "camera: message" result instead of failing the
        // benchmark.
        return runCatching {
            val cm = context.getSystemService(CameraManager::class.java)!!
            val all = cm.cameraIdList.toSet()
            // Synchronized because callbacks run on the main looper while this coroutine may run
            // on another thread.
            val available = Collections.synchronizedSet(HashSet<String>())
            val callback = object : CameraManager.AvailabilityCallback() {
                override fun onCameraAvailable(cameraId: String) { available += cameraId }
                override fun onCameraUnavailable(cameraId: String) { available -= cameraId }
            }
            // On registration, CameraManager reports each currently available camera; any camera
            // not reported within the wait counts as busy.
            cm.registerAvailabilityCallback(callback, Handler(Looper.getMainLooper()))
            // The callback is removed before reading the set, so no update can land while busy is
            // computed, and also when the wait is cancelled.
            try {
                delay(300)   // the availability callbacks arrive asynchronously at the handler
            } finally {
                cm.unregisterAvailabilityCallback(callback)
            }
            // For example, with ids {0, 1} and only 0 reported, the result is "camera busy (id
            // 1)".
            val busy = all - available
            if (busy.isEmpty()) "camera free" else "camera busy (id ${busy.sorted().joinToString()})"
        }.getOrElse { "camera: ${it.message}" }
    }

    companion object {
        /**
         * Ordered so that a thermal status value is its index in this list.
         */
        private val THERMAL = listOf("none", "light", "moderate", "severe", "critical", "emergency", "shutdown")
    }
}
