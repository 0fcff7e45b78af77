/*
 * Launches MainActivity through AppHost before each test and waits for the hero carousel. It then
 * checks the Home tab's shelves, category chips, the see-all grid with paging, search, and
 * recovery through retry when the service is stopped. Several tests read
 * MovieAggregatorViewModel's flows through ViewModelProvider on the launched activity, so they see
 * the same instance the screen uses. Two tests cover ordering: a see-all opened while another is
 * still paging, and a search whose older request answers late.
 */
package com.example.ui

import androidx.lifecycle.ViewModelProvider
import com.example.AppHost
import com.example.MainActivity
import com.example.StandIn
import com.example.data.movie.NhdApiManager
import com.example.ui.i18n.AppStrings
import com.example.ui.player.PlayerActivity
import com.example.ui.movie.MovieAggregatorViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Home tab as a user sees it, with the catalogue stand-in behind it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class HomeScreenTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        StandIn.ensureRunning()
        activity = AppHost.launch()
        // Waits up to 10 s for the first catalogue load, so every test starts from a filled Home
        // tab.
        assertTrue(AppHost.runUntil(10_000) { AppHost.has("hero_carousel") })
    }

    @Test
    fun shelvesShowTheCatalogueAndAChipShowsItsTitles() {
        // A snapshot of the trending list taken once the carousel shows. Its first id names the
        // card checked now and tapped at the end.
        val trending = ViewModelProvider(activity)[MovieAggregatorViewModel::class.java].trendingMovies.value
        assertTrue(AppHost.runUntil(10_000) {
            AppHost.has("shelf_top10") && AppHost.has("movie_card_${trending.first().tmdbId}") &&
                AppHost.has("shelf_${AppStrings.current.trendingNow}") && AppHost.has("shelf_${AppStrings.current.genreAction}") &&
                AppHost.has("server_support_banner")
        })

        // A chip replaces the shelves with that category's grid. Both K-Drama series must show,
        // while the carousel and an unrelated latest title must be gone.
        AppHost.click("home_chip_K-Drama")
        assertTrue(AppHost.runUntil(10_000) { AppHost.has("movie_card_2002") && AppHost.has("movie_card_2007") })
        assertFalse(AppHost.has("hero_carousel"))
        assertFalse(AppHost.has("movie_card_1003"))

        AppHost.click("home_chip_All")
        assertTrue(AppHost.runUntil { AppHost.has("hero_carousel") })

        // A title's tap records it as started and opens it in the player.
        AppHost.click("movie_card_${trending.first().tmdbId}")
        // The tap must start PlayerActivity with the id as a string extra and put that title first
        // in continue-watching, whose pairs hold the id as their first element.
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component?.className)
        assertEquals(trending.first().tmdbId.toString(), player.getStringExtra(PlayerActivity.EXTRA_TMDB_ID))
        assertEquals(trending.first().tmdbId, NhdApiManager.getContinueWatchingProgress(activity).first().first)
    }

    @Test
    fun seeAllOpensTheCategoryGridThatPagesOn() {
        val viewModel = ViewModelProvider(activity)[MovieAggregatorViewModel::class.java]
        assertTrue(AppHost.runUntil { viewModel.trendingMovies.value.isNotEmpty() })
        // clickText taps the first node with the see-all text, and its grid is recognised by a
        // card text ending in + HD.
        AppHost.clickText(AppStrings.current.seeAll)
        assertTrue(AppHost.runUntil { AppHost.nodes().any { AppHost.texts(it).endsWith("+ HD") } })
        // The row's first page is in, and the grid asks for the next one on its own.
        assertTrue(AppHost.runUntil(10_000) { viewModel.categoryMovies.value.size > 20 })
    }

    @Test
    fun aSeeAllOpenedWhileAnotherStillPagesShowsOnlyItsOwnTitles() {
        val viewModel = ViewModelProvider(activity)[MovieAggregatorViewModel::class.java]
        assertTrue(AppHost.runUntil { viewModel.trendingMovies.value.isNotEmpty() && viewModel.actionMovies.value.isNotEmpty() })
        // Trending's next page is still on its way when Action's see-all opens (Action has one page).
        viewModel.openCategorySeeAll("Trending Now", viewModel.trendingMovies.value)
        viewModel.openCategorySeeAll("Action", viewModel.actionMovies.value)
        AppHost.idle(1000)
        assertEquals(viewModel.actionMovies.value.map { it.tmdbId }, viewModel.categoryMovies.value.map { it.tmdbId })
    }

    @Test
    fun searchShowsTheMatchingTitlesAsCards() {
        // Searching seoul must show the film card and the series card, but not a title that does
        // not match.
        AppHost.click("search_orb_button")
        AppHost.type("global_search_input", "seoul")
        AppHost.submit("global_search_input")
        assertTrue(AppHost.runUntil(10_000) { AppHost.has("search_results") && AppHost.has("movie_card_1021") && AppHost.has("movie_card_2002") })
        assertFalse(AppHost.has("movie_card_1003"))
    }

    @Test
    fun aNewerSearchKeepsItsResultsWhenAnOlderOneAnswersLate() {
        AppHost.click("search_orb_button")
        // The catalogue answers "polepole" 1.5 s late (catalogue.json's search_delay_ms).
        for (word in listOf("polepole", "seoul")) {
            AppHost.type("global_search_input", word)
            AppHost.submit("global_search_input")
        }
        AppHost.idle(2500)
        assertTrue(AppHost.has("movie_card_1021"))
    }

    @Test
    fun withTheCatalogueDownTheErrorCardsRetryReloads() {
        // With the service stopped, a fresh launch must reach an error message and the retry text.
        // After the service restarts, a retry tap alone must bring the carousel back.
        StandIn.stop()
        val restarted = AppHost.launch()
        val viewModel = ViewModelProvider(restarted)[MovieAggregatorViewModel::class.java]
        assertTrue(AppHost.runUntil(15_000) { viewModel.errorMessage.value != null && AppHost.hasText(AppStrings.current.retry) })
        StandIn.ensureRunning()
        AppHost.clickText(AppStrings.current.retry)
        assertTrue(AppHost.runUntil(10_000) { AppHost.has("hero_carousel") })
    }
}
