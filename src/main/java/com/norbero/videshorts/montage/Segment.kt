package com.norbero.videshorts.montage

import java.io.File
import java.security.MessageDigest

/** One temp file that makes up the episode's video track. */
sealed interface Segment {
    /** Shot orders this segment puts on screen. */
    val orders: List<Int>

    /** Name within the session's temp dir. */
    val processedName: String

    val encoder: VideoEncoder

    /** Raw clip names this segment is rendered from. */
    val rawNames: List<String>

    companion object {
        // Anchored to the whole name with lowercase hex only. A transition name starts with "t",
        // so it never matches here.
        private val BODY = Regex("""^([0-9]+)_[0-9a-f]+\.mp4$""")
        private val TRANSITION = Regex("""^t([0-9]+)-([0-9]+)_[0-9a-f]+\.mp4$""")

        /** Which shots a temp file puts on screen, from its name. Body clip `5` is `5_<hash>.mp4`;
         *  transition pair `5→6` is `t5-6_<hash>.mp4`, so one carries two numbers. */
        fun ordersOf(fileName: String): List<Int> {
            // A digit run past Int range makes toInt throw instead of returning an empty list.
            BODY.matchEntire(fileName)?.let { return listOf(it.groupValues[1].toInt()) }
            TRANSITION.matchEntire(fileName)?.let {
                return listOf(it.groupValues[1].toInt(), it.groupValues[2].toInt())
            }
            // Names of any other shape carry no orders, so staleFiles never picks them up.
            return emptyList()
        }

        /** The files in a session's temp dir whose names carry any of the given [orders]. */
        fun staleFiles(dir: File, orders: Iterable<Int>): List<File> =
            (dir.listFiles() ?: emptyArray())
                .filter { ordersOf(it.name).any { order -> order in orders } }

        /** A short stable fingerprint for use in a segment's name. */
        fun hash(vararg inputs: Any): String =
            MessageDigest.getInstance("MD5")
                .digest(inputs.joinToString("|").toByteArray())
                .joinToString("") { "%02x".format(it) }
                .take(12)

        /** Segment-name suffix for a padded window; empty when there is nothing to pad. */
        fun padInputs(window: ShotWindow): Array<Any> =
            if (window.padded) arrayOf("pad", window.padMs) else emptyArray()

        // X264 adds nothing to the hash input. Any other encoder changes the name, so its files
        // never collide with X264 ones.
        fun encoderInputs(encoder: VideoEncoder): Array<Any> =
            if (encoder == VideoEncoder.X264) emptyArray() else arrayOf("enc", encoder.name)
    }
}
