/*
 * Drives downloads end to end under Robolectric on a fixed phone screen, against the HTTP server
 * that StandIn starts on a local port before each test. Each test enters through a user surface,
 * such as a title's portal dialog, the Downloads tab, the player or the night worker. It then
 * polls MovieDownloadManager's shared downloads list until the item is COMPLETED and compares the
 * saved file with bytes fetched again through the manager's own segment client. The after hook
 * clears donation state and cancels each unfinished download, so supporter status and running
 * transfers do not leak into the next test.
 */
package com.example.data.download

import android.app.NotificationManager
import android.content.Intent
import android.os.Environment
import android.provider.Settings
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.work.Data
import androidx.work.DefaultWorkerFactory
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.example.AppHost
import com.example.MainActivity
import com.example.StandIn
import com.example.data.donation.SonicPesaDonationManager
import com.example.model.movie.MovieItem
import com.example.ui.components.movie.DownloadAdChromeClient
import com.example.ui.components.movie.DownloadAdWebViewClient
import com.example.ui.components.movie.NhdDownloadBridge
import com.example.ui.components.movie.NhdDownloadPortalDialog
import com.example.ui.i18n.AppStrings
import com.example.ui.player.PlayerActivity
import com.example.ui.theme.TechboyTvTheme
import com.google.common.util.concurrent.Futures
import java.io.File
import java.util.Calendar
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Downloads as a user makes them: from a title's portal, in the Downloads tab, at night, by episode. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
class DownloadsTest {
    /**
     * Read on each use, so it is always the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun standIn() {
        // ensureRunning returns at once when something already listens on the port, so the server
        // is started at most once until it is stopped.
        StandIn.ensureRunning()
    }

    @After
    fun stopAll() {
        // commit writes synchronously before the donation manager is set up again, so a donation
        // recorded by one test does not make the next one a supporter that skips the reward ad.
        app.getSharedPreferences("techboy_donation_prefs", 0).edit().clear().commit()
        SonicPesaDonationManager.init(app)
        // Only COMPLETED items are kept; every other item is cancelled or deleted, which also
        // removes its parts folder, and the idle gives that work time to run.
        MovieDownloadManager.downloads.value.filter { it.status != DownloadStatus.COMPLETED }
            .forEach { MovieDownloadManager.cancelOrDeleteDownload(app, it.id) }
        AppHost.idle(300)
    }

    /** The portal of [movie] on its own, as a title's download button opens it. */
    private fun portal(movie: MovieItem, onNavigate: () -> Unit = {}) {
        animationsOff()
        // A bare ComponentActivity hosts only the dialog, so the portal is tested without the main
        // screen around it.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { TechboyTvTheme { NhdDownloadPortalDialog(movie, movie.isSeries, {}, onNavigate) } }
        // Returns only after the verified-size mark shows, so quality clicks in the tests act on
        // probed sizes; it allows ten seconds for the probe against the local server.
        assertTrue(AppHost.runUntil(10_000) { probed() })
    }

    /** As AppHost.launch does, for an activity started here. */
    private fun animationsOff() {
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        AppHost.wakeComposeDispatcher()
    }

    /** The sizes on offer are the probed ones once the verified mark shows. */
    private fun probed() = AppHost.nodes().any { AppHost.texts(it) == AppStrings.current.streamSizeVerified }

    /**
     * Launches MainActivity through AppHost and opens the Downloads tab by its tag; the activity
     * is returned so shadowOf can read the intents it starts.
     */
    private fun downloadsTab(): MainActivity {
        val main = AppHost.launch()
        AppHost.click("tab_DOWNLOADS")
        return main
    }

    /**
     * Null when no item has that tmdbId, which the tests use to tell a download that never started
     * or was deleted; with duplicates the first item wins.
     */
    private fun downloadOf(tmdbId: Int) = MovieDownloadManager.downloads.value.firstOrNull { it.tmdbId == tmdbId }

    /**
     * A missing item gives a null status, so the poll just keeps going until the limit.
     */
    private fun finished(tmdbId: Int, millis: Long = 20_000) =
        AppHost.runUntil(millis) { downloadOf(tmdbId)?.status == DownloadStatus.COMPLETED }

    /**
     * Uses the same OkHttp client the manager uses for segments, reads the whole body and closes
     * the response through use; !! fails the test if there is no body.
     */
    private fun served(url: String): ByteArray =
        MovieDownloadManager.segmentDownloadClient.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    private fun webPages() = AppHost.windowViews(WebView::class.java)

    /**
     * The app's external Movies directory, where downloads and their parts folders are kept; !!
     * fails the test if it is unavailable.
     */
    private fun movieDir() = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!

