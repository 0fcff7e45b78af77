/*
 * Builds and posts the app's download-complete and new-release notifications, and picks which
 * newly listed title gets a release alert. Each posting method calls initChannels first, so the
 * channel its builder names exists on Android 8 and above. checkAndNotifyNewMovies reads and
 * updates a SharedPreferences registry of tmdb ids that were already alerted. It then hands the
 * chosen title to a background IO coroutine, which fetches an image with downloadPosterBitmap and
 * passes the bitmap, or null, to postNewMovieRichNotification. Both kinds of notification are
 * keyed by tmdb id, with separate tags and separate PendingIntent request codes, so a title's two
 * notifications do not replace each other.
 */
package com.example.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.example.MainActivity
import com.example.data.download.MovieDownloadItem
import com.example.data.network.SmartDns
import com.example.model.movie.MovieGenres
import com.example.model.movie.MovieItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Request

object MovieNotificationManager {

    /**
     * This preference file holds the alert registry. It is separate from the app settings file
     * that checkAndNotifyNewMovies reads for the on/off switch.
     */
    private const val PREFS_NAME = "techboy_notification_prefs"
    /**
     * This key reads as 0 when it was never written. A 0 here together with an empty id set is how
     * the first run is detected.
     */
    private const val KEY_LAST_NOTIFIED_TMDB = "last_notified_tmdb_id"
    /**
     * Ids are stored as strings because a SharedPreferences set holds only strings.
     */
    private const val KEY_NOTIFIED_SET = "notified_tmdb_ids_set"
    /**
     * Epoch milliseconds, written together with the registry whenever an alert is chosen.
     */
    private const val KEY_LAST_ALERT_TIME_MS = "last_new_movie_alert_ms"

    /** The two kinds of notification are told apart by tag, each numbered by its title's tmdb id. */
    const val TAG_DOWNLOAD_DONE = "download_done"
    const val TAG_NEW_RELEASE = "new_release"

    const val CHANNEL_DOWNLOADS_PROGRESS = "techboy_downloads_progress"
    const val CHANNEL_DOWNLOADS_COMPLETE = "techboy_downloads_complete"
    
    // High-importance channel for new releases
    const val CHANNEL_NEW_MOVIES = "techboy_new_movies_v2"

