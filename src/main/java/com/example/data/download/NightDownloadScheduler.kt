/*
 * Keeps a saved queue of downloads to run at a chosen night hour, and schedules a single
 * WorkManager job to start them. The queue and the start hour live in one private
 * SharedPreferences file. The queue is stored as one JSON array string, which getQueue parses and
 * saveQueue rewrites whole. enqueue, remove and setStartHour change that state and then schedule
 * or cancel the unique work named WORK_NAME. The worker reads the queue back through getQueue and
 * drops what it started with clear.
 */
package com.example.data.download

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.concurrent.TimeUnit

object NightDownloadScheduler {
    private const val PREFS = "techboy_night_downloads"
    private const val KEY_START_HOUR = "night_start_hour"
    private const val KEY_QUEUE = "night_queue_json"
    /**
     * Public so other code can refer to the same unique work; schedule replaces work under this
     * name and remove cancels it.
     */
    const val WORK_NAME = "techboy_night_bundle_download"

    // Default start hour: 00:00 (midnight)
    fun getStartHour(context: Context): Int {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getInt(KEY_START_HOUR, 0)
    }

    fun setStartHour(context: Context, hour: Int) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Out-of-range hours are clamped: 25 becomes 23 and -1 becomes 0.
        prefs.edit().putInt(KEY_START_HOUR, hour.coerceIn(0, 23)).apply()
        // An empty queue stays unscheduled; otherwise the job is enqueued again so its delay
        // matches the new hour.
        if (getQueue(context).isNotEmpty()) schedule(context)
    }

    fun getQueue(context: Context): List<NightQueueEntry> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing key reads as an empty array, so nothing saved yet yields an empty list.
        val json = prefs.getString(KEY_QUEUE, "[]") ?: "[]"
        val list = mutableListOf<NightQueueEntry>()
        try {
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                // Elements that are not objects, or that lack an option object, are skipped
                // instead of failing the whole read.
                val obj = arr.optJSONObject(i) ?: continue
                val optObj = obj.optJSONObject("option") ?: continue
                // Missing fields fall back to the opt* defaults (empty string, 0, false), except
                // targetHeight, which defaults to 720. A blank variantStreamUrl becomes null,
                // undoing the empty string that saveQueue writes for null.
                list.add(
                    NightQueueEntry(
                        tmdbId = obj.optInt("tmdbId"),
                        title = obj.optString("title"),
                        posterUrl = obj.optString("posterUrl"),
                        downloadUrl = obj.optString("downloadUrl"),
                        option = DownloadQualityOption(
                            id = optObj.optString("id"),
                            name = optObj.optString("name"),
                            resolution = optObj.optString("resolution"),
                            estimatedSizeFormatted = optObj.optString("estimatedSizeFormatted"),
                            estimatedBytes = optObj.optLong("estimatedBytes"),
                            badge = optObj.optString("badge"),
                            description = optObj.optString("description"),
                            targetHeight = optObj.optInt("targetHeight", 720),
                            variantStreamUrl = optObj.optString("variantStreamUrl").takeIf { it.isNotBlank() },
                            isVerifiedRealStream = optObj.optBoolean("isVerifiedRealStream", false)
                        )
                    )
                )
            }
        } catch (_: Exception) {}
        // If parsing throws, the exception is swallowed and whatever was parsed so far is
        // returned, which is empty when the stored text is not a JSON array.
        return list
    }

    private fun saveQueue(context: Context, queue: List<NightQueueEntry>) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val arr = JSONArray()
        queue.forEach { entry ->
            arr.put(JSONObject().apply {
                put("tmdbId", entry.tmdbId)
                put("title", entry.title)
                put("posterUrl", entry.posterUrl)
                put("downloadUrl", entry.downloadUrl)
                put("option", JSONObject().apply {
                    put("id", entry.option.id)
                    put("name", entry.option.name)
                    put("resolution", entry.option.resolution)
                    put("estimatedSizeFormatted", entry.option.estimatedSizeFormatted)
                    put("estimatedBytes", entry.option.estimatedBytes)
                    put("badge", entry.option.badge)
                    put("description", entry.option.description)
                    put("targetHeight", entry.option.targetHeight)
                    put("variantStreamUrl", entry.option.variantStreamUrl ?: "")
                    put("isVerifiedRealStream", entry.option.isVerifiedRealStream)
                })
            })
        }
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // an immediate getQueue already sees the new list.
        prefs.edit().putString(KEY_QUEUE, arr.toString()).apply()
    }

    fun enqueue(context: Context, entry: NightQueueEntry) {
        // An entry with the same title and option id is dropped first, so enqueuing it again
        // replaces it and moves it to the end instead of adding a duplicate.
        val current = getQueue(context).filter {
            !(it.title == entry.title && it.option.id == entry.option.id)
        }
        saveQueue(context, current + entry)
        // Always reschedules, which restarts the delay toward the next start time.
        schedule(context)
    }

    fun remove(context: Context, title: String, optionId: String) {
        val current = getQueue(context).filter {
            !(it.title == title && it.option.id == optionId)
        }
        saveQueue(context, current)
        // Work stays scheduled while any entry remains and is cancelled only once the queue is
        // empty.
        if (current.isEmpty()) {
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
        }
    }

    /**
     * Drops the [started] entries (same title and option id) from the queue; entries enqueued
     * since stay, and so does the work: it is the running worker, or the next night's run.
     */
    fun clear(context: Context, started: List<NightQueueEntry>) {
        saveQueue(context, getQueue(context).filterNot { e -> started.any { it.title == e.title && it.option.id == e.option.id } })
    }

    fun millisUntilStart(context: Context): Long {
        val now = Calendar.getInstance()
        // The target is one minute past the start hour today, e.g. 00:01:00 for the default hour
        // 0.
        val target = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, getStartHour(context))
            set(Calendar.MINUTE, 1)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // A target at or before now moves to the next day. With hour 0, at 23:30 this gives 00:01
        // tomorrow, 31 minutes or 1,860,000 ms, while at 00:00:30 it gives 30,000 ms.
        if (!target.after(now)) {
            target.add(Calendar.DAY_OF_YEAR, 1)
        }
        return target.timeInMillis - now.timeInMillis
    }

    fun schedule(context: Context) {
        try {
            val initialDelay = millisUntilStart(context)
            // A connected network is required, so WorkManager may hold the run past the delay
            // until a connection exists.
            val request = OneTimeWorkRequest.Builder(NightDownloadWorker::class.java)
                .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .build()
            // REPLACE cancels any existing work under this name, pending or running, and enqueues
            // this request, so at most one night run is scheduled at a time.
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                request
            )
        } catch (e: Exception) {
            // Failures are only logged: the queue stays saved, but no work is scheduled until a
            // later call succeeds.
            e.printStackTrace()
        }
    }

    fun formatStartLabel(context: Context): String {
        val h = getStartHour(context)
        // Shows only the hour, e.g. 7 becomes 07:00, although millisUntilStart targets one minute
        // past it.
        return String.format("%02d:00", h)
    }
}
