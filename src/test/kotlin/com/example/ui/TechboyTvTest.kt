/*
 * Walks the TV screen reached from the movie side's tv_badge: catalogue slides and rows, category
 * chips, the live tab, search, the player modal, recovery from a backend failure, and links back
 * to the movie side. The @Before method clears the watchlist, starts StandIn, launches
 * MainActivity and taps the badge, so every test begins on the TV screen with nothing saved. Test
 * tags carry ids from StandIn's catalogue, such as channel_card_ch-pwani. The player helper finds
 * the ExoPlayer behind the open modal's PlayerView, which lets tests check its stream URI and
 * whether it was released.
 */
package com.example.ui

import android.content.Intent
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.AppHost
import com.example.MainActivity
import com.example.StandIn
import com.example.data.download.DownloadStatus
import com.example.data.download.MovieDownloadItem
import com.example.data.download.MovieDownloadManager
import com.example.data.local.TechboyDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The live TV side as a user meets it from the movie side's TV badge, the livetv stand-in behind it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class TechboyTvTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        // An empty watchlist means the bookmark messages below always report a save, never a
        // removal.
        runBlocking { TechboyDatabase.getDatabase(RuntimeEnvironment.getApplication()).watchlistDao().clearWatchlist() }
        StandIn.ensureRunning()
        activity = AppHost.launch()
        AppHost.click("tv_badge")
    }

    @Test
    fun theBadgeOpensSlidesAndRowsAChipNarrowsThemTheLiveTabListsChannelsAndBackReturns() {
        // The catalogue comes from StandIn, so the first load gets a 10-second wait.
        assertTrue(AppHost.runUntil(10_000) {
            AppHost.has("tv_hero_slide_hero-1") && AppHost.has("channel_card_ch-pwani") &&
                AppHost.has("poster_card_mv-1") && AppHost.has("poster_card_sr-1") && AppHost.has("channel_card_sp-1")
        })

        AppHost.clickText("⚽ Michezo")
        // The sports chip must narrow the channels to exactly sp-1 then sp-2 and drop the films.
        assertTrue(AppHost.runUntil { AppHost.tags("channel_card_") == listOf("channel_card_sp-1", "channel_card_sp-2") })
        assertFalse(AppHost.has("poster_card_mv-1"))
        AppHost.clickText("🎬 Filamu")
        // The films chip shows mv-3 both as a poster and in a media row, and hides channels and
        // series.
        assertTrue(AppHost.runUntil { AppHost.has("poster_card_mv-3") && AppHost.has("media_row_item_mv-3") })
        assertFalse(AppHost.has("channel_card_sp-1") || AppHost.has("poster_card_sr-1"))

        AppHost.click("tv_tab_LIVE")
        val channels = listOf("ch-pwani", "ch-habari", "ch-katuni", "ch-muziki").map { "channel_card_$it" }
        // The Live tab lists all four channels, in this order.
        assertTrue(AppHost.runUntil { AppHost.tags("channel_card_") == channels })

        // Back from the TV screen must return to the movie side's main screen.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(AppHost.runUntil { AppHost.has("movie_main_screen") && !AppHost.has("techboy_tv_screen") })
    }

    @Test
    fun searchFindsChannelsAndTitlesAndAnUnknownWordShowsSuggestions() {
        AppHost.click("search_orb_button")
        AppHost.type("global_search_input", "pwani")
        // "pwani" matches a channel and the hero-3 title but not the other channels.
        assertTrue(AppHost.runUntil(10_000) { AppHost.has("channel_card_ch-pwani") && AppHost.has("poster_card_hero-3") })
        assertFalse(AppHost.has("channel_card_ch-habari"))

        AppHost.type("global_search_input", "zzqx")
        // A word with no match shows the empty state; tapping its Sports suggestion then shows
        // sports items only.
        assertTrue(AppHost.runUntil { AppHost.has("tv_search_empty") })
        AppHost.clickText("Sports")
        assertTrue(AppHost.runUntil { AppHost.has("poster_card_sp-1") && AppHost.has("poster_card_hero-2") })
        assertFalse(AppHost.has("poster_card_mv-1"))
    }

    @Test
    fun anItemPlaysInTheModalWhereItIsBookmarkedAndSharedAndThePlayerIsReleased() {
        AppHost.click("tv_tab_LIVE")
        AppHost.click("channel_card_ch-habari")
        assertTrue(AppHost.runUntil { player() != null })
        val player = player()!!
        // The channel plays its HLS master playlist from StandIn.
        assertEquals("${StandIn.url}/media/hls/7502/master.m3u8", player.currentMediaItem?.localConfiguration?.uri.toString())

        AppHost.click("player_watchlist_toggle")
        assertTrue(AppHost.runUntil { AppHost.hasText("❤️ Imehifadhiwa kwenye Watchlist (Offline Cache): Habari 24") })
        // Saving shows a confirmation naming the channel, then the toggle's label changes.
        assertTrue(AppHost.runUntil { AppHost.hasText("❤️ Kwenye Watchlist") })

        AppHost.clickText("Shiriki")
        // Sharing starts a chooser that wraps the real intent; its text is the title, a newline,
        // then the stream URL.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("Habari 24\n${StandIn.url}/media/hls/7502/master.m3u8", text)

        AppHost.click("player_close_button")
        assertTrue(AppHost.runUntil { !AppHost.has("video_player_modal") })
        // The player reference taken before closing must be released once the modal is gone.
        assertTrue(player.isReleased)

        // The watchlist keeps no stream: played from the Orodha tab it is the channel's own.
        AppHost.click("tv_tab_WATCHLIST")
        AppHost.click("watchlist_row_item_ch-habari")
        assertTrue(AppHost.runUntil { player() != null })
        val again = player()!!
        // Played from the watchlist tab, the channel uses the same stream URL as before.
        assertEquals("${StandIn.url}/media/hls/7502/master.m3u8", again.currentMediaItem?.localConfiguration?.uri.toString())
        // The app goes away with the modal open: the player goes with it.
        AppHost.launch()
        assertTrue(again.isReleased)
    }

    @Test
    fun withTheBackendDownTheErrorShowsAndItsRefreshLoads() {
        // With StandIn stopped before the launch, the TV screen must show its error and a refresh
        // button.
        StandIn.stop()
        AppHost.launch()
        AppHost.click("tv_badge")
        assertTrue(AppHost.runUntil(15_000) { AppHost.has("tv_error_message") && AppHost.has("supabase_empty_state_refresh_btn") })
        StandIn.ensureRunning()
        // Once StandIn runs again, refresh must load the carousel and channels.
        AppHost.click("supabase_empty_state_refresh_btn")
        assertTrue(AppHost.runUntil(10_000) { AppHost.has("tv_hero_carousel") && AppHost.has("channel_card_ch-pwani") })
    }

    @Test
    fun aFilmAndAChannelSavedHerePlayFromMyListOnTheirOwnStreams() {
        // Saves a film and a channel from the TV screen, then goes back to the movie side's My
        // List.
        AppHost.click("poster_bookmark_mv-2")
        AppHost.click("tv_tab_LIVE")
        AppHost.click("channel_bookmark_ch-habari")
        activity.onBackPressedDispatcher.onBackPressed()
        AppHost.click("tab_MY_LIST")
        // Each saved title must play its own stream: an MP4 for the film and HLS for the channel.
        for ((id, stream) in listOf("mv-2" to "mp4/7202.mp4", "ch-habari" to "hls/7502/master.m3u8")) {
            AppHost.click("my_list_play_$id")
            assertTrue(AppHost.runUntil { player()?.currentMediaItem?.localConfiguration?.uri.toString() == "${StandIn.url}/media/$stream" })
            AppHost.click("player_close_button")
            assertTrue(AppHost.runUntil { !AppHost.has("video_player_modal") })
        }
    }

    @Test
    fun aGenreChipOfTheMovieSideOpensThisScreenOnThatGenre() {
        // A fresh start: the TV side's catalogue loads only as the chip opens it.
        AppHost.launch()
        // A genre chip tapped on the movie side must open the TV screen's search results on that
        // genre, with sports items and no films.
        AppHost.clickText("Michezo")
        assertTrue(AppHost.runUntil(10_000) { AppHost.has("tv_search_results") && AppHost.has("poster_card_sp-1") })
        assertFalse(AppHost.has("poster_card_mv-1"))
    }

    @Test
    fun theBellAndTheProfileOpenTheMovieSidesNotificationsAndAccountDialog() {
        // Sets the download list directly to one completed item so the notifications centre has an
        // entry, then empties it so later tests see no download.
        MovieDownloadManager._downloads.value = listOf(MovieDownloadItem("d1", 9101, "Steel Horizon", "", "720p", "", "/x.mp4", status = DownloadStatus.COMPLETED))
        AppHost.click("notifications_button")
        AppHost.click("notification_download_d1")
        // Tapping the download notification closes the centre and opens the Downloads tab.
        assertTrue(AppHost.runUntil { !AppHost.has("notifications_center") && AppHost.has("tab_content_DOWNLOADS") })
        MovieDownloadManager._downloads.value = emptyList()

        AppHost.click("tv_badge")
        AppHost.click("topbar_user_profile_btn")
        // The profile button opens the movie side's dialog over the TV screen.
        assertTrue(AppHost.runUntil { AppHost.has("user_profile_dialog") && AppHost.has("techboy_tv_screen") })
    }

    /** The player of the open modal's PlayerView, if one is open. */
    private fun player(): ExoPlayer? = AppHost.windowViews(PlayerView::class.java).firstOrNull()?.player as ExoPlayer?
}