    /**
     * Creates the download and new-release notification channels.
     */
    fun initChannels(context: Context) {
        // Channels exist only from API 26. On older devices the channel id given to the builders
        // is ignored, and each builder's priority and defaults decide how the notification
        // behaves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If the service is unavailable, no channels are created and the method returns
            // without error.
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

            // Download progress (low importance, no badge)
            val progressChannel = NotificationChannel(
                CHANNEL_DOWNLOADS_PROGRESS,
                "Maendeleo ya Upakuaji",
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Huonyesha asilimia na kasi ya filamu inayopakuliwa"
                setShowBadge(false)
            }

            // Download completed (high importance, vibration and badge)
            val completeChannel = NotificationChannel(
                CHANNEL_DOWNLOADS_COMPLETE,
                "Filamu Zilizokamilika",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Ujumbe wakati filamu inapomaliza kupakuliwa"
                enableVibration(true)
                setShowBadge(true)
            }

            // New movie/series releases (high importance, vibration and badge)
            val newMoviesChannel = NotificationChannel(
                CHANNEL_NEW_MOVIES,
                "Filamu na Series Mpya",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Taarifa za moja kwa moja kila filamu au series mpya inapotoka kwenye TechBoy TV"
                enableVibration(true)
                setShowBadge(true)
            }

            // Creating a channel whose id already exists only refreshes its name and description
            // and keeps the user's settings, so every posting method can call this each time.
            manager.createNotificationChannels(listOf(progressChannel, completeChannel, newMoviesChannel))
        }
    }

    /**
     * Posts the "download completed" notification that opens the offline file.
     */
    fun notifyDownloadCompleted(context: Context, item: MovieDownloadItem) {
        // Any exception is printed and swallowed, so a failure to notify never reaches the caller.
        try {
            initChannels(context)

            val intent = Intent(context, MainActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top of the task,
                // which then receives these extras through onNewIntent rather than as a second
                // instance.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("PLAY_OFFLINE_PATH", item.localFilePath)
                putExtra("PLAY_OFFLINE_TITLE", item.title)
                // This extra carries streamTmdbId, while the request code and notification id
                // below use tmdbId.
                putExtra("PLAY_OFFLINE_TMDB", item.streamTmdbId)
                putExtra("PLAY_OFFLINE_POSTER", item.posterUrl)
                putExtra("OPEN_TAB", "DOWNLOADS")
            }

            // FLAG_IMMUTABLE gives the explicit mutability flag that Android 12 and later require
            // for every PendingIntent.
            val pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            // The request code is twice the tmdb id, so each movie keeps its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes the extras when the same id is posted again.
            val pendingIntent = PendingIntent.getActivity(context, item.tmdbId * 2, intent, pendingIntentFlags)

            // PRIORITY_HIGH and DEFAULT_ALL (sound, vibration, lights) only matter below Android
            // 8. From Android 8 on, the channel's importance decides instead.
            val notification = NotificationCompat.Builder(context, CHANNEL_DOWNLOADS_COMPLETE)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("🎉 Filamu Imekamilika Kupakuliwa!")
                .setContentText("${item.title} (${item.quality}) iko tayari kutazamwa sasa.")
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText("Filamu ya \"${item.title}\" imekamilika kupakuliwa na imehifadhiwa kwenye simu yako. Gusa hapa kutazama moja kwa moja ndani ya TechBoy TV bila intaneti!")
                )
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .build()

            // The tag keeps it apart from the new-release alert of the same title.
            NotificationManagerCompat.from(context).notify(TAG_DOWNLOAD_DONE, item.tmdbId, notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Notifies about the first listed movie not notified yet; on the first run it only records the current list.
     */
    fun checkAndNotifyNewMovies(context: Context, movies: List<MovieItem>) {
        try {
            // An empty list leaves the registry unchanged, including on the very first run.
            if (movies.isEmpty()) return
            
            // Check if user has enabled new movie notifications in app settings
            val appPrefs = context.getSharedPreferences("techboy_app_settings", Context.MODE_PRIVATE)
            // Alerts count as enabled when the setting was never stored.
            if (!appPrefs.getBoolean("new_movie_notifications", true)) return

            initChannels(context)

            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // The set that getStringSet returns must not be changed in place, so it is copied into
            // a new mutable set before ids are added.
            val alreadyNotifiedSet = prefs.getStringSet(KEY_NOTIFIED_SET, emptySet())?.toMutableSet() ?: mutableSetOf()
            val lastNotifiedTmdb = prefs.getInt(KEY_LAST_NOTIFIED_TMDB, 0)

            // Entries with a non-positive id or a blank title are ignored from here on. For
            // example, ids 0 "A", 12 "" and 55 "B" leave only 55.
            val validMovies = movies.filter { it.tmdbId > 0 && it.title.isNotBlank() }
            if (validMovies.isEmpty()) return

            // Avoid alert flooding on first launch
            if (alreadyNotifiedSet.isEmpty() && lastNotifiedTmdb == 0) {
                // Take a list of 30 valid titles. Entries 2 to 16 are marked here and entry 1 just
                // below, so 16 are marked as seen. Entries 17 onward stay unmarked and can be
                // alerted one per later call.
                validMovies.drop(1).take(15).forEach {
                    alreadyNotifiedSet.add(it.tmdbId.toString())
                }
                // The first valid entry becomes the last-notified id, so no notification is posted
                // on this run.
                val latest = validMovies.first()
                alreadyNotifiedSet.add(latest.tmdbId.toString())
                
                prefs.edit()
                    .putInt(KEY_LAST_NOTIFIED_TMDB, latest.tmdbId)
                    .putStringSet(KEY_NOTIFIED_SET, alreadyNotifiedSet)
                    .apply()
                return
            }

            // Find brand new entries not in registry
            val pendingAlertMovie = validMovies.firstOrNull { !alreadyNotifiedSet.contains(it.tmdbId.toString()) && it.tmdbId != lastNotifiedTmdb }

            // At most one title is alerted per call: the earliest unseen one in list order. The
            // extra lastNotifiedTmdb check still excludes the latest alert if trimming has dropped
            // its id from the set.
            if (pendingAlertMovie != null) {
                alreadyNotifiedSet.add(pendingAlertMovie.tmdbId.toString())
                // The stored registry is capped at 200 ids by keeping the last 200 in the set's
                // iteration order.
                val trimmedSet = if (alreadyNotifiedSet.size > 200) {
                    alreadyNotifiedSet.toList().takeLast(200).toSet()
                } else alreadyNotifiedSet
                
                // The registry is saved before the image fetch. A failed download or failed post
                // therefore does not make the same title alert again on the next call.
                prefs.edit()
                    .putInt(KEY_LAST_NOTIFIED_TMDB, pendingAlertMovie.tmdbId)
                    .putStringSet(KEY_NOTIFIED_SET, trimmedSet)
                    .putLong(KEY_LAST_ALERT_TIME_MS, System.currentTimeMillis())
                    .apply()

                // Download the backdrop (or poster) in the background, then post the notification
                CoroutineScope(Dispatchers.IO).launch {
                    // The backdrop is preferred, with the poster as fallback. If both are blank
                    // the bitmap is null and the text-style layout is used.
                    val imgUrl = if (pendingAlertMovie.backdropUrl.isNotBlank()) pendingAlertMovie.backdropUrl else pendingAlertMovie.posterUrl
                    // This is a blocking network call, hence the IO dispatcher.
                    // checkAndNotifyNewMovies returns before it finishes.
                    val bitmap = downloadPosterBitmap(imgUrl)
                    postNewMovieRichNotification(context, pendingAlertMovie, bitmap)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Downloads a poster or backdrop bitmap; returns null on any failure.
     */
    fun downloadPosterBitmap(imageUrl: String): Bitmap? {
        // Blank or non-http strings are rejected without a request. "https" URLs also pass, since
        // they start with "http".
        if (imageUrl.isBlank() || !imageUrl.startsWith("http")) return null
        return try {
            val request = Request.Builder().url(imageUrl).build()
            // execute() blocks the calling thread, so this must run off the main thread. The use
            // block closes the response on every exit, including the early returns.
            SmartDns.okHttpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null
                val bytes = response.body?.bytes() ?: return null
                // decodeByteArray returns null for bytes that do not form a decodable image, so a
                // non-image body also yields null.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
        } catch (e: Exception) {
            // A malformed URL, which makes Request.Builder.url throw, and any I/O failure both end
            // here as null.
            null
        }
    }

    /**
     * Posts a new-release notification, showing the image as a big picture when available.
     */
    fun postNewMovieRichNotification(context: Context, movie: MovieItem, posterBitmap: Bitmap? = null) {
        try {
            initChannels(context)

            // Extras used by MainActivity to open the movie
            val launchIntent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("OPEN_MOVIE_TMDB", movie.tmdbId)
                putExtra("OPEN_MOVIE_TITLE", movie.title)
                putExtra("OPEN_MOVIE_POSTER", movie.posterUrl)
                putExtra("OPEN_MOVIE_BACKDROP", movie.backdropUrl)
                putExtra("OPEN_MOVIE_OVERVIEW", movie.overview)
                putExtra("OPEN_MOVIE_YEAR", movie.releaseYear)
                putExtra("OPEN_MOVIE_RATING", movie.rating)
                putExtra("OPEN_MOVIE_IS_SERIES", movie.isSeries)
            }

            val pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            // Odd request codes here and even ones for finished downloads keep the two intents of
            // one title apart, so neither overwrites the other's extras.
            val pendingIntent = PendingIntent.getActivity(context, movie.tmdbId * 2 + 1, launchIntent, pendingIntentFlags)

            // A blank genre label selects the shorter wording. For example, a movie with no genre
            // and no year gets the title "🎬 Filamu Mpya Imetoka: <title>".
            val genreLabel = MovieGenres.describeForNotification(movie)
            val kindLabel = if (movie.isSeries) "Series" else "Filamu"
            val newReleaseTag = if (genreLabel.isNotBlank()) "$kindLabel Mpya ya $genreLabel" else "$kindLabel Mpya Imetoka"
            val emojiPrefix = if (movie.isSeries) "📺" else "🎬"
            // The year is appended in parentheses only when present. It is used in both the title
            // and the big text.
            val yearTag = if (movie.releaseYear.isNotBlank()) " (${movie.releaseYear})" else ""

            val contentTitle = "$emojiPrefix $newReleaseTag: ${movie.title}$yearTag"
            val contentText = if (genreLabel.isNotBlank()) {
                "Aina: $genreLabel • Sasa inapatikana TechBoy TV! Gusa kuitazama au kuipakua."
            } else {
                "Sasa inapatikana kwenye TechBoy TV! Gusa hapa kuitazama au kuipakua kwa HD."
            }
            val bigText = buildString {
                append("\"${movie.title}\"$yearTag imetoka na sasa inapatikana bure kwenye TechBoy TV! ")
                if (genreLabel.isNotBlank()) {
                    append("Aina: $genreLabel. ")
                }
                if (movie.overview.isNotBlank()) {
                    // The overview is cut to 140 characters, and "..." is added only when
                    // something was cut. A 150-character overview shows its first 140 characters
                    // followed by the ellipsis.
                    append(movie.overview.take(140))
                    if (movie.overview.length > 140) append("...")
                    append(" ")
                }
                append("Gusa hapa kuitazama au kuipakua sasa!")
            }

            // The posted notification's importance comes from this channel on Android 8 and later.
            // On older devices it comes from the priority and defaults set here.
            val builder = NotificationCompat.Builder(context, CHANNEL_NEW_MOVIES)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL)

            // Show the image when it was loaded, otherwise the expanded text
            if (posterBitmap != null) {
                // The bitmap serves as the collapsed large icon and as the expanded picture. The
                // summary line shows contentText, and bigText is not used in this branch.
                builder.setLargeIcon(posterBitmap)
                builder.setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(posterBitmap)
                        .setBigContentTitle(contentTitle)
                        .setSummaryText(contentText)
                )
            } else {
                builder.setStyle(
                    NotificationCompat.BigTextStyle()
                        .setBigContentTitle(contentTitle)
                        .bigText(bigText)
                )
            }

            // Notifying again with the same tag and id replaces the earlier notification for the
            // same title.
            val notification = builder.build()

            // One notification id per movie
            NotificationManagerCompat.from(context).notify(TAG_NEW_RELEASE, movie.tmdbId, notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
