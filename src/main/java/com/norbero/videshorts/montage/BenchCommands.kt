package com.norbero.videshorts.montage

object BenchCommands {

    data class Codec(val id: String, val label: String, val args: List<String>, val threads: Int? = null)

    /** libx264 with the parameters of FfmpegCommands.videoCodec, optionally overriding the thread count. */
    fun x264(p: EncodeProfile, threads: Int? = null): Codec {
        val base = FfmpegCommands.videoCodec(p, VideoEncoder.X264)
        return when (threads) {
            null -> Codec("x264", "x264 as in montage (-threads 2)", base)
            0 -> Codec("x264-t0", "x264 -threads 0 (all cores)", replaceValue(base, "-threads", "0"), 0)
            else -> Codec("x264-t$threads", "x264 -threads $threads", replaceValue(base, "-threads", threads.toString()), threads)
        }
    }

    /** h264_mediacodec with the parameters of FfmpegCommands.videoCodec, parametrized by bitrate mbps. */
    fun mediacodec(p: EncodeProfile, mbps: Int): Codec {
        val base = FfmpegCommands.videoCodec(p, VideoEncoder.MEDIACODEC)
        return Codec("mc$mbps", "h264_mediacodec ${mbps}M vbr", replaceValue(base, "-b:v", "${mbps}M"))
    }

    /**
     * Replaces the element right after each occurrence of key; if key is absent, the list comes
     * back unchanged.
     */
    private fun replaceValue(args: List<String>, key: String, value: String): List<String> =
        args.mapIndexed { i, a -> if (i > 0 && args[i - 1] == key) value else a }

    // Common input options; without an explicit thread count the filter graph gets two threads.
    private fun head(hwDecode: Boolean, threads: Int?) = buildList {
        add("-y")
        // An explicit count applies to both decoding and the filter graph.
        if (threads != null) addAll(listOf("-threads", "$threads", "-filter_threads", "$threads"))
        else addAll(listOf("-filter_threads", "2"))
        if (hwDecode) addAll(listOf("-c:v", "h264_mediacodec"))
    }

    private fun source(input: String, frames: Int, p: EncodeProfile, hwDecode: Boolean, threads: Int?) =
        head(hwDecode, threads) + listOf(
            "-i", input.q(), "-frames:v", "$frames", "-an",
            "-vf", FfmpegCommands.plainFilter(p).q(),
        )

    /** Decoding (and optionally filtering) without the encoder: the ceiling "decode-filter" speed. */
    fun decodeOnly(input: String, frames: Int, p: EncodeProfile, filter: Boolean, hwDecode: Boolean = false): String {
        // Builds its own options rather than using head, so no thread options are set here.
        val vf = if (filter) listOf("-vf", FfmpegCommands.plainFilter(p).q()) else emptyList()
        val hw = if (hwDecode) listOf("-c:v", "h264_mediacodec") else emptyList()
        return (listOf("-y") + hw + listOf("-i", input.q(), "-frames:v", "$frames", "-an") + vf +
            listOf("-f", "null", "-")).joinToString(" ")
    }

    /**
     * Codec args follow the source options and -vf, so they act as output options for the quoted
     * output path.
     */
    fun encode(input: String, output: String, frames: Int, p: EncodeProfile, codec: Codec, hwDecode: Boolean = false): String =
        (source(input, frames, p, hwDecode, codec.threads) + codec.args + output.q()).joinToString(" ")

    /** Lossless H.264 reference: same input and filter, encoded with qp 0 so every pixel survives. */
    fun lossless(input: String, output: String, frames: Int, p: EncodeProfile): String =
        (source(input, frames, p, hwDecode = false, threads = null) +
            listOf("-c:v", "libx264", "-preset", "ultrafast", "-qp", "0", output.q())).joinToString(" ")

    /**
     * Encoded file is input 0 and reference is input 1; metric must be a two-input filter such as
     * psnr or ssim.
     */
    fun quality(encoded: String, reference: String, metric: String): String =
        "-i ${encoded.q()} -i ${reference.q()} -lavfi [0:v][1:v]$metric -f null -"

    /**
     * ffprobe arguments; csv=p=0 prints bare comma-separated values without the section name.
     */
    fun probeStream(file: String): String =
        "-v error -select_streams v:0 -show_entries stream=profile,level,pix_fmt,bit_rate -of csv=p=0 ${file.q()}"

    /**
     * Reads the first average: value from the psnr filter summary; null when nothing matches. An
     * identical encode reports inf, read as infinity.
     */
    fun parsePsnr(log: String): Double? = Regex("""average:([0-9.]+|inf)""").find(log)?.groupValues?.get(1)
        ?.let { if (it == "inf") Double.POSITIVE_INFINITY else it.toDoubleOrNull() }
    fun parseSsim(log: String): Double? = Regex("""All:([0-9.]+)""").find(log)?.groupValues?.get(1)?.toDoubleOrNull()

    /**
     * Commands are joined into one string, so paths and filters are single-quoted to keep spaces
     * inside one argument.
     */
    private fun String.q() = FfmpegCommands.q(this)
}
