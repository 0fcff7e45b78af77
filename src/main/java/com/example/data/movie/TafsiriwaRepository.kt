/*
 * Fetches one page of movie records from a JSON endpoint under BASE_URL, turns each into a
 * MovieItem for the caller and stores its metadata and Drive ids in an in-memory map keyed by a
 * negative synthetic id. The lookup methods only read that map, so they return null or an empty
 * list for any id until fetchTafsiriwaMovies has stored it. The fetch runs on the IO dispatcher
 * and turns every thrown exception into a Result failure. The map is a ConcurrentHashMap, so
 * fetches and lookups can run concurrently. Entries are never removed; a later record with the
 * same key overwrites the earlier one.
 */
package com.example.data.movie

import com.example.BuildConfig
import com.example.model.movie.MovieItem
import com.example.model.movie.MovieLink
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Singleton repository to fetch, convert and cache movies dubbed
 * in Swahili (Tafsiriwa) and to build their Google Drive playback links.
 */
object TafsiriwaRepository {

    /**
     * Request URLs and relative image paths are joined onto this value by plain string
     * concatenation, so a base ending in "/" would give a double slash before paths that start
     * with "/".
     */
    private val BASE_URL = BuildConfig.TAFSIRIWA_BASE_URL

    /**
     * A single shared client serves every fetch; a connect taking over 20 s or a read stalling
     * over 25 s makes execute throw, which the fetch returns as a failure.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .build()

    // Memory cache mapping synthetic TMDB ID to TafsiriwaMovie metadata details
    private val cacheByTmdbId = ConcurrentHashMap<Int, TafsiriwaMovie>()

    /**
     * Checks if a given tmdbId corresponds to a cached Tafsiriwa movie.
     */
    fun isTafsiriwaMovie(tmdbId: Int): Boolean = cacheByTmdbId.containsKey(tmdbId)

    /**
     * Retrieves the cached movie object details.
     */
    fun getTafsiriwaItem(tmdbId: Int): TafsiriwaMovie? = cacheByTmdbId[tmdbId]

    /**
     * Retrieves the Google Drive preview player URL (/preview) of the movie.
     */
    fun getPreviewUrl(tmdbId: Int, partIndex: Int = 0): String? {
        val item = cacheByTmdbId[tmdbId] ?: return null
        // An out-of-range partIndex falls back to the first part, so index 3 on a two-part movie
        // gives part 0. The fetch never caches a movie without ids, so for a cached movie this
        // returns null only when partIndex is negative.
        val driveId = item.driveIds.getOrNull(partIndex) ?: item.driveIds.firstOrNull() ?: return null
        return "https://drive.google.com/file/d/$driveId/preview"
    }

    /**
     * Retrieves the direct-play or download stream URL.
     */
    fun getDirectPlayUrl(tmdbId: Int, partIndex: Int = 0): String? {
        val item = cacheByTmdbId[tmdbId] ?: return null
        // This uses the same part fallback as getPreviewUrl, and the Drive id goes into the query
        // string unencoded.
        val driveId = item.driveIds.getOrNull(partIndex) ?: item.driveIds.firstOrNull() ?: return null
        return "https://drive.usercontent.google.com/download?id=$driveId&export=download&confirm=t"
    }

    /**
     * Compiles multi-part list of movie streaming Drive URL links.
     */
    fun getMovieLinks(tmdbId: Int): List<MovieLink> {
        val item = cacheByTmdbId[tmdbId] ?: return emptyList()
        // One link is built per Drive id, in stored order. A two-part movie gives ids "<id>_0" and
        // "<id>_1", labelled "Sehemu ya 1" and "Sehemu ya 2". A single part is labelled "Full
        // Movie".
        return item.driveIds.mapIndexed { index, id ->
            val qualityTitle = if (item.driveIds.size > 1) "Sehemu ya ${index + 1}" else "Full Movie"
            MovieLink(
                id = "${item.id}_$index",
                tmdbId = tmdbId,
                source = "Kiswahili HD",
                quality = qualityTitle,
                url = "https://drive.usercontent.google.com/download?id=$id&export=download&confirm=t",
                isDirect = true
            )
        }
    }

