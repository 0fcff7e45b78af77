/*
 * Runs the night job scheduled by NightDownloadScheduler. It reads the saved queue, starts each
 * entry through MovieDownloadManager, and removes those entries from the queue. It then keeps the
 * worker alive while their downloads run, trying to hold foreground status with a low-importance
 * notification.
 */
package com.example.data.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import kotlinx.coroutines.delay

/**
 * Worker ya usiku: huwasha upakuaji wa juzuu zote zilizosubiri,
 * kisha inakufa yenyewe. Inaendesha kama foreground service.
 */
class NightDownloadWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        val ctx = applicationContext
        val queue = NightDownloadScheduler.getQueue(ctx)
        // An empty queue ends the run at once, with no notification.
        if (queue.isEmpty()) return Result.success()

        try {
            // If foreground promotion throws, the run continues without it.
            setForeground(createForegroundInfo(queue.size))
        } catch (_: Exception) {}

        // Anza upakuaji wa kila juzuu
        MovieDownloadManager.init(ctx)
        queue.forEach { entry ->
            try {
                // Each start is caught on its own, so one failing entry does not stop the rest;
                // failed entries are still cleared below.
                MovieDownloadManager.startDownload(
                    ctx,
                    entry.tmdbId,
                    entry.title,
                    entry.posterUrl,
                    entry.downloadUrl,
                    entry.option
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // These entries leave the queue only after every start has been attempted, so they are not
        // started again by a later run.
        NightDownloadScheduler.clear(ctx, queue)

        // Subiri hadi upakuaji wote umalizike au muda uishe (max ~6 saa)
        val pending = queue.map { it.title }.toSet()
        // Downloads are matched by title only. The wait ends once none of these titles is
        // DOWNLOADING or PENDING, or after 6 hours (21,600,000 ms), which allows at most 720
        // checks 30 seconds apart.
        val deadline = System.currentTimeMillis() + java.util.concurrent.TimeUnit.HOURS.toMillis(6)
        while (System.currentTimeMillis() < deadline) {
            // The first check comes 30 seconds after the starts.
            delay(30_000L)
            val stillRunning = MovieDownloadManager.downloads.value.any {
                it.title in pending && (it.status == DownloadStatus.DOWNLOADING || it.status == DownloadStatus.PENDING)
            }
            if (!stillRunning) break
        }
        // Success is returned whether the downloads finished or the deadline passed, so
        // WorkManager does not retry.
        return Result.success()
    }

    private fun createForegroundInfo(count: Int): ForegroundInfo {
        val ctx = applicationContext
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O; the channel id matches the one
            // passed to the builder below.
            nm.createNotificationChannel(
                NotificationChannel(
                    "techboy_night_downloads",
                    "Upakuaji wa Usiku",
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        val notification = NotificationCompat.Builder(ctx, "techboy_night_downloads")
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle("🌙 Upakuaji wa Usiku Umeanza")
            .setContentText("Inapakua filamu $count ulizopanga kwa bando la usiku...")
            .setOngoing(true)
            .build()
        // From Android Q the data-sync foreground service type is passed; both branches use the
        // same notification id.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ForegroundInfo(7710, notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(7710, notification)
        }
    }
}
