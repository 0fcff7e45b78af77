package com.example.data.movie

import android.content.Context
import com.example.BuildConfig
import com.example.data.network.SmartDns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** Reads the HLS stream URLs that a title's VidSrc embed page names. */
object VidSrcExtractor {
    private val m3u8Pattern = Regex("https?://[^\"'\\s<>]+?\\.m3u8[^\"'\\s<>]*")

    /** The page's .m3u8 URLs, first found first; a failure when it names none. */
    suspend fun extractHlsStreams(context: Context, tmdbId: Int): Result<List<String>> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder()
                .url("${BuildConfig.VIDSRC_BASE_URL}/embed/movie/$tmdbId")
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                .build()
            val html = SmartDns.okHttpClient.newCall(request).execute().use { it.body?.string().orEmpty() }
            val streams = m3u8Pattern.findAll(html).map { it.value.replace("\\/", "/") }.distinct().toList()
            if (streams.isEmpty()) throw IllegalStateException("No HLS stream on the VidSrc page")
            streams
        }
    }
}
