/*
 * Drives the My List screen of MainActivity under Robolectric and checks WatchlistRepository
 * directly, all on the watchlist table the dao field opens. The @Before method empties that table,
 * so each test starts with no saved titles and its counts and orders begin from zero. The first
 * test saves titles through WatchlistViewModel, launches a second activity, then reads the grid's
 * test tags to check order, single removal and clearing. The second seeds nine titles on a fixed
 * screen size and compares on-screen bounds. The third calls the repository alone to pin down how
 * a repeated add and a toggle behave.
 */
package com.example.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.lifecycle.ViewModelProvider
import com.example.AppHost
import com.example.MainActivity
import com.example.data.WatchlistRepository
import com.example.data.local.TechboyDatabase
import com.example.model.MediaItem
import com.example.model.MediaType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MyListTest {
    /**
     * The tests rely on every activity they launch seeing the rows this dao writes and clears.
     */
    private val dao = TechboyDatabase.getDatabase(RuntimeEnvironment.getApplication()).watchlistDao()

    /**
     * Runs before each test, so the toggles below find no title already saved.
     */
    @Before
    fun emptyList() = runBlocking { dao.clearWatchlist() }

    @Test
    fun bookmarkedTitlesShowNewestFirstStayAfterRestartAndCanBeRemovedAndCleared() {
        var activity: MainActivity = AppHost.launch()
        assertTrue(AppHost.runUntil { AppHost.hasTag(activity, "movie_main_screen") })
        // The bookmark action of a card or the player: the screen's WatchlistViewModel.
        val viewModel = ViewModelProvider(activity)[WatchlistViewModel::class.java]
        // Holds each callback value in call order; per the assertion below, true means the toggle
        // saved the title.
        val results = mutableListOf<Boolean>()
        viewModel.toggleWatchlist(MediaItem("m1", "Simba Jasiri")) { results += it }
        assertTrue(AppHost.runUntil { results.size == 1 })
        // Spaces the two saves apart so m2 is the later one, which the newest-first order checked
        // after the relaunch expects.
        AppHost.idle(20)
        viewModel.toggleWatchlist(MediaItem("m2", "Usiku wa Giza")) { results += it }
        assertTrue(AppHost.runUntil { results.size == 2 })
        // Both toggles save rather than remove, because neither id was in the table the @Before
        // emptied.
        assertEquals(listOf(true, true), results)

        // A new activity reads the list back from the database.
        activity = AppHost.launch()
        assertTrue(AppHost.runUntil { AppHost.hasTag(activity, "movie_main_screen") })
        AppHost.click("tab_MY_LIST")
        assertTrue(AppHost.runUntil { AppHost.tags("my_list_item_").size == 2 })
        // m2 was saved last, so it must come first: newest first.
        assertEquals(listOf("my_list_item_m2", "my_list_item_m1"), AppHost.tags("my_list_item_"))

        // Deleting m2 must raise a message naming its title and leave m1 as the only card.
        AppHost.click("my_list_delete_m2")
        assertTrue(AppHost.runUntil { AppHost.hasText("Imeondolewa kwenye Watchlist: Usiku wa Giza") })
        assertTrue(AppHost.runUntil { AppHost.tags("my_list_item_") == listOf("my_list_item_m1") })

        AppHost.click("my_list_clear")
        assertTrue(AppHost.runUntil { AppHost.hasTag(activity, "my_list_empty") })
        // The empty state may appear before the clear message does, so the message gets a longer
        // 10-second wait.
        assertTrue(AppHost.runUntil(10000) { AppHost.hasText("Watchlist yote imefutwa") })
        // Read straight from the dao, so the clear must have reached the database and not just the
        // screen.
        assertTrue(runBlocking { dao.getAllWatchlistItemsSync() }.isEmpty())
    }

    @Test
    @Config(qualifiers = "w393dp-h851dp")
    fun theTvBadgeCoversNoControlAndTheLastTitlesScrollClearOfTheFloatingButtons() {
        // Saves nine titles m1 to m9 in that order, so m9 is the newest and m1 the oldest.
        runBlocking { (1..9).forEach { WatchlistRepository(dao).addToWatchlist(MediaItem("m$it", "Filamu $it")) } }
        AppHost.launch()
        AppHost.click("tab_MY_LIST")
        assertTrue(AppHost.runUntil { AppHost.has("my_list_item_m9") })
        // On this fixed screen size, the TV badge's bounds must not overlap the clear button's.
        assertFalse(AppHost.node("tv_badge")!!.boundsInRoot.overlaps(AppHost.node("my_list_clear")!!.boundsInRoot))

        // Scrolls the grid through its ScrollToIndex semantics action. Because the order is newest
        // first, m1 is the last card.
        AppHost.node("my_list_grid")!!.config[SemanticsActions.ScrollToIndex].action!!(9)
        val buttons = listOf("request_button", "share_button", "donate_button")
        // Waits until m1's card overlaps none of the three floating buttons, so the last title can
        // scroll clear of them.
        assertTrue(AppHost.runUntil { buttons.none { AppHost.node(it)!!.boundsInRoot.overlaps(AppHost.node("my_list_item_m1")!!.boundsInRoot) } })
    }

    @Test
    fun aTitleIsOneRowKeptWholeAndTogglingItAgainTakesItOff() = runBlocking {
        val repository = WatchlistRepository(dao)
        val item = MediaItem(
            "s7", "Kesho Yetu", swahiliSubtitle = "Tamthilia", type = MediaType.SERIES, rating = 7.5,
            year = "2024", localDrawableRes = 42, viewersCount = "1.2K", tags = listOf("Drama", "HD"), isLive = true
        )
        // First saves an older copy of the same id with a different title and two fields nulled.
        repository.addToWatchlist(item.copy(title = "Old title", localDrawableRes = null, viewersCount = null))
        repository.addToWatchlist(item)
        // Exactly one row must remain, equal to the full item: the second save replaces the first
        // whole, and every field round-trips, including the list tags and isLive.
        assertEquals(listOf(item), dao.getAllWatchlistItemsSync().map { it.toMediaItem() })
        // The id set must hold s7 just once.
        assertEquals(setOf("s7"), repository.watchlistIds.first())

        // Toggling a saved title returns false and removes it; toggling it again returns true and
        // saves it back.
        assertFalse(repository.toggleWatchlist(item))
        assertFalse(repository.isWatchlistedSync("s7"))
        assertTrue(repository.toggleWatchlist(item))
        assertTrue(repository.isWatchlisted("s7").first())
    }
}