    @Test
    fun filmDownloadsOverTheEncryptedHlsVariantAfterTheRewardAd() {
        var navigated = false
        // The callback records whether the dialog asked to navigate, which for a non-supporter
        // must not happen until the ad is dismissed.
        portal(MovieItem(1001, "Mwezi wa Dhahabu")) { navigated = true }
        AppHost.click("quality_720")
        val adShown = System.currentTimeMillis()
        // Not a supporter: the download has started and the reward ad's page is shown.
        assertTrue(downloadOf(1001) != null && !navigated)
        // nextStartedService reads the first service start recorded by the shadow, so starting the
        // download must also have started the foreground service.
        assertEquals(
            MovieDownloadForegroundService::class.java.name,
            shadowOf(app).nextStartedService?.component?.className
        )
        assertTrue(AppHost.runUntil { webPages().isNotEmpty() })
        val ad = shadowOf(webPages().single())
        // The ad page URL is built from StandIn.url, so the page comes from the local server.
        assertEquals("${StandIn.url}/vast/page/YOUR_AD_PAGE_ID", ad.lastLoadedUrl)
        assertTrue(ad.webViewClient is DownloadAdWebViewClient && ad.webChromeClient is DownloadAdChromeClient)
        // "Endelea" comes after the ad's 6 seconds; going on disposes of the ad's WebView.
        assertFalse(AppHost.has("reward_ad_continue"))
        assertTrue(AppHost.runUntil(15_000) { AppHost.has("reward_ad_continue") })
        // The bound is 5 s, below the ad's 6, as the time is measured from after the click and not
        // from when the page loaded.
        assertTrue(System.currentTimeMillis() - adShown >= 5_000)
        AppHost.click("reward_ad_continue")
        assertTrue(navigated && ad.wasDestroyCalled())
        assertTrue(finished(1001))
        val file = File(downloadOf(1001)!!.localFilePath)
        val bytes = file.readBytes()
        // 24 segments of 56 TS packets, decrypted: every packet starts with the sync byte, and
        // its payload counts up byte by byte, as the stand-in made it.
        assertEquals(24 * 56 * 188, bytes.size)
        assertTrue((bytes.indices step 188).all { bytes[it] == 0x47.toByte() })
        // Each packet's bytes 0 to 3 are its header and byte 4 starts the chain, so offsets 5 to
        // 187 are compared with the byte before them, wrapping from 255 to 0 through toByte.
        assertTrue((bytes.indices step 188).all { p -> (5 until 188).all { bytes[p + it] == (bytes[p + it - 1] + 1).toByte() } })
        // The download's parts folder must be gone once the file is assembled.
        assertFalse(MovieDownloadManager.safePartsDir(file.parentFile!!, downloadOf(1001)!!.id).exists())
    }

    @Test
    fun aLinkOnTheNxshaWebPageDownloadsItsFile() {
        portal(MovieItem(1006, "Orbit Seven"))
        // Chooses the web page option by its visible text.
        AppHost.clickText("Ukurasa wa Wavuti")
        // The page path is built from the title's tmdbId.
        val pageUrl = "${StandIn.url}/nxsha/dl/movie/1006"
        assertTrue(AppHost.runUntil { webPages().any { shadowOf(it).lastLoadedUrl == pageUrl } })
        val page = shadowOf(webPages().single { shadowOf(it).lastLoadedUrl == pageUrl })
        // Robolectric runs no script: the link is handed to the bridge as the page's script does.
        val (url, filename) = Regex("href=\"([^\"]+)\" download=\"([^\"]+)\" data-quality=\"480p\"").find(String(served(pageUrl)))!!.destructured
        (page.getJavascriptInterface("NhdDownloadBridge") as NhdDownloadBridge).onDirectDownloadSelected(url, filename, "480p")
        assertTrue(finished(1006))
        assertArrayEquals(served(url), File(downloadOf(1006)!!.localFilePath).readBytes())
    }

    @Test
    fun supporterGetsAFilmAsOneMp4ThenPlaysSavesAndDeletesIt() {
        // A recorded donation makes this run a supporter, so choosing a quality navigates at once
        // and no reward ad button appears.
        SonicPesaDonationManager.recordSuccessfulDonation(app, 1000)
        var navigated = false
        portal(MovieItem(1002, "Safari ya Mwisho")) { navigated = true }
        AppHost.click("quality_360")
        assertTrue(navigated && !AppHost.has("reward_ad_continue"))
        assertTrue(finished(1002))
        val item = downloadOf(1002)!!
        // The finished file must equal, byte for byte, the 360p MP4 the server offers for title
        // 1002.
        assertArrayEquals(served("${StandIn.url}/media/nxsha/movie/1002/360p.mp4"), File(item.localFilePath).readBytes())

        val main = downloadsTab()
        AppHost.click("section_completed")
        AppHost.click("play_${item.id}")
        // The play button must start PlayerActivity with the local file path and the tmdbId as a
        // string extra.
        val play = shadowOf(main).nextStartedActivity
        assertEquals("com.example.ui.player.PlayerActivity", play.component?.className)
        assertEquals(item.localFilePath, play.getStringExtra("PLAY_OFFLINE_PATH"))
        assertEquals("1002", play.getStringExtra("extra_tmdb_id"))

        // Saved to the phone's Movies when it finished; saving again works too.
        assertTrue(AppHost.runUntil { downloadOf(1002)!!.isSavedToDevice && AppHost.text("save_${item.id}") == AppStrings.current.saved })
        AppHost.click("save_${item.id}")

        // Deleting must remove the file from disk and the item from the shared list.
        AppHost.click("delete_${item.id}")
        assertTrue(AppHost.runUntil { !File(item.localFilePath).exists() })
        assertTrue(downloadOf(1002) == null)
    }

