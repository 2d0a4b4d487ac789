package com.norbero.videshorts.montage

import java.util.Locale

object FfmpegCommands {

    fun encodeShot(
        input: String,
        output: String,
        spec: ShotSpec,
        encoder: VideoEncoder = spec.encoder,
        decoder: String? = null,
    ): String {
        val p = spec.profile
        // The frame count is the difference of two rounded counts, matching frames(segment). At 30
        // fps, a 2000 ms window with 500 ms skipped gives 60 - 15 = 45 frames.
        val frames = frames(spec.window.durationMs, p.fps) - frames(spec.skipMs, p.fps)
        val bodyMs = spec.window.durationMs - spec.skipMs
        // The fade length is in frames: 300 ms at 30 fps gives n=9.
        val extra =
            if (spec.fadeInMs > 0) "fade=t=in:s=0:n=${frames(spec.fadeInMs, p.fps)}" else null
        val r = read(spec.window.startMs + spec.skipMs, spec)
        // 500 / fps is half a frame period in integer milliseconds (16 at 30 fps), so -t never
        // cuts off the last wanted frame before -frames:v stops.
        return (listOf("-y", "-filter_threads", "2") + r.args + decoderArgs(decoder) +
            arrayOf("-i", q(input), "-t", seconds(bodyMs + 500 / p.fps), "-frames:v", "$frames", "-an") +
            arrayOf("-vf", q(normalize(p, spec.styleFilter, extra, spec.window.padded, r))) +
            videoCodec(p, encoder) + q(output)).joinToString(" ")
    }

    fun encodeTransition(
        prevInput: String,
        nextInput: String,
        output: String,
        t: TransitionSpec,
        encoder: VideoEncoder = t.encoder,
        prevDecoder: String? = null,
        nextDecoder: String? = null,
    ): String {
        val p = t.profile
        val frames = frames(t.durationMs, p.fps)
        // Each input is read for the overlap plus 500/fps ms of slack.
        val pa = read(t.prev.window.endMs, t.prev)
        val pb = read(t.next.window.startMs, t.next)
        val sa = normalize(p, t.styleFilter, null, t.prev.window.padded, pa)
        val sb = normalize(p, t.styleFilter, null, t.next.window.padded, pb)
        // Both inputs pass through the same normalize chain, so xfade receives matching size, rate
        // and format. offset=0 starts the blend on the first frame.
        val filter =
            "[0:v]$sa[a];[1:v]$sb[b];" +
                "[a][b]xfade=transition=${t.transition.type.xfade}" +
                ":duration=${seconds(t.durationMs)}:offset=0,format=yuv420p[v]"
        // Here -t precedes each -i, so it limits that input's read rather than the output.
        return (listOf("-y", "-filter_complex_threads", "2") + pa.args + decoderArgs(prevDecoder) +
            arrayOf("-t", seconds(t.durationMs + 500 / p.fps), "-i", q(prevInput)) +
            pb.args + decoderArgs(nextDecoder) +
            arrayOf("-t", seconds(t.durationMs + 500 / p.fps), "-i", q(nextInput)) +
            arrayOf("-filter_complex", q(filter), "-map", "[v]", "-frames:v", "$frames", "-an") +
            videoCodec(p, encoder) + q(output)).joinToString(" ")
    }

    fun exportWindow(
        input: String,
        output: String,
        spec: ShotSpec,
        withAudio: Boolean,
        encoder: VideoEncoder = VideoEncoder.X264,
        decoder: String? = null,
    ): String {
        val p = spec.profile
        val frames = frames(spec.window.durationMs, p.fps)
        val audio = if (withAudio) listOf("-c:a", "aac", "-b:a", "160k") else listOf("-an")
        val r = read(spec.window.startMs, spec)
        return (listOf("-y", "-filter_threads", "2") + r.args + decoderArgs(decoder) +
            arrayOf("-i", q(input), "-t", seconds(spec.window.durationMs + 500 / p.fps), "-frames:v", "$frames") +
            audio +
            arrayOf("-vf", q(normalize(p, spec.styleFilter, null, spec.window.padded, r))) +
            videoCodec(p, encoder) + q(output)).joinToString(" ")
    }

    /** Maps a video MIME type to its MediaCodec-backed ffmpeg decoder, or null when there is none. */
    fun hwDecoder(mime: String?): String? =
        when (mime) {
            "video/avc" -> "h264_mediacodec"
            "video/hevc" -> "hevc_mediacodec"
            else -> null
        }

    // Decoder named as -c:v ahead of the following -i, so it applies to that input.
    private fun decoderArgs(decoder: String?): List<String> =
        decoder?.let { listOf("-c:v", it) } ?: emptyList()

