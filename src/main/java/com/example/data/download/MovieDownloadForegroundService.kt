/*
 * Keeps downloads alive as a foreground service. Each start posts an ongoing progress notification
 * and launches one coroutine that collects MovieDownloadManager.downloads and redraws that
 * notification for the item being fetched. The lastNotified fields persist across emissions to
 * throttle redraws. The wake lock taken in onCreate is released once no item is DOWNLOADING or
 * PENDING, or when the service is destroyed. The notification's pause button sends
 * ACTION_PAUSE_DOWNLOAD back to this service, which passes the id on to the manager.
 */
package com.example.data.download

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.PowerManager

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.example.MainActivity
import com.example.notification.MovieNotificationManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class MovieDownloadForegroundService : Service() {

    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Main dispatcher, so the collector reads and writes the lastNotified fields and posts
     * notifications on one thread.
     */
    private val serviceScope = CoroutineScope(Dispatchers.Main)
    private var collectorJob: Job? = null

    /**
     * The percent start value of -1 can never equal a value coerced to 0..100, so the first active
     * item always gets a post.
     */
    private var lastNotifiedItemId: String? = null
    private var lastNotifiedPercent = -1
    private var lastNotifyTimestamp = 0L

    companion object {
        /**
         * Shared by startForeground and every notify call, so updates replace the single
         * foreground notification.
         */
        const val NOTIFICATION_ID = 77881 // Static unique notification ID
        const val ACTION_PAUSE_DOWNLOAD = "com.example.data.download.ACTION_PAUSE_DOWNLOAD"
        const val EXTRA_DOWNLOAD_ID = "extra_download_id"

        fun startService(context: Context) {
            val appContext = context.applicationContext
            val intent = Intent(appContext, MovieDownloadForegroundService::class.java)
            try {
                // From API 26 a background start must go through startForegroundService, after
                // which onStartCommand must call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(appContext, intent)
                } else {
                    appContext.startService(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun stopService(context: Context) {
            val appContext = context.applicationContext
            val intent = Intent(appContext, MovieDownloadForegroundService::class.java)
            try {
                appContext.stopService(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The progress channel must exist before buildNotification uses it.
        MovieNotificationManager.initChannels(this)

        // Acquire WakeLock to prevent CPU suspension during long active downloads
        try {
            val powerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager
            // Partial lock keeps the CPU running with the screen off; 4 * 60 * 60 * 1000 =
            // 14,400,000 ms, after which the system drops it. Because it is not reference counted,
            // one release frees it.
            wakeLock = powerManager?.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "MovieApp:DownloadServiceWakeLock"
            )?.apply {
                setReferenceCounted(false)
                // 4 hours timeout
                acquire(4 * 60 * 60 * 1000L)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on every start, because a START_STICKY restart may come in a fresh process with a
        // null intent.
        MovieDownloadManager.init(applicationContext)

        if (intent?.action == ACTION_PAUSE_DOWNLOAD) {
            val downloadId = intent.getStringExtra(EXTRA_DOWNLOAD_ID)
            if (!downloadId.isNullOrBlank()) {
                MovieDownloadManager.pauseDownload(applicationContext, downloadId)
            }
        }

        // Immediately build a notification to enter the foreground
        val currentItem = MovieDownloadManager.downloads.value.firstOrNull {
            it.status == DownloadStatus.DOWNLOADING || it.status == DownloadStatus.PENDING
        }
        // Counts the same active items as the search above.
        val activeCount = MovieDownloadManager.downloads.value.count {
            it.status == DownloadStatus.DOWNLOADING || it.status == DownloadStatus.PENDING
        }
        
        // Built from the current snapshot because startForeground needs a notification now, before
        // the collector's first emission.
        val notification = buildNotification(currentItem, activeCount)

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29 the service type is passed as data sync. A failure is printed, and
                // monitoring still starts.
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        startMonitoringDownloads()

        // START_STICKY asks the system to recreate the service after its process is killed. The
        // safe calls above handle the null intent that arrives then.
        return START_STICKY
    }

    private fun startMonitoringDownloads() {
        // Cancels any earlier collector, so repeated starts leave one running.
        collectorJob?.cancel()
        collectorJob = serviceScope.launch {
            // collectLatest would cancel an unfinished block on a newer list, but this block never
            // suspends, so each list is handled in full.
            MovieDownloadManager.downloads.collectLatest { downloads ->
                val active = downloads.filter { it.status == DownloadStatus.DOWNLOADING || it.status == DownloadStatus.PENDING }
                // Prefers an item that is DOWNLOADING. If all active items are PENDING, the first
                // one is shown.
                val downloading = active.find { it.status == DownloadStatus.DOWNLOADING } ?: active.firstOrNull()

                if (downloading != null) {
                    val now = System.currentTimeMillis()
                    // progress is a fraction: 0.456 gives 45, and values outside 0..1 clamp to 0
                    // or 100.
                    val currentPercent = (downloading.progress * 100).toInt().coerceIn(0, 100)
                    
                    // Only update if item changed, percent changed, or at least 500ms have passed
                    if (downloading.id != lastNotifiedItemId || 
                        currentPercent != lastNotifiedPercent || 
                        now - lastNotifyTimestamp >= 500L
                    ) {
                        // A list with the same item and percent is skipped unless 500 ms have
                        // passed. For example, 45% at t=1200 after a post of 45% at t=1000 is
                        // dropped. The check runs only when a list is emitted.
                        lastNotifyTimestamp = now
                        lastNotifiedItemId = downloading.id
                        lastNotifiedPercent = currentPercent

                        val notification = buildNotification(downloading, active.size)
                        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                        manager?.notify(NOTIFICATION_ID, notification)
                    }
                } else {
                    // No active downloads left, release wake lock and stop foreground service
                    releaseWakeLock()
                    // Reached when a list holds no DOWNLOADING or PENDING item, even on the first
                    // emission. In that case the service removes its notification and stops at
                    // once.
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelf()
                }
            }
        }
    }

    private fun buildNotification(activeItem: MovieDownloadItem?, totalActive: Int = 1): Notification {
        // Build deep link PendingIntent to open MainActivity and go to downloads tab
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("OPEN_TAB", "DOWNLOADS")
        }
        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
        // its extras. From API 31 a mutability flag must be given.
        val pendingIntent = PendingIntent.getActivity(
            this,
            7788,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // With totalActive 3 this gives " (+2)", counting the items beyond the one shown.
        val queueInfo = if (totalActive > 1) " (+${totalActive - 1})" else ""
        val title = if (activeItem != null) {
            "Inapakua: ${activeItem.title} (${activeItem.quality})$queueInfo"
        } else {
            "Upakuaji wa Filamu Unaendelea..."
        }

        val progressPercent = if (activeItem != null) {
            (activeItem.progress * 100).toInt().coerceIn(0, 100)
        } else {
            0
        }

        // The size text falls back from done / total to done alone when the total is not positive,
        // and to a placeholder when no bytes have arrived.
        val contentText = if (activeItem != null) {
            val downloadedBytes = activeItem.downloadedBytes
            val totalBytes = activeItem.totalBytes
            val sizeText = if (downloadedBytes > 0 && totalBytes > 0) {
                val doneStr = MovieDownloadManager.formatBytes(downloadedBytes)
                val totalStr = MovieDownloadManager.formatBytes(totalBytes)
                "$doneStr / $totalStr"
            } else if (downloadedBytes > 0) {
                MovieDownloadManager.formatBytes(downloadedBytes)
            } else {
                "Inatayarisha faili..."
            }
            "$progressPercent% ($sizeText) • ⚡ ${activeItem.speedFormatted} • ⏱ ${activeItem.etaFormatted}"
        } else {
            "Inatayarisha muunganisho wa kasi ya juu..."
        }

        // The bar spins when there is no item, or when bytes and percent are both zero, so a fresh
        // download shows activity instead of an empty 0% bar.
        val isIndeterminate = activeItem == null || (activeItem.downloadedBytes == 0L && progressPercent == 0)

        val builder = NotificationCompat.Builder(this, MovieNotificationManager.CHANNEL_DOWNLOADS_PROGRESS)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText(contentText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
            .setOngoing(true) // Non-cancelable by swipe!
            .setOnlyAlertOnce(true) // Prevent spamming notifications sounds/vibrations!
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(pendingIntent)
            .setProgress(100, progressPercent, isIndeterminate)

        // Add "Sitisha" (Pause) button
        if (activeItem != null) {
            val pauseIntent = Intent(this, MovieDownloadForegroundService::class.java).apply {
                action = ACTION_PAUSE_DOWNLOAD
                putExtra(EXTRA_DOWNLOAD_ID, activeItem.id)
            }
            // PendingIntents that differ only in extras count as equal, so the id's hashCode is
            // used as the request code to keep a separate pause intent per download.
            val pausePendingIntent = PendingIntent.getService(
                this,
                activeItem.id.hashCode(),
                pauseIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            builder.addAction(
                android.R.drawable.ic_media_pause,
                "Sitisha",
                pausePendingIntent
            )
        }

        return builder.build()
    }

    /**
     * Called from both the collector and onDestroy. The isHeld check turns a later call into a
     * no-op.
     */
    private fun releaseWakeLock() {
        try {
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Cancels the collector first, so no emission is handled during teardown.
     */
    override fun onDestroy() {
        collectorJob?.cancel()
        releaseWakeLock()
        super.onDestroy()
    }
}