    @Test
    fun pausedDownloadResumesFromWhereItStoppedWithProgressInTheTabAndTheNotification() {
        val url = "${StandIn.url}/media/nxsha/movie/1004/360p.mp4"
        downloadsTab()
        // Started directly through the manager with the first quality option for 110; the id and
        // file path are then read back from the new item.
        MovieDownloadManager.startDownload(app, 1004, "Laughing Streets", "", url, MovieDownloadManager.getQualityOptions(110)[0])
        val id = downloadOf(1004)!!.id
        val file = File(downloadOf(1004)!!.localFilePath)
        // The speed text must show a rate in KB/s or MB/s and an mm:ss time left, and the progress
        // text a percentage with done and total sizes.
        assertTrue(AppHost.runUntil {
            AppHost.text("speed_$id").matches(Regex("⚡ \\d.* [KM]B/s • ⏱ \\d\\d:\\d\\d")) && AppHost.text("progress_$id").matches(Regex("\\d+% • .+ / .+"))
        })

        // Builds and starts the foreground service by hand so its notification can be read; it is
        // destroyed at the end of the test.
        val service = Robolectric.buildService(MovieDownloadForegroundService::class.java).create().startCommand(0, 1).get()
        assertTrue(AppHost.runUntil {
            shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(MovieDownloadForegroundService.NOTIFICATION_ID)
                ?.extras?.getCharSequence("android.text").toString().contains(Regex("\\d+% \\(.+\\) • ⚡ .+ • ⏱ "))
        })

        // Past 2 MiB a server that ignored the range could not be resumed: the file must grow on.
        assertTrue(AppHost.runUntil { file.length() > 2_200_000 })
        // The pause comes after the file passed 2,200,000 bytes, beyond the 2,097,152 of 2 MiB.
        AppHost.click("pause_$id")
        assertTrue(AppHost.runUntil { downloadOf(1004)?.status == DownloadStatus.PAUSED && AppHost.has("resume_$id") })
        AppHost.idle(500)
        // Two lengths read half a second apart must match, so nothing is still appending after the
        // pause.
        val kept = file.length()
        AppHost.idle(500)
        assertEquals(kept, file.length())
        AppHost.click("resume_$id")
        assertTrue(finished(1004))
        // After the resume the whole file must equal the served MP4, so the new bytes went on at
        // the right offset with no gap or repeat.
        assertArrayEquals(served(url), file.readBytes())
        service.onDestroy()
    }

    @Test
    fun nightQueuedDownloadIsScheduledForItsHourAndStartsThen() {
        AppHost.launch()
        // Three hours from now, wrapped past midnight: at 22:xx it gives (22 + 3) % 24 = 1.
        val hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 3) % 24
        NightDownloadScheduler.setStartHour(app, hour)
        portal(MovieItem(1003, "Steel Horizon"))
        // With night mode on, choosing a quality queues the title instead of starting a download.
        AppHost.click("night_mode_switch")
        AppHost.click("quality_360")
        assertTrue(downloadOf(1003) == null)
        assertEquals(listOf("Steel Horizon"), NightDownloadScheduler.getQueue(app).map { it.title })
        // single fails unless exactly one work item exists under the scheduler's work name.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(NightDownloadScheduler.WORK_NAME).get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        val at = Calendar.getInstance().apply { timeInMillis = work.nextScheduleTimeMillis }
        // The work is due at minute 1 of the chosen hour, not on the hour.
        assertEquals(hour to 1, at.get(Calendar.HOUR_OF_DAY) to at.get(Calendar.MINUTE))

