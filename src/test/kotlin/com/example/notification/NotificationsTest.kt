/*
 * Runs NewMovieBackgroundWorker directly under Robolectric and reads what the shadow
 * NotificationManager has posted. It drives the app through AppHost to check that an alert's
 * intent opens the player and that the bell's notifications center lists finished downloads. The
 * worker's first run posts nothing and the second posts one alert; after the
 * new_movie_notifications preference is switched off, a further run posts none. The second test
 * writes straight into MovieDownloadManager's process-wide list and empties it again at the end.
 */
package com.example.notification

import android.app.NotificationManager
import android.content.Context
import androidx.work.Data
import androidx.work.DefaultWorkerFactory
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.AppHost
import com.example.StandIn
import com.example.data.download.DownloadStatus
import com.example.data.download.MovieDownloadItem
import com.example.data.download.MovieDownloadManager
import com.example.ui.player.PlayerActivity
import com.google.common.util.concurrent.Futures
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** New-release alerts from the worker, and the bell's notifications center. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class NotificationsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Because this is a getter, each read returns the shadow's current list rather than a snapshot
     * taken when the test instance was built.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun standIn() {
        StandIn.ensureRunning()
    }

    /**
     * Builds WorkerParameters by hand so the worker runs without WorkManager scheduling it. It
     * uses a random id, empty input, no tags, and progress and foreground updaters that complete
     * at once.
     */
    private fun runWorker(): ListenableWorker.Result {
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0,
            executor, Dispatchers.Default, WorkManagerTaskExecutor(executor), DefaultWorkerFactory,
            ProgressUpdater { _, _, _ -> Futures.immediateFuture(null) },
            ForegroundUpdater { _, _, _ -> Futures.immediateFuture(null) }
        )
        // runBlocking waits on the test thread for the suspending doWork and returns its Result.
        return runBlocking { NewMovieBackgroundWorker(app, params).doWork() }
    }

    @Test
    fun theWorkerFirstRecordsTheTitlesThenAlertsOneUnseenTitleAndNoneWhenSwitchedOff() {
        // The first run must succeed yet post nothing. The 500 ms idle gives any late posting time
        // to appear before the emptiness check.
        assertEquals(ListenableWorker.Result.success(), runWorker())
        AppHost.idle(500)
        assertTrue(notifications.isEmpty())

        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertTrue(AppHost.runUntil { notifications.size == 1 })
        // The alert's content PendingIntent holds the intent a tap would send. Its OPEN_MOVIE_TMDB
        // extra defaults to 0 when absent, which is why the id is checked to be above 0.
        val alert = shadowOf(notifications.single().contentIntent).savedIntent
        val alertedId = alert.getIntExtra("OPEN_MOVIE_TMDB", 0)
        assertTrue(alertedId > 0)

        // A tap hands the alert's intent to MainActivity, which opens that title in the player.
        val activity = AppHost.launch()
        assertTrue(AppHost.runUntil { AppHost.has("movie_main_screen") })
        // Handing the alert's intent to the running activity, as a tap would, must lead it to
        // start PlayerActivity with the same id as a string extra.
        AppHost.newIntent(alert)
        assertTrue(AppHost.runUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component?.className)
        assertEquals(alertedId.toString(), player.getStringExtra(PlayerActivity.EXTRA_TMDB_ID))

        // commit writes synchronously, unlike apply, so the next worker run already sees alerts
        // switched off. The count must then stay at 1.
        app.getSharedPreferences("techboy_app_settings", Context.MODE_PRIVATE).edit()
            .putBoolean("new_movie_notifications", false).commit()
        runWorker()
        AppHost.idle(1000)
        assertEquals(1, notifications.size)
    }

    @Test
    fun theBellListsFinishedDownloadsAndNewTitlesAndMarkingThemReadClearsTheBadge() {
        AppHost.launch()
        assertTrue(AppHost.runUntil { AppHost.has("movie_main_screen") })
        AppHost.idle(300)
        // Setting the backing flow directly skips real downloads. Of the COMPLETED item and the
        // DOWNLOADING one, only d1 may appear in the center.
        MovieDownloadManager._downloads.value = listOf(
            MovieDownloadItem("d1", 9101, "Steel Horizon", "", "720p", "", "/x.mp4", status = DownloadStatus.COMPLETED),
            MovieDownloadItem("d2", 9102, "Laughing Streets", "", "720p", "", "/y.mp4", status = DownloadStatus.DOWNLOADING)
        )
        // The badge must exceed 1, counting the finished download plus at least one new-title
        // entry. The longer 10 s wait leaves room for the catalogue to load.
        assertTrue(AppHost.runUntil(10_000) { (badge() ?: 0) > 1 })
        AppHost.click("notifications_button")
        assertTrue(AppHost.runUntil { AppHost.has("notification_download_d1") })
        assertTrue(!AppHost.has("notification_download_d2") && AppHost.hasText("Steel Horizon"))

        // Marking all read must remove the badge entirely, so badge() returns null rather than 0.
        AppHost.click("notifications_mark_all_read")
        assertTrue(AppHost.runUntil { badge() == null })
        // Tapping a download entry must close the center and switch to the downloads tab.
        AppHost.click("notification_download_d1")
        assertTrue(AppHost.runUntil { !AppHost.has("notifications_center") && AppHost.has("tab_content_DOWNLOADS") })
        // The download list lives in a process-wide object: later tests start without these.
        MovieDownloadManager._downloads.value = emptyList()
    }

    /** The number on the bell (the top bar's only all-digits text), null without one. */
    private fun badge(): Int? = AppHost.subtree(AppHost.node("techboy_top_bar")!!).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }
        .firstOrNull { it.isNotEmpty() && it.all(Char::isDigit) }?.toInt()
}