    /** Expected output frame count of a segment. */
    fun frames(segment: Segment): Long =
        when (segment) {
            is ShotSpec -> frames(segment.window.durationMs, segment.profile.fps) -
                frames(segment.skipMs, segment.profile.fps)
            is TransitionSpec -> frames(segment.durationMs, segment.profile.fps)
        }

    /** Counts the decoded frames of the first video stream. */
    fun probeFrames(file: String): String =
        "-v error -select_streams v:0 -count_frames -show_entries stream=nb_read_frames " +
            "-of csv=p=0 ${q(file)}"

    /** Parses the first line of the probe output; anything unparsable yields null. */
    fun parseFrames(output: String?): Long? = output?.trim()?.lines()?.firstOrNull()?.trim()?.toLongOrNull()

    /** Input seek for one shot: when the wanted time lies within 100 ms of the recording's end,
     *  the tail is read with -sseof and only its last frame is kept; otherwise a plain -ss seek. */
    private class Read(val args: List<String>, val lastFrame: Boolean)

    private fun read(wantedMs: Long, spec: ShotSpec): Read =
        if (wantedMs > spec.recorded.recordedMs - 100L) {
            // A negative -sseof starts reading half a second before the end. normalize then keeps
            // only the final frame and clones it to fill the shot.
            Read(listOf("-sseof", seconds(-500L)), true)
        } else {
            Read(listOf("-ss", seconds(wantedMs)), false)
        }

    /** -itsscale multiplies the input timestamps; the video stream is copied without re-encoding. */
    fun stretch(input: String, output: String, factor: Int): String =
        "-y -itsscale $factor -i ${q(input)} -an -c:v copy ${q(output)}"

    /** -vn strips video; audio copied when the stream already is AAC. */
    fun extractAudio(input: String, output: String, aac: Boolean): String =
        "-y -i ${q(input)} -vn -map 0:a:0 -c:a ${if (aac) "copy" else "aac -b:a 192k"} ${q(output)}"

    /**
     * Each single quote becomes '\'' (close, escaped quote, reopen), so it's is written as
     * 'it'\''s'.
     */
    fun concatList(paths: List<String>): String =
        paths.joinToString("\n") { "file '${it.replace("'", "'\\''")}'" }

    /**
     * -safe 0 lets list entries use absolute paths. Stream copy requires every listed file to
     * share codec parameters.
     */
    fun concat(listFile: String, output: String): String = "-y -f concat -safe 0 -i ${q(listFile)} -c copy ${q(output)}"

    /** Full mixer: trimmed music bed with fades and ducking, plus each sound-effect clip delayed
     *  to its timeline offset. The filter graph is double-quoted because the ducking expression
     *  itself uses single quotes. */
    fun muxMusic(
        video: String,
        music: String,
        fit: MusicFit,
        output: String,
        startMs: Long,
        sounds: List<SoundClip>,
        ducks: List<Duck>,
    ): String {
        val fades =
            listOfNotNull(
                if (fit.fadeInMs > 0) "afade=t=in:st=0:d=${seconds(fit.fadeInMs)}" else null,
                if (fit.fadeMs > 0) {
                    "afade=t=out:st=${seconds(fit.fadeStartMs)}:d=${seconds(fit.fadeMs)}"
                } else {
                    null
                },
            )
        val seek = if (startMs > 0) listOf("-ss", seconds(startMs)) else emptyList()
        // -stream_loop and the optional seek precede the music -i, so they apply to the music
        // only.
        val head =
            listOf("-y", "-i", q(video), "-stream_loop", "${fit.extraLoops}") + seek +
                listOf("-i", q(music))
        // -t caps the output at fit.lengthMs, so looped music past that point is dropped.
        val tail =
            arrayOf(
                "-c:v", "copy", "-c:a", "aac", "-b:a", "160k",
                "-t", seconds(fit.lengthMs), "-movflags", "+faststart", q(output),
            )
        if (sounds.isEmpty() && ducks.isEmpty()) {
            val bed =
                if (fades.isEmpty()) {
                    emptyList()
                } else {
                    listOf("-af", q(fades.joinToString(",")))
                }
            return (head + arrayOf("-map", "0:v:0", "-map", "1:a:0") + bed + tail).joinToString(" ")
        }
        // Clip inputs follow video (0) and music (1), so clip i is input i + 2.
        val clipIns = sounds.flatMap { listOf("-ss", seconds(it.seekMs), "-t", seconds(it.durationMs), "-i", q(it.input)) }
        // Every branch is converted to one sample format, rate and layout before amix.
        val bed =
            listOf("aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo") + fades +
                listOfNotNull(duckFilter(ducks))
        val branches =
            buildList {
                add("[1:a]${bed.joinToString(",")}[m]")
                sounds.forEachIndexed { i, s ->
                    // afade st= is relative to the (trimmed) clip's own start, not the timeline.
                    val eff =
                        listOf(
                            "aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo",
                            "volume=${gain(s.volume)}",
                            "afade=t=in:st=0:d=${seconds(s.fadeInMs)}",
                            "afade=t=out:st=${seconds((s.durationMs - s.fadeOutMs).coerceAtLeast(0))}" +
                                ":d=${seconds(s.fadeOutMs)}",
                            "adelay=${s.offsetMs}|${s.offsetMs}",
                        )
                    add("[${i + 2}:a]${eff.joinToString(",")}[s$i]")
                }
                val inputs = "[m]" + sounds.indices.joinToString("") { "[s$it]" }
                // normalize=0 keeps each input at its own volume instead of dividing by the input
                // count.
                add(
                    "${inputs}amix=inputs=${sounds.size + 1}:normalize=0[a]",
                )
            }.joinToString(";")
        return (
            head + clipIns + arrayOf(
                "-filter_complex", dquote(branches),
                "-map", "0:v:0", "-map", "[a]",
            ) + tail
        ).joinToString(" ")
    }

