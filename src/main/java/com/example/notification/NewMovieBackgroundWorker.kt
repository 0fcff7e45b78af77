/*
 * Runs a background job that, when a stored toggle allows, downloads three TMDB lists of movies
 * and series, turns up to ten entries from each into MovieItem objects and hands the merged list
 * to MovieNotificationManager. doWork reads the preference, calls fetchLatestReleasesFromTmdb and
 * turns any exception thrown outside the per-list handling into a retry. The companion's
 * scheduleBackgroundChecks registers a repeating request and a delayed one-time request under
 * fixed unique names, so calling it again does not stack duplicate jobs. Both requests wait for a
 * connected network.
 */
package com.example.notification

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.example.BuildConfig
import com.example.data.network.SmartDns
import com.example.model.movie.MovieGenres
import com.example.model.movie.MovieItem
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

/**
 * WorkManager creates this worker with the application context; it keeps no fields, so each run
 * fetches everything afresh.
 */
class NewMovieBackgroundWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    /**
     * The blocking OkHttp calls run on the IO dispatcher; returning retry makes WorkManager run
     * the work again later under its backoff policy.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        return@withContext try {
            // Check if new movie notifications toggle is enabled in our local settings preferences
            val prefs = applicationContext.getSharedPreferences("techboy_app_settings", Context.MODE_PRIVATE)
            // A missing key counts as enabled, so notifications stay on until the user turns them
            // off; the disabled case returns success so the run is not retried.
            val isEnabled = prefs.getBoolean("new_movie_notifications", true)
            if (!isEnabled) {
                return@withContext Result.success()
            }

            // Fetch latest movies/series from TMDB in the background
            val latestItems = fetchLatestReleasesFromTmdb()

            // An empty list, for example when all three requests failed, skips the manager call
            // and still reports success, because fetch errors are caught per endpoint and never
            // reach the catch below.
            if (latestItems.isNotEmpty()) {
                // Hand the fetched items to the notification manager
                MovieNotificationManager.checkAndNotifyNewMovies(applicationContext, latestItems)
            }

            Result.success()
        } catch (e: Exception) {
            // In case of network error or parsing fail, retry later
            Result.retry()
        }
    }

    /**
     * The Boolean paired with each URL marks series results and is passed on as isSeries and to
     * the region label lookup. distinctBy keeps the first occurrence of each id, so a film that is
     * both now playing and trending keeps its now-playing copy.
     */
    private fun fetchLatestReleasesFromTmdb(): List<MovieItem> {
        val list = mutableListOf<MovieItem>()
        val apiKey = BuildConfig.TMDB_API_KEY
        val base = BuildConfig.TMDB_BASE_URL

        // Fetch now-playing and trending movies plus trending series
        val endpoints = listOf(
            "${base}movie/now_playing?api_key=$apiKey&language=en-US&page=1" to false,
            "${base}trending/movie/day?api_key=$apiKey&language=en-US" to false,
            "${base}trending/tv/day?api_key=$apiKey&language=en-US" to true
        )

        // Each endpoint has its own try, so a timeout or bad JSON on one list skips only that list
        // and the others still load.
        for ((url, isTv) in endpoints) {
            try {
                val request = Request.Builder().url(url).build()
                // execute blocks the thread, and use closes the response even when parsing throws.
                SmartDns.okHttpClient.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        // A null body becomes an empty string, which JSONObject rejects with an
                        // exception that the per-endpoint catch handles.
                        val bodyStr = response.body?.string() ?: ""
                        val root = JSONObject(bodyStr)
                        val results = root.optJSONArray("results") ?: return@use

                        // A page with 20 results yields indices 0 to 9, while a page with 4
                        // results yields all 4.
                        val limit = Math.min(results.length(), 10) // Get top 10 items per category
                        for (i in 0 until limit) {
                            val item = results.optJSONObject(i) ?: continue
                            val tmdbId = item.optInt("id", 0)
                            // Movies carry "title" and series carry "name"; optString returns an
                            // empty string for an absent key, which falls through to the other
                            // key.
                            val titleText = item.optString("title").ifBlank { item.optString("name") }
                            // Entries without a positive id or any title are dropped, since the id
                            // is also the key used to remove duplicates.
                            if (tmdbId <= 0 || titleText.isBlank()) continue

                            val posterRaw = item.optString("poster_path", "")
                            val backdropRaw = item.optString("backdrop_path", "")
                            val dateText = item.optString("release_date").ifBlank { item.optString("first_air_date") }
                            // A date in year-month-day form gives its first four characters, and
                            // an empty date gives an empty year.
                            val year = dateText.take(4)
                            val rating = item.optDouble("vote_average", 0.0)
                            val overview = item.optString("overview", "")

                            val genres = arrayListOf<Int>()
                            val genIds = item.optJSONArray("genre_ids")
                            if (genIds != null) {
                                for (g in 0 until genIds.length()) {
                                    genres.add(genIds.optInt(g))
                                }
                            }
                            val lang = item.optString("original_language", "")

                            // The w500 and w780 segments select TMDB image sizes placed before the
                            // raw path; optString gives the text "null" for a JSON null, which is
                            // treated like a missing path and leaves the URL empty.
                            val posterUrl = if (posterRaw.isNotBlank() && posterRaw != "null") "${BuildConfig.TMDB_IMAGE_BASE_URL}w500$posterRaw" else ""
                            val backdropUrl = if (backdropRaw.isNotBlank() && backdropRaw != "null") "${BuildConfig.TMDB_IMAGE_BASE_URL}w780$backdropRaw" else ""
                            val genreNames = MovieGenres.getGenreNames(genres)
                            val regionBadge = MovieGenres.regionLabelForLanguage(lang, isTv)
                            // A non-null region badge is appended after the genre names, so two
                            // genres plus a badge give three labels.
                            val genreAndRegionLabels = genreNames + listOfNotNull(regionBadge)

                            list.add(
                                MovieItem(
                                    tmdbId = tmdbId,
                                    title = titleText,
                                    overview = overview,
                                    posterUrl = posterUrl,
                                    backdropUrl = backdropUrl,
                                    releaseYear = year,
                                    rating = rating,
                                    genreIds = genres,
                                    genreNames = genreAndRegionLabels,
                                    isSeries = isTv
                                )
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Skip this catalog group on individual request fail
                continue
            }
        }
        
        // Deduplicate items if they appear in multiple categories
        return list.distinctBy { it.tmdbId }
    }

    companion object {
        /**
         * These fixed names make the work unique, so repeated scheduling updates or keeps the
         * existing entries instead of adding new ones.
         */
        private const val PERIODIC_WORK_NAME = "techboy_new_movies_periodic_worker"
        private const val INITIAL_WORK_NAME = "techboy_new_movies_initial_check"

        fun scheduleBackgroundChecks(context: Context) {
            try {
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

                // Repeat every 2 hours
                val periodicRequest = PeriodicWorkRequestBuilder<NewMovieBackgroundWorker>(2, TimeUnit.HOURS)
                    .setConstraints(constraints)
                    .build()

                // UPDATE applies the new request's settings to already enqueued periodic work
                // instead of cancelling and recreating it.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    PERIODIC_WORK_NAME,
                    ExistingPeriodicWorkPolicy.UPDATE,
                    periodicRequest
                )

                // Also run a one-time check after a 20 minute delay
                val initialRequest = OneTimeWorkRequestBuilder<NewMovieBackgroundWorker>()
                    .setConstraints(constraints)
                    .setInitialDelay(20, TimeUnit.MINUTES)
                    .build()

                // KEEP leaves a pending or running one-time check untouched, so repeated calls do
                // not push its 20-minute delay back.
                WorkManager.getInstance(context).enqueueUniqueWork(
                    INITIAL_WORK_NAME,
                    ExistingWorkPolicy.KEEP,
                    initialRequest
                )

            } catch (e: Exception) {
                // Scheduling errors are only printed, and the caller gets no signal that
                // scheduling failed.
                e.printStackTrace()
            }
        }
    }
}
