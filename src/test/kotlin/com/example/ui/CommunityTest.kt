/*
 * Drives three community features through the UI under Robolectric. It checks film requests that
 * persist across a relaunch, comments on a title that persist after the composable is reopened,
 * and sharing a finished download over a local-only hotspot and the system share sheet.
 * Interaction goes through AppHost by test tag. The hotspot test plays the system's part by
 * reading WifiManager's private callback proxy and answering the app's pending hotspot request
 * with success or failure. startedActivities drains Robolectric's queue of started activities, so
 * each call sees only the intents started since the previous call.
 */
package com.example.ui

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.net.wifi.ILocalOnlyHotspotCallback
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.example.AppHost
import com.example.StandIn
import com.example.data.download.DownloadStatus
import com.example.data.download.MovieDownloadManager
import com.example.ui.components.community.MovieCommentsSection
import com.example.ui.components.share.HotspotAutoHelper
import com.example.ui.theme.TechboyTvTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Film requests, comments on a title and sending a downloaded film to a phone nearby. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class CommunityTest {
    /**
     * Because this is a getter, the application is fetched from RuntimeEnvironment on each use,
     * once Robolectric has set it up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun requestsShowWithDateAndStatusAfterARestartAndAnEmptyTitleIsRefused() {
        AppHost.launch()
        AppHost.click("request_button")
        // Submitting with no title must show the error text in request_error and add no request
        // item.
        AppHost.click("request_submit")
        assertEquals("Andika jina la filamu kwanza.", AppHost.text("request_error"))
        assertTrue(AppHost.tags("request_item_").isEmpty())
        AppHost.type("request_title", "Sarafina")
        AppHost.type("request_notes", "Ya mwaka 1992")
        // The second request is sent with a title only, because notes are optional.
        AppHost.click("request_submit")
        AppHost.type("request_title", "Black Panther")
        AppHost.click("request_submit")

        // Launching again checks that both requests survived a fresh start of the activity.
        AppHost.launch()
        AppHost.click("request_button")
        // The list is expected to show the date as day, short month name and four-digit year in
        // the default locale.
        val today = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())
        // Newest first: Black Panther, submitted last, must be request_item_0.
        assertTrue(AppHost.runUntil { AppHost.tags("request_item_") == listOf("request_item_0", "request_item_1") })
        // AppHost.text joins an item's texts without separators, so the title, the status
        // Inasubiri, the notes when present and the date run together.
        assertTrue(AppHost.text("request_item_0").startsWith("Black PantherInasubiri$today"))
        assertTrue(AppHost.text("request_item_1").startsWith("SarafinaInasubiriYa mwaka 1992$today"))
    }

    @Test
    fun twoCommentsOnATitleShowNewestFirstAfterReopeningIt() {
        AppHost.wakeComposeDispatcher()
        // open hosts MovieCommentsSection alone in a bare ComponentActivity and waits until the
        // comment input exists.
        fun open() = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { controller ->
            controller.get().setContent { TechboyTvTheme { MovieCommentsSection(tmdbId = 550, movieTitle = "Simba Jasiri") } }
            assertTrue(AppHost.runUntil { AppHost.has("comment_input") })
        }
        val page = open()
        // Until the first comment the title shows the two sample comments.
        assertTrue(AppHost.runUntil { AppHost.tags("comment_item_").size == 2 })
        // Each comment picks its star rating before the text: 3 stars for the first comment and 5
        // for the second.
        AppHost.click("comment_star_3")
        AppHost.type("comment_input", "Nzuri ila ndefu")
        AppHost.click("comment_send")
        AppHost.click("comment_star_5")
        AppHost.type("comment_input", "Bora kabisa")
        AppHost.click("comment_send")
        // The activity is destroyed before reopening, so what shows next must come from storage
        // and not from the old composition.
        page.pause().stop().destroy()

        open()
        // The first comment saved the samples with it, below the user's own.
        assertTrue(AppHost.runUntil { AppHost.tags("comment_item_").size == 4 })
        // Newest first, the 5-star comment leads, and its rating appears as ★ characters between
        // the author and the text.
        assertTrue(AppHost.text("comment_item_0").startsWith("Mdau wa TechBoy★★★★★Bora kabisa"))
        assertTrue(AppHost.text("comment_item_1").startsWith("Mdau wa TechBoy★★★Nzuri ila ndefu"))
        assertTrue(AppHost.text("comment_item_2").startsWith("Baraka TZ"))
    }

    /** The app's pending local-only hotspot request, as the system's Wi-Fi service holds it. */
    private fun hotspotRequest(): ILocalOnlyHotspotCallback? =
        WifiManager::class.java.getDeclaredField("mLOHSCallbackProxy").apply { isAccessible = true }
            .get(app.getSystemService(WifiManager::class.java)) as ILocalOnlyHotspotCallback?

    private fun startedActivities(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * Takes the last chooser intent that was started and checks that it wraps ACTION_SEND with a
     * stream URI from the com.example.fileprovider authority. Only the file name is compared,
     * since the content URI's path need not match the local file path.
     */
    private fun assertOfferedToShareSheet(path: String) {
        val chooser = startedActivities().last { it.action == Intent.ACTION_CHOOSER }
        // This typed getParcelableExtra overload, which takes a class argument, is the API 33
        // form.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.example.fileprovider", uri.authority)
        assertTrue(uri.path!!.endsWith(path.substringAfterLast('/')))
    }

    @Test
    fun aFinishedDownloadGoesToTheShareSheetWithTheLocalHotspotOnOrItsSettingsOpen() {
        // Only this test needs the service, because it downloads the mp4 from StandIn.url.
        StandIn.ensureRunning()
        // A real download through MovieDownloadManager, using the first option returned by
        // getQualityOptions(110).
        MovieDownloadManager.startDownload(
            app, 3101, "Jua Kali", "", "${StandIn.url}/media/mp4/3101.mp4", MovieDownloadManager.getQualityOptions(110)[0]
        )
        // Waits up to 20 s for COMPLETED, since the Downloads tab offers sharing only for finished
        // items.
        assertTrue(AppHost.runUntil(20_000) { MovieDownloadManager.downloads.value.any { it.tmdbId == 3101 && it.status == DownloadStatus.COMPLETED } })
        val item = MovieDownloadManager.downloads.value.first { it.tmdbId == 3101 }
        // The permission is granted up front so that the app can request a local-only hotspot
        // without prompting.
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES)

        AppHost.launch()
        AppHost.click("tab_DOWNLOADS")
        AppHost.click("section_completed")
        AppHost.click("share_${item.id}")
        // The system starts the hotspot the dialog asked for: its name and password show.
        assertTrue(AppHost.runUntil { hotspotRequest() != null })
        // Acting as the system, the test reports the hotspot as started with a WPA2 configuration.
        // The dialog must then show that name and password.
        hotspotRequest()!!.onHotspotStarted(
            SoftApConfiguration.Builder().setSsid("TechBoy-Share").setPassphrase("siri2024x", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build()
        )
        assertTrue(AppHost.runUntil { AppHost.text("share_hotspot_info") == "Wi-Fi: TechBoy-ShareNenosiri: siri2024x" })
        // Copy must place both lines on the clipboard, separated by a newline.
        AppHost.click("share_hotspot_copy")
        assertEquals(
            "Wi-Fi: TechBoy-Share\nNenosiri: siri2024x",
            app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text
        )
        AppHost.click("share_send")
        assertOfferedToShareSheet(item.localFilePath)
        // Closing the dialog turns the hotspot off again.
        AppHost.click("share_dialog_close")
        assertFalse(AppHost.has("share_dialog"))
        // Closing must both clear the pending callback in WifiManager and reset
        // HotspotAutoHelper.localOnlyStarted.
        assertTrue(hotspotRequest() == null && !HotspotAutoHelper.localOnlyStarted)

        // "Tuma" on the main screen: the phone refuses the hotspot, so its settings open; the
        // user picks the film among the finished downloads.
        AppHost.click("share_button")
        assertTrue(AppHost.runUntil { hotspotRequest() != null })
        // When the phone refuses with ERROR_INCOMPATIBLE_MODE, the app must open the system
        // TetherSettings screen, which is looked for among the started activities.
        hotspotRequest()!!.onHotspotFailed(WifiManager.LocalOnlyHotspotCallback.ERROR_INCOMPATIBLE_MODE)
        AppHost.idle(200)
        assertTrue(startedActivities().any { it.component?.className == "com.android.settings.TetherSettings" })
        // The film is then picked from the completed downloads by its share_file_ tag with the
        // item id.
        AppHost.click("share_file_${item.id}")
        AppHost.click("share_send")
        assertOfferedToShareSheet(item.localFilePath)
    }
}
