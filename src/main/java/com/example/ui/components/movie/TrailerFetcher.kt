/*
 * Looks up a YouTube video key for a TMDB movie or TV id by calling the videos endpoint on the IO
 * dispatcher through SmartDns's OkHttp client. A found key is stored in a process-wide concurrent
 * map. An empty result or a failure is not stored, so the next call for that id fetches again. An
 * HTTP failure, a missing results array or any exception yields null.
 */
package com.example.ui.components.movie

import com.example.BuildConfig
import com.example.data.network.SmartDns
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

object TrailerFetcher {
    /** cacheKey → youtubeKey.  Avoids redundant TMDB calls for the same movie. */
    private val cache = java.util.concurrent.ConcurrentHashMap<String, String>()

    suspend fun fetchTrailerKey(tmdbId: Int, isSeries: Boolean): String? =
        withContext(Dispatchers.IO) {
            val mediaType = if (isSeries) "tv" else "movie"
            // For example, id 550 maps to "mv_550" as a movie and "tv_550" as a series, so the
            // same id in both media types never shares an entry.
            val cacheKey  = "${ if (isSeries) "tv" else "mv" }_$tmdbId"
            // Two concurrent callers can both miss and both fetch, and the last write wins.
            cache[cacheKey]?.let { return@withContext it }

            try {
                val url = "${BuildConfig.TMDB_BASE_URL}$mediaType/$tmdbId/videos" +
                          "?api_key=${BuildConfig.TMDB_API_KEY}&language=en-US"
                SmartDns.okHttpClient
                    .newCall(Request.Builder().url(url).build())
                    .execute()
                    .use { resp ->

                if (!resp.isSuccessful) return@withContext null

                // A missing body becomes an empty string, whose parse throws and is caught below,
                // returning null.
                val results = JSONObject(resp.body?.string().orEmpty())
                    .optJSONArray("results") ?: return@withContext null

                var teaserKey: String? = null
                var trailerKey: String? = null

                for (i in 0 until results.length()) {
                    val v    = results.optJSONObject(i) ?: continue
                    val site = v.optString("site")
                    val key  = v.optString("key")
                    val type = v.optString("type")

                    if (!site.equals("YouTube", ignoreCase = true) || key.isBlank()) continue

                    // Prefer the first official Trailer; fall back to any Trailer; then Teaser
                    when {
                        type.equals("Trailer", ignoreCase = true) -> {
                            // A later official Trailer replaces an earlier unofficial one, and
                            // further unofficial ones are ignored.
                            if (trailerKey == null || v.optBoolean("official")) trailerKey = key
                            // The loop stops at the first official Trailer, so entries after it
                            // are never examined.
                            if (v.optBoolean("official")) break
                        }
                        // Only the first Teaser is kept, and it is used only when no Trailer was
                        // found.
                        teaserKey == null && type.equals("Teaser", ignoreCase = true) -> teaserKey = key
                    }
                }

                (trailerKey ?: teaserKey)?.also { cache[cacheKey] = it }
                    }
            } catch (_: Exception) {
                null
            }
        }
}