        // At that hour WorkManager runs the worker: it starts the queue and empties it.
        val executor = Executors.newSingleThreadExecutor()
        // Built by hand with the scheduled work's id, no input, run attempt 1 and updaters that
        // complete at once, so the worker can run outside WorkManager.
        val params = WorkerParameters(
            work.id, Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0,
            executor, Dispatchers.Default, WorkManagerTaskExecutor(executor), DefaultWorkerFactory,
            ProgressUpdater { _, _, _ -> Futures.immediateFuture(null) },
            ForegroundUpdater { _, _, _ -> Futures.immediateFuture(null) }
        )
        // doWork runs on Dispatchers.Default while the test thread polls; the job is cancelled at
        // the end.
        val run = CoroutineScope(Dispatchers.Default).launch { NightDownloadWorker(app, params).doWork() }
        assertTrue(finished(1003))
        assertTrue(NightDownloadScheduler.getQueue(app).isEmpty())
        // Emptying the queue does not cancel the worker's own work.
        assertTrue(WorkManager.getInstance(app).getWorkInfoById(work.id).get()?.state != WorkInfo.State.CANCELLED)
        run.cancel()
    }

    @Test
    fun pakuaNyingiDownloadsTheSeriesEpisodesWhichPlayOfflineAsThoseEpisodes() {
        // The series is given by its tmdbId as a string and media type tv.
        val intent = Intent(app, PlayerActivity::class.java).putExtra(PlayerActivity.EXTRA_TMDB_ID, "2001")
            .putExtra(PlayerActivity.EXTRA_TITLE, "Bongo Family").putExtra(PlayerActivity.EXTRA_MEDIA_TYPE, "tv")
        // Animations are turned off here as the player is built directly.
        animationsOff()
        val player = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        assertTrue(AppHost.runUntil(15_000) { AppHost.has("player_batch_download") })
        AppHost.click("player_batch_download")
        AppHost.clickText("Pakua Episode 2 Sasa")
        // The player is torn down before the checks, so the downloads must go on without it.
        player.pause().stop().destroy()
        AppHost.idle(500)
        // Each episode keeps its own item id, and is fetched as its series' season and episode.
        val ids = listOf(2001101, 2001102)
        // Each episode gets up to 30 s, more than the default 20 s.
        ids.forEach { assertTrue(finished(it, 30_000)) }
        ids.forEachIndexed { i, tmdbId ->
            val url = "${StandIn.url}/media/nxsha/tv/2001/1/${i + 1}/360p.mp4"
            assertArrayEquals(served(url), File(downloadOf(tmdbId)!!.localFilePath).readBytes())
        }

        val main = downloadsTab()
        AppHost.click("section_completed")
        // Playing the second episode must pass the series id, tv, season 1 and episode 2, not the
        // episode's own item id.
        AppHost.click("play_${downloadOf(2001102)!!.id}")
        val play = shadowOf(main).nextStartedActivity
        assertEquals("2001", play.getStringExtra(PlayerActivity.EXTRA_TMDB_ID))
        assertEquals("tv", play.getStringExtra(PlayerActivity.EXTRA_MEDIA_TYPE))
        assertEquals(1 to 2, play.getIntExtra(PlayerActivity.EXTRA_SEASON, 0) to play.getIntExtra(PlayerActivity.EXTRA_EPISODE, 0))
    }

    @Test
    fun cleaningRemovesLeftoversAndDeletingAPausedDownloadRemovesItsParts() {
        downloadsTab()
        val option = MovieDownloadManager.getQualityOptions(110)[0]
        // An HLS playlist this time, so segments are written as .part files in the download's
        // parts folder.
        MovieDownloadManager.startDownload(app, 1005, "The Silent House", "", "${StandIn.url}/media/hls/1005/v360/index.m3u8", option)
        val id = downloadOf(1005)!!.id
        val parts = MovieDownloadManager.safePartsDir(movieDir(), id)
        // listFiles gives null while the folder does not yet exist, which counts as 0.
        assertTrue(AppHost.runUntil { (parts.listFiles()?.count { it.name.endsWith(".part") } ?: 0) >= 1 })
        AppHost.click("pause_$id")
        assertTrue(AppHost.runUntil { AppHost.has("resume_$id") })

        // What a download killed half-way leaves behind.
        val leftover = File(movieDir(), ".parts_gone").apply { mkdirs(); File(this, "seg_00000.part").writeBytes(ByteArray(5000)) }
        val assembling = File(movieDir(), "Old_720p.mp4.assembling").apply { writeBytes(ByteArray(7000)) }
        // Cleaning must remove both leftovers but keep the paused download's parts.
        AppHost.click("clean_storage")
        assertTrue(AppHost.runUntil { !leftover.exists() && !assembling.exists() })
        assertTrue(parts.exists())

        // Cancelling the paused download must delete its parts folder and drop the item from the
        // list.
        AppHost.click("cancel_$id")
        assertTrue(AppHost.runUntil { !parts.exists() })
        assertTrue(downloadOf(1005) == null)
    }
}
