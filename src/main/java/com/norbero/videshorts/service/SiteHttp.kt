package com.norbero.videshorts.service

import android.content.Context
import com.norbero.videshorts.R
import com.norbero.videshorts.extension.localized
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.serialization.json.Json

/**
 * HTTP to the install site (updates and the recipe catalog). The system property `site.origin`
 * (e.g. `http://127.0.0.1:8080`) takes the place of the written origin, for runs and tests.
 */
object SiteHttp {
    val json = Json { ignoreUnknownKeys = true }

    /** Opens [url]; throws [IOException] unless the answer is 2xx. */
    fun open(url: String): HttpURLConnection {
        val origin = System.getProperty("site.origin")
        val target = if (origin == null) url else url.replaceFirst(Regex("^https?://[^/]+"), origin)
        val connection = URL(target).openConnection() as HttpURLConnection
        connection.connectTimeout = 15_000
        connection.readTimeout = 30_000
        val code = connection.responseCode
        if (code !in 200..299) {
            connection.disconnect()
            throw IOException("HTTP $code for $target")
        }
        return connection
    }

    /** Streams [connection] into [target], at most [maxBytes]; [onProgress] gets done and expected (≤ 0: unknown). */
    suspend fun download(
        context: Context,
        connection: HttpURLConnection,
        target: File,
        maxBytes: Long,
        onProgress: suspend (done: Long, expected: Long) -> Unit,
    ) {
        val expected = connection.contentLengthLong
        val tooLarge = { IOException(context.localized().getString(R.string.service_site_too_large, maxBytes / (1024 * 1024))) }
        if (expected > maxBytes) throw tooLarge()
        connection.inputStream.use { input ->
            target.outputStream().use { output ->
                val buffer = ByteArray(64 * 1024)
                var done = 0L
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    done += n
                    if (done > maxBytes) throw tooLarge()
                    output.write(buffer, 0, n)
                    onProgress(done, expected)
                }
            }
        }
    }
}
