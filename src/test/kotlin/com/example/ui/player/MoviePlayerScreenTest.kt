/*
 * Tests PlayerActivity built directly by Robolectric from an id, a title and a media type, against
 * StandIn. The tests cover the pre-roll ad and its skip, server switching, seasons and episodes,
 * provider failover, subtitles, speed and loudness tools, outside links and the no-stream timeout.
 * open builds the activity and keeps its controller. @After then pauses, stops and destroys that
 * controller and resets the provider to NHDAPI, so a failover in one test does not carry into the
 * next. Pages are read from the WebView's last loaded URL, streams from the film's media item, and
 * on-screen text from a walk of the Compose semantics tree of the activity or of the dialog
 * currently showing.
 */
package com.example.ui.player

import android.content.Intent
import android.media.audiofx.AudioEffect
import android.media.audiofx.LoudnessEnhancer
import android.os.Parcel
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.SilenceMediaSource
import androidx.media3.ui.PlayerView
import com.example.AppHost
import com.example.StandIn
import com.example.data.provider.MultiProviderManager
import com.example.data.provider.ProviderId
import java.io.File
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioEffect
import org.robolectric.shadows.ShadowDialog

/** The player page as PlayerActivity opens it from a title, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
class MoviePlayerScreenTest {
    /**
     * Assigned by open; every test here calls open first, because close needs it.
     */
    private lateinit var screen: ActivityController<PlayerActivity>
    private val activity get() = screen.get()

    @Before
    fun standIn() {
        StandIn.ensureRunning()
    }

    @After
    fun close() {
        // Closed and run out before Robolectric resets the looper: Compose's per-JVM dispatcher
        // would otherwise keep a dropped callback and stall the next test's effects.
        screen.pause().stop().destroy()
        // Lets queued work run out after destroy, then undoes any failover the test triggered.
        AppHost.idle(500)
        MultiProviderManager.setProvider(ProviderId.NHDAPI)
    }

    private fun open(tmdbId: Int, title: String, mediaType: String = "movie") {
        val app = RuntimeEnvironment.getApplication()
        // A zero animator scale makes animations finish at once under the test clock.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        // The id travels as a string extra.
        val intent = Intent(app, PlayerActivity::class.java)
            .putExtra(PlayerActivity.EXTRA_TMDB_ID, tmdbId.toString())
            .putExtra(PlayerActivity.EXTRA_TITLE, title)
            .putExtra(PlayerActivity.EXTRA_MEDIA_TYPE, mediaType)
        // setup takes the activity through create, start and resume to visible.
        screen = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
    }

    /**
     * single requires exactly one WebView on the page; the shadow gives the URL it last loaded.
     */
    private fun pageUrl(): String? = AppHost.views(activity.window.decorView, WebView::class.java).single().let { shadowOf(it).lastLoadedUrl }

    /**
     * Polls for up to 5 seconds; on failure the message is the URL actually loaded.
     */
    private fun assertPage(url: String) = assertTrue(pageUrl().toString(), AppHost.runUntil(5000) { pageUrl() == url })

    /**
     * Views whose player is not an ExoPlayer are skipped.
     */
    private fun players(): List<ExoPlayer> = AppHost.views(activity.window.decorView, PlayerView::class.java).mapNotNull { it.player as? ExoPlayer }

    /** The film's player: the one PlayerView that isn't the ad's. */
    private fun film(): ExoPlayer = players().first()

    private fun filmUrl(): String? = film().currentMediaItem?.localConfiguration?.uri?.toString()

    /**
     * Searches the latest dialog while it is showing, otherwise the activity, so menus opened as
     * dialogs can be reached.
     */
    private fun root(): View = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: activity.window.decorView

    @OptIn(ExperimentalComposeUiApi::class)
    private fun nodes(): List<SemanticsNode> {
        // Finds the Compose root within that view tree and returns no nodes if there is none.
        val owner = AppHost.views(root(), View::class.java).firstOrNull { it is ViewRootForTest } as? ViewRootForTest ?: return emptyList()
        // Robolectric draws no frames, and Compose lays out a changed lazy list when it draws.
        owner.measureAndLayoutForTest()
        val out = mutableListOf<SemanticsNode>()
        // Depth-first, parents before children, over the unmerged tree, so each node keeps its own
        // text.
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        walk(owner.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    /**
     * Text plus content description; either missing counts as empty, so labels are never null.
     */
    private fun label(node: SemanticsNode): String =
        (node.config.getOrNull(SemanticsProperties.Text)?.joinToString() ?: "") +
            (node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString() ?: "")

    private fun shows(text: String) = nodes().any { label(it).contains(text) }

    private fun hasTag(tag: String) = nodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    /**
     * Waits up to 10 seconds for the text; if it never shows, first throws below.
     */
    private fun click(text: String) {
        AppHost.runUntil(10_000) { shows(text) }
        var node: SemanticsNode? = nodes().first { label(it).contains(text) }
        // Climbs from the matched node to the nearest ancestor that has a click action.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        AppHost.idle(200)
    }

    /**
     * The ad events StandIn has recorded so far, as raw text.
     */
    private fun adHits(): String = URL("${StandIn.url}/vast/hits").readText()

    @Test
    fun adPlaysBeforeTheFilmCanBeSkippedThenTheFilmsStreamPlays() {
        open(1003, "Steel Horizon")
        assertTrue(AppHost.runUntil(15_000) { hasTag("player_ad") })
        // Robolectric decodes no video: the ad's file is swapped for silence it plays on its clock.
        val ad = players().first { it.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/vast/creative/9000.mp4") }
        ad.trackSelectionParameters = ad.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true).build()
        // SilenceMediaSource takes microseconds, so this is 15 seconds of silence, with audio
        // output turned off.
        ad.setMediaSource(SilenceMediaSource(15_000_000L))
        ad.prepare()
        // The skip countdown shows at once; the skip button appears later, within 10 seconds.
        assertTrue(shows("Ruka baada ya"))
        assertTrue(AppHost.runUntil(10_000) { shows("Ruka Tangazo") })
        click("Ruka Tangazo")
        // After the skip, the ad is gone at once and the film is set to play.
        assertFalse(hasTag("player_ad"))
        assertTrue(film().playWhenReady)
        assertTrue(AppHost.runUntil(8000) { filmUrl() != null })
        assertEquals("${StandIn.url}/media/hls/1003/master.m3u8", filmUrl())
        assertPage("${StandIn.url}/nhd/embed/movie/1003?server=1")
        // The quoted event names impression, start and skip must all appear in StandIn's record;
        // on failure the message shows the record.
        assertTrue(adHits(), AppHost.runUntil { adHits().let { hits -> listOf("impression", "start", "skip").all { "\"$it\"" in hits } } })
    }

    @Test
    fun switchingServerLoadsItsPage() {
        open(1003, "Steel Horizon")
        click("Server: NHD 2")
        // Each server label loads its own embed page for the same title.
        assertPage("${StandIn.url}/nhd/embed/movie/1003?server=2")
        click("Server: Cloud")
        assertPage("${StandIn.url}/2embed/embed/1003")
    }

    @Test
    fun seriesPlaysTheSeasonAndEpisodeChosen() {
        open(2001, "Bongo Family", "tv")
        // A series opens on season 1, episode 1.
        assertPage("${StandIn.url}/nhd/embed/tv/2001/1/1?server=1")
        assertTrue(AppHost.runUntil(15_000) { shows("Msimu 2") })
        click("Msimu 2")
        // Picking season 2 moves to its first episode; picking S2E3 then loads episode 3.
        assertPage("${StandIn.url}/nhd/embed/tv/2001/2/1?server=1")
        assertTrue(AppHost.runUntil(5000) { shows("Bongo Family S2E3") })
        click("Bongo Family S2E3")
        assertPage("${StandIn.url}/nhd/embed/tv/2001/2/3?server=1")
    }

    @Test
    fun afterAFailoverEachServerPickedLoadsItsPageForAnEpisode() {
        // The failover runs before the activity opens, so the first page comes from the other
        // provider's path.
        MultiProviderManager.triggerFailover(RuntimeEnvironment.getApplication())
        open(2002, "Seoul Hearts", "tv")
        assertPage("${StandIn.url}/vidlink/tv/2002/1/1?autoplay=true")
        click("Server: NHD 1")
        assertPage("${StandIn.url}/nhd/embed/tv/2002/1/1?server=1")
        click("Server: NHD 2")
        assertPage("${StandIn.url}/nhd/embed/tv/2002/1/1?server=2")
        click("Server: Cloud")
        // Cloud builds series pages with an embedtv path and &s and &e parts.
        assertPage("${StandIn.url}/2embed/embedtv/2002&s=1&e=1")
        click("Server: NHD Player")
        assertPage("${StandIn.url}/vidlink/tv/2002/1/1?autoplay=true")
    }

    @Test
    fun pickedSubtitleIsDownloadedAndShownWithTheFilm() {
        open(1003, "Steel Horizon")
        // Waits for the film's stream first, since the subtitle is added to that media item.
        assertTrue(AppHost.runUntil(8000) { filmUrl() != null })
        click("Subtitles")
        assertTrue(AppHost.runUntil(5000) { shows("English (English)") })
        click("English (English)")
        assertTrue(AppHost.runUntil(5000) { film().currentMediaItem?.localConfiguration?.subtitleConfigurations?.isNotEmpty() == true })
        val subtitle = film().currentMediaItem!!.localConfiguration!!.subtitleConfigurations.single()
        // The picked subtitle is downloaded to a local file whose text names the language and id.
        assertEquals("file", subtitle.uri.scheme)
        assertTrue(File(subtitle.uri.path!!).readText().contains("[en] 1003"))
        // Adding the subtitle leaves the stream URL unchanged.
        assertEquals("${StandIn.url}/media/hls/1003/master.m3u8", filmUrl())
    }

    @Test
    @Config(shadows = [AudioEffectsOn15::class])
    fun toolsChangeSpeedAndBoostTheSound() {
        open(1003, "Steel Horizon")
        // ExoPlayer makes its audio session on its own thread a moment after it is built.
        assertTrue(AppHost.runUntil(5000) { film().audioSessionId > 0 })
        click("Zana")
        click("1.25x")
        // 1.25x sets the film player's playback speed exactly.
        assertEquals(1.25f, film().playbackParameters.speed)
        click("125%")
        // The 125% choice must create one LoudnessEnhancer on the film's audio session, with a
        // target gain of 300, enabled.
        val enhancer = AudioEffectsOn15.created.filterIsInstance<LoudnessEnhancer>().single()
        assertEquals(film().audioSessionId, AudioEffectsOn15.sessions.getValue(enhancer))
        assertEquals(300f, enhancer.targetGain)
        assertTrue(enhancer.enabled)
    }

    @Test
    fun trailerAndShareLeaveFromTheTitle() {
        open(1003, "Steel Horizon")
        click("Trela")
        // The trailer link leaves the app as a started activity carrying the URL in its data.
        assertTrue(AppHost.runUntil(5000) { shadowOf(activity).peekNextStartedActivity() != null })
        assertEquals("https://www.youtube.com/watch?v=trailer1003", shadowOf(activity).nextStartedActivity.dataString)
        click("Share")
        // Share starts a chooser; the link is the part of the wrapped text after ": ".
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("https://www.themoviedb.org/movie/1003", shared.getStringExtra(Intent.EXTRA_TEXT)!!.substringAfter(": "))
    }

    @Test
    fun noStreamFoundShowsTheTimeoutMessageAndFailsOver() {
        open(999999, "Hakuna")
        // An id StandIn has no stream for shows the timeout within 20 seconds and leaves the film
        // without a stream.
        assertTrue(AppHost.runUntil(20_000) { hasTag("player_timeout") })
        assertEquals(null, filmUrl())
        // The timeout also switches the active provider to SCREENSCAPE and loads that provider's
        // page.
        assertEquals(ProviderId.SCREENSCAPE, MultiProviderManager.activeProviderId.value)
        assertTrue(AppHost.runUntil(2000) { pageUrl() == "${StandIn.url}/vidlink/movie/999999?autoplay=true" })
    }
}

/** Robolectric's AudioEffect shadow records effects through the set-up call of older Android versions; this one records them on 15. */
@Implements(AudioEffect::class)
class AudioEffectsOn15 : ShadowAudioEffect() {
    /**
     * The AudioEffect being built when the call below runs.
     */
    @RealObject private lateinit var effect: AudioEffect

    /**
     * Its signature matches the platform's native set-up method, so Robolectric calls this
     * instead. It records the effect with its session and returns 0, AudioEffect's success value.
     */
    @Implementation
    protected fun native_setup(
        self: Any?, type: String?, uuid: String?, priority: Int, session: Int, deviceType: Int,
        deviceAddress: String?, id: IntArray?, desc: Array<Any?>?, attribution: Parcel?, probe: Boolean
    ): Int {
        created += effect
        sessions[effect] = session
        return 0
    }

    /**
     * Shared by every use of the shadow in the JVM, filled in creation order.
     */
    companion object {
        val created = mutableListOf<AudioEffect>()
        val sessions = mutableMapOf<AudioEffect, Int>()
    }
}
