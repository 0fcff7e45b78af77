package com.example.data.movie

import android.content.Context
import com.example.BuildConfig
import com.example.data.network.SmartDns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Reads a title's VidSrc embed page over plain HTTP and picks the HLS playlists it names, so a
 * stream can be had without a WebView.
 */
object VidSrcExtractor {
    private val m3u8Pattern = Regex("""https?://[^\s"'<>]+?\.m3u8[^\s"'<>]*""")

    /** The page's .m3u8 URLs in page order; a failure when the page names none. */
    suspend fun extractHlsStreams(context: Context, tmdbId: Int): Result<List<String>> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url("${BuildConfig.VIDSRC_BASE_URL}/embed/movie/$tmdbId")
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                .build()
            val page = SmartDns.okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext Result.failure(Exception("HTTP ${response.code}"))
                response.body?.string().orEmpty()
            }
            val streams = m3u8Pattern.findAll(page).map { it.value }.distinct().toList()
            if (streams.isEmpty()) Result.failure(Exception("Hakuna mkondo wa HLS")) else Result.success(streams)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