    /**
     * Downloads movie metadata from the Tafsiriwa API.
     * Retrieves paginated movie results.
     */
    suspend fun fetchTafsiriwaMovies(
        page: Int = 1,
        search: String = ""
    ): Result<List<MovieItem>> = withContext(Dispatchers.IO) {
        try {
            // The search text is trimmed and URL-encoded. When it is blank the parameter is left
            // out, so the request lists the page without a filter.
            var urlBuilder = StringBuilder("$BASE_URL/api/tafsiriwa?page=$page")
            if (search.isNotBlank()) {
                urlBuilder.append("&search=").append(URLEncoder.encode(search.trim(), "UTF-8"))
            }

            val request = Request.Builder().url(urlBuilder.toString())
                .header("Accept", "application/json")
                .build()

            // execute blocks the calling thread, which is why the body runs inside Dispatchers.IO;
            // use closes the response on every return path.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    return@withContext Result.failure(Exception("HTTP ${response.code}"))
                }

                // A missing body becomes an empty string, which JSONObject rejects by throwing, so
                // the catch below reports it as a failure.
                val responseData = response.body?.string() ?: ""
                val json = JSONObject(responseData)
                // A response with no "results" array is a success with an empty list, not a
                // failure.
                val resultsArray = json.optJSONArray("results") ?: return@withContext Result.success(emptyList())

                val movies = mutableListOf<MovieItem>()
                for (i in 0 until resultsArray.length()) {
                    val m = resultsArray.optJSONObject(i) ?: continue
                    // Records without an id fall back to "taf_<index>", and that text repeats on
                    // every page, so such records from different pages share one cache key.
                    val rawId = m.optString("id", "taf_$i")
                    // Every key is at most -1000, so it cannot collide with positive ids. A hash
                    // of 42 gives -1042 and a hash of 5000 gives -6000. Ids that land on the same
                    // key overwrite each other in the cache.
                    val tmdbId = -(abs(rawId.hashCode() % 1_000_000_000) + 1000) // synthetic negative id

                    val title = m.optString("title", "Filamu Imetafsiriwa").trim()
                    val dj = m.optString("dj", "Kiswahili").trim()
                    val year = m.optString("year", "").trim()
                    val rating = m.optDouble("vote_average", 8.5)
                    val overview = m.optString("overview", "")

                    // Construct absolute web addresses from relative paths
                    var posterUrl = m.optString("poster_url", "")
                    if (!posterUrl.startsWith("http")) {
                        // Absolute http(s) URLs are kept as they are. Both "/a.jpg" and "a.jpg"
                        // become BASE_URL + "/a.jpg", and an empty value becomes the app icon
                        // under BASE_URL.
                        posterUrl = if (posterUrl.startsWith("/")) "$BASE_URL$posterUrl" else if (posterUrl.isNotBlank()) "$BASE_URL/$posterUrl" else "$BASE_URL/app-icon.png"
                    }

                    var backdropUrl = m.optString("backdrop_url", "")
                    if (!backdropUrl.startsWith("http")) {
                        // The same rules apply as for the poster, except that an empty backdrop
                        // reuses the already resolved poster URL.
                        backdropUrl = if (backdropUrl.startsWith("/")) "$BASE_URL$backdropUrl" else if (backdropUrl.isNotBlank()) "$BASE_URL/$backdropUrl" else posterUrl
                    }

                    // Parse Drive IDs
                    val drivesArray = m.optJSONArray("drive_ids")
                    val ids = mutableListOf<String>()
                    if (drivesArray != null) {
                        for (j in 0 until drivesArray.length()) {
                            val driveIdCode = drivesArray.optString(j, "").trim()
                            if (driveIdCode.isNotBlank()) {
                                ids.add(driveIdCode)
                            }
                        }
                    }
                    // Records with no non-blank Drive id are dropped before caching, so every
                    // cached movie has at least one id for the lookup methods.
                    if (ids.isEmpty()) continue

                    val youtubeEmbed = m.optString("youtube_embed", "").let {
                        // A JSON null comes back from optString as the text "null", so it is
                        // treated like a blank value.
                        if (it.isBlank() || it == "null") null else it
                    }

                    val tafItem = TafsiriwaMovie(
                        id = rawId,
                        tmdbId = tmdbId,
                        title = title,
                        dj = dj,
                        year = year,
                        rating = rating,
                        overview = overview,
                        posterUrl = posterUrl,
                        backdropUrl = backdropUrl,
                        driveIds = ids,
                        youtubeEmbed = youtubeEmbed
                    )

                    // Map into cache
                    cacheByTmdbId[tmdbId] = tafItem

                    // The DJ is appended unless it is blank or the default "Kiswahili" (any case).
                    // For example, title "Safari" with dj "DJ Ali" becomes "Safari (DJ Ali)".
                    val name = if (dj.isNotBlank() && !dj.equals("Kiswahili", ignoreCase = true)) {
                        "$title ($dj)"
                    } else {
                        title
                    }

                    // genreNames always includes dj, so a record with the default dj gets
                    // ["Kiswahili", "Kiswahili"].
                    movies.add(
                        MovieItem(
                            tmdbId = tmdbId,
                            title = name,
                            overview = overview,
                            posterUrl = posterUrl,
                            backdropUrl = backdropUrl,
                            releaseYear = year,
                            releaseDate = year,
                            rating = rating,
                            genreNames = listOf("Kiswahili", dj),
                            isSeries = false
                        )
                    )
                }
                return@withContext Result.success(movies)
            }
        } catch (e: Exception) {
            // Records cached before the exception in this page stay in the cache even though the
            // whole call reports failure.
            return@withContext Result.failure(e)
        }
    }
}
