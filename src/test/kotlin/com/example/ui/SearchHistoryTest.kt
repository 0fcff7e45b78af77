/*
 * Checks search history from two sides: the global search of MainActivity and
 * SearchHistoryRepository over the search history dao. The @Before method empties the table, so
 * each test counts from zero. The UI test enters words through the input's SetText semantics
 * action, submits them, and finds history rows by test tags that end in the query. The repository
 * test seeds timestamps and then records a padded term that is already present.
 */
package com.example.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.example.AppHost
import com.example.data.SearchHistoryRepository
import com.example.data.local.SearchHistoryEntity
import com.example.data.local.TechboyDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchHistoryTest {
    /**
     * The UI test reads this table to confirm that clears reach storage.
     */
    private val dao = TechboyDatabase.getDatabase(RuntimeEnvironment.getApplication()).searchHistoryDao()

    @Before
    fun emptyHistory() = runBlocking { dao.clearAllSearches() }

    @Test
    fun searchesShowUnderTheFieldNewestFirstAndCanBeRemovedAndClearedForGood() {
        var activity = AppHost.launch()
        assertTrue(AppHost.runUntil { AppHost.hasTag(activity, "movie_main_screen") })
        AppHost.click("search_orb_button")
        assertTrue(AppHost.runUntil { AppHost.hasTag(activity, "global_search_input") })
        for (word in listOf("Simba", "Chui")) {
            // Sets the field's text through semantics, then idles so it settles before the submit.
            AppHost.node("global_search_input")!!.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(word))
            AppHost.idle(100)
            AppHost.submit("global_search_input")
            assertTrue(AppHost.runUntil { AppHost.hasTag(activity, "search_history_item_$word") })
            // A short pause between submits makes Chui the later search.
            AppHost.idle(20)
        }
        // Only the first two rows are compared: Chui, the later search, must sit above Simba.
        assertEquals(
            listOf("search_history_item_Chui", "search_history_item_Simba"),
            AppHost.tags("search_history_item_").take(2)
        )

        AppHost.click("search_history_delete_Simba")
        // Removing Simba must leave Chui in place.
        assertTrue(AppHost.runUntil { !AppHost.hasTag(activity, "search_history_item_Simba") })
        assertTrue(AppHost.hasTag(activity, "search_history_item_Chui"))

        AppHost.click("search_history_clear")
        assertTrue(AppHost.runUntil { AppHost.tags("search_history_item_").isEmpty() })
        // Checked in the dao, so the clear holds beyond the screen.
        assertTrue(runBlocking { dao.getAllSearchesSync() }.isEmpty())
        AppHost.click("close_search_button")
        assertTrue(AppHost.runUntil { !AppHost.hasTag(activity, "global_search_input") })

        // The next start brings back none of the sample searches.
        activity = AppHost.launch()
        assertTrue(AppHost.runUntil { AppHost.hasTag(activity, "movie_main_screen") })
        // Gives the new launch time for any start-up writes before the table is checked again.
        AppHost.idle(500)
        assertTrue(runBlocking { dao.getAllSearchesSync() }.isEmpty())
    }

    @Test
    fun searchingAgainMovesATermUpAndOnlyTheTenNewestShow() = runBlocking {
        (1..11).forEach { dao.insertSearch(SearchHistoryEntity("term$it", it * 1000L)) }
        // The padded query must be recorded as the trimmed term1.
        SearchHistoryRepository(dao).recordSearch("  term1 ")
        val recent = SearchHistoryRepository(dao).recentSearches.first().map { it.query }
        // Expected ten entries: term1 moved to the top, then term11 down to term3. term2, the
        // oldest left, falls outside the ten.
        assertEquals(listOf("term1") + (11 downTo 3).map { "term$it" }, recent)
        // Only one term1 row exists, so recording it again updated its row instead of adding a
        // second one.
        assertEquals(1, dao.getAllSearchesSync().count { it.query == "term1" })
    }
}