    /** Per-frame volume expression that lowers the bed inside each duck interval, ramping over
     *  100 ms at both edges. */
    private fun duckFilter(ducks: List<Duck>): String? {
        if (ducks.isEmpty()) return null
        val ramp = seconds(100)
        val terms =
            ducks.joinToString("*") { d ->
                val f = gain(1f - d.level)
                val s = seconds(d.startMs)
                val e = seconds(d.endMs)
                "(1-$f*clip((t-$s)/$ramp,0,1)*clip(($e-t)/$ramp,0,1))"
            }
        return "volume='$terms':eval=frame"
    }

    /**
     * Reverse and trim come first so scaling sees a single frame. Padding follows fps so clones
     * land at the output rate. Style and the fade follow padding, so they also cover cloned
     * frames.
     */
    private fun normalize(
        p: EncodeProfile,
        style: String?,
        extra: String?,
        pad: Boolean = false,
        read: Read? = null,
    ): String =
        listOfNotNull(
            // A tail read is decoded backwards and only its final frame is kept.
            if (read != null && read.lastFrame) "reverse,trim=end_frame=1,setpts=PTS-STARTPTS" else null,
            "scale=${p.width}:${p.height}:force_original_aspect_ratio=increase:out_range=tv",
            "crop=${p.width}:${p.height}",
            "fps=${p.fps}",
            // Clone the last frame so the requested frame count is always reached.
            if (pad ||
                (read != null && read.lastFrame)
            ) {
                "tpad=stop=-1:stop_mode=clone"
            } else {
                null
            },
            style,
            extra,
            "format=yuv420p",
        ).joinToString(",")

    fun plainFilter(p: EncodeProfile): String = normalize(p, null, null)

    fun videoCodec(
        p: EncodeProfile,
        encoder: VideoEncoder,
    ): List<String> {
        // The keyframe interval is two seconds. At 30 fps keyint is 60 and min-keyint is 30.
        val base =
            when (encoder) {
                VideoEncoder.X264 ->
                    arrayOf(
                        "-c:v", "libx264", "-preset", "ultrafast", "-crf", "23",
                        "-profile:v", "high", "-level", "4.0",
                        "-x264-params", "keyint=${p.fps * 2}:min-keyint=${p.fps}",
                        "-threads", "2",
                    )
                VideoEncoder.MEDIACODEC ->
                    arrayOf(
                        "-c:v", "h264_mediacodec", "-ndk_codec", "1", "-b:v", "8M",
                        "-bitrate_mode", "vbr", "-g", "${p.fps * 2}",
                        "-profile:v", "high",
                        "-bsf:v", "extract_extradata",
                    )
            }
        return base.asList() +
            listOf(
                // 90 kHz track timescale.
                "-video_track_timescale", "90000",
                "-movflags", "+faststart",
            )
    }

    /** Frame count of a duration at the given rate, rounded to the nearest frame. */
    fun frames(
        ms: Long,
        fps: Int,
    ): Long = Math.round(fps * ms / 1000.0)

    /**
     * Locale.US keeps '.' as the decimal separator on any device locale. Negative input gives
     * "-0.500".
     */
    fun seconds(
        ms: Long,
    ): String = String.format(Locale.US, "%.3f", ms / 1000.0)

    private fun gain(v: Float): String = String.format(Locale.US, "%.3f", v)

    /** Each single quote closes the quote, stands inside double quotes and reopens it, so it's is
     *  written as 'it'"'"'s' and stays one argument. */
    internal fun q(
        s: String,
    ): String = "'${s.replace("'", "'\"'\"'")}'"

    private fun dquote(s: String): String = "\"$s\""
}
