/*
 * Exercises MovieAggregatorRepository, TafsiriwaRepository and TmdbRepository against the service
 * StandIn starts. It checks the home shelves, genre and named category pages, search, series
 * seasons and episodes, link lookup with its stored second read, and how failures map to friendly
 * messages. Each suspend call runs inside runBlocking and is unwrapped from its Result with
 * getOrThrow, so any failure surfaces as the thrown exception. The service is started once for the
 * class, while JUnit 4 builds a new test instance, and so a new repository, for every test method.
 */
package com.example.data.movie

import com.example.StandIn
import com.example.data.tmdb.TmdbRepository
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/** The catalogue calls the home screen makes, against the catalogue stand-in. */
class MovieCatalogueTest {
    companion object {
        @BeforeClass @JvmStatic
        fun standIn() {
            StandIn.ensureRunning()
        }
    }

    private val repository = MovieAggregatorRepository()

    @Test
    fun homeDataHoldsTheShelvesAndTheHeroPicks() = runBlocking {
        val home = repository.getHomeScreenData().getOrThrow()
        assertTrue(home.latestMovies.isNotEmpty() && home.trendingMovies.isNotEmpty())
        assertTrue(home.trendingSeries.all { it.isSeries } && home.trendingSeries.isNotEmpty())
        // No trending title may contain CAM or have a blank poster, which matches the
        // isCleanOfficialMovie check at the end of the file.
        assertTrue(home.trendingMovies.none { it.title.contains("CAM") || it.posterUrl.isBlank() })
        // The carousel must be exactly the first four latest movies followed by the first two
        // trending series, in that order.
        assertEquals(home.latestMovies.take(4) + home.trendingSeries.take(2), home.heroMovies)
        assertEquals("Steel Horizon", home.latestMovies.first { it.tmdbId == 1003 }.title)
        // The poster URL must sit under StandIn.url's /tmdbimg/t/p/w500/ path and not on an
        // outside image host.
        assertEquals("${StandIn.url}/tmdbimg/t/p/w500/p1003.jpg", home.latestMovies.first { it.tmdbId == 1003 }.posterUrl)
    }

    @Test
    fun categoryPagesFilterByGenreAndPage() = runBlocking {
        // Genre id 28 is passed along with the name Action, and every returned item must carry 28
        // in its genreIds.
        val action = repository.getCategoryMoviesPaged("Action", 28, 1).getOrThrow()
        assertTrue(action.isNotEmpty() && action.all { 28 in it.genreIds })
        // A null genre id leaves the row to be chosen by its name. Page 1 must hold exactly 20
        // items, and page 2 must share none of them, as compared by the items' equals.
        val trending1 = repository.getCategoryMoviesPaged("Trending Now", null, 1).getOrThrow()
        val trending2 = repository.getCategoryMoviesPaged("Trending Now", null, 2).getOrThrow()
        assertEquals(20, trending1.size)
        assertTrue(trending2.isNotEmpty() && trending2.none { it in trending1 })
    }

    @Test
    fun specialFiltersPickLanguageCountryAndYear() = runBlocking {
        val kDrama = repository.getCategoryMoviesPaged("K-Drama", null, 1).getOrThrow()
        // A set comparison ignores order but fails on any missing or extra title; K-Drama must
        // also return only series.
        assertEquals(setOf("Seoul Hearts", "Busan Kitchen"), kDrama.map { it.title }.toSet())
        assertTrue(kDrama.all { it.isSeries })
        val nollywood = repository.getCategoryMoviesPaged("Nollywood", null, 1).getOrThrow()
        assertEquals(setOf("Lagos Nights", "Abuja Wedding"), nollywood.map { it.title }.toSet())
        val y2025 = repository.getCategoryMoviesPaged("2025", null, 1).getOrThrow()
        // The year-named category is checked through the releaseDate prefix, so every result's
        // date string must start with that year.
        assertTrue(y2025.isNotEmpty() && y2025.all { it.releaseDate.startsWith("2025") })
    }

    @Test
    fun searchFindsMoviesAndSeriesAndNothingForUnknownWords() = runBlocking {
        val found = repository.searchMovies("seoul").getOrThrow()
        // One search returns both kinds: the film match must come back with isSeries false and the
        // series match with true. The lower-case query must still find capitalised titles.
        assertEquals(setOf("Seoul Runner" to false, "Seoul Hearts" to true), found.map { it.title to it.isSeries }.toSet())
        assertTrue(repository.searchMovies("zzzz").getOrThrow().isEmpty())
    }

    @Test
    fun seriesSeasonsAndEpisodes() = runBlocking {
        val seasons = repository.getTvSeasons(2001).getOrThrow()
        assertEquals(listOf(1, 2, 3), seasons.map { it.seasonNumber })
        // seasons[1] is season 2, whose count of 5 must agree with the episode list fetched next.
        assertEquals(5, seasons[1].episodeCount)
        val episodes = repository.getTvSeasonEpisodes(2001, 2).getOrThrow()
        assertEquals(listOf(1, 2, 3, 4, 5), episodes.map { it.episodeNumber })
        // episodes[2] is episode 3, and its name follows the series-name S2E3 pattern.
        assertEquals("Bongo Family S2E3", episodes[2].name)
        // An unknown series id must give a failed Result whose message is FRIENDLY_SERVER_ERROR.
        assertEquals(TmdbRepository.FRIENDLY_SERVER_ERROR, repository.getTvSeasons(9999).exceptionOrNull()?.message)
    }

    @Test
    fun movieLinksAreScrapedOnceThenReadFromTheLinksTable() = runBlocking {
        // The first call for 1007 fetches links by the title. Two must come back, each tied to
        // 1007, and the http prefix admits https as well.
        val scraped = repository.getMovieLinks(1007, "Lagos Nights").getOrThrow()
        assertEquals(2, scraped.size)
        assertTrue(scraped.all { it.tmdbId == 1007 && it.url.startsWith("http") })
        val cached = repository.getMovieLinks(1007, "Lagos Nights").getOrThrow()
        assertEquals(scraped.map { it.url }, cached.map { it.url })
        // The second call must return the same URLs in the same order, and every link must now
        // carry a non-null id, which the first set is not checked for.
        assertTrue(cached.all { it.id != null })
        // An id the service does not know must end in a failure, not in an empty list.
        assertTrue(repository.getMovieLinks(4242, "Unknown").isFailure)
    }

    @Test
    fun dubbedCatalogueSearchesAndGivesDrivePartsAsLinks() = runBlocking {
        val all = TafsiriwaRepository.fetchTafsiriwaMovies().getOrThrow()
        assertEquals(4, all.size)
        // The four films need four distinct ids, because getMovieLinks below looks a film up by
        // its tmdbId.
        assertEquals("each dubbed film has its own id", 4, all.map { it.tmdbId }.toSet().size)
        val found = TafsiriwaRepository.fetchTafsiriwaMovies(search = "simba").getOrThrow()
        assertEquals(listOf("Simba Mdogo (DJ Afro)"), found.map { it.title })
        // This getMovieLinks returns a plain list rather than a Result, and the quality field
        // holds each part's label.
        val links = TafsiriwaRepository.getMovieLinks(found[0].tmdbId)
        assertEquals(listOf("Sehemu ya 1", "Sehemu ya 2"), links.map { it.quality })
    }

    @Test
    fun failuresBecomeFriendlySwahiliMessages() {
        // The mapping goes by exception type. UnknownHostException and any other IOException give
        // the network text, and a non-IO exception gives the server text. SocketTimeoutException
        // is itself an IOException, so it must be told apart before the general IO case to get the
        // timeout text.
        assertEquals(TmdbRepository.FRIENDLY_NETWORK_ERROR, TmdbRepository.toFriendlyException(UnknownHostException("x")).message)
        assertEquals(TmdbRepository.FRIENDLY_TIMEOUT_ERROR, TmdbRepository.toFriendlyException(SocketTimeoutException()).message)
        assertEquals(TmdbRepository.FRIENDLY_NETWORK_ERROR, TmdbRepository.toFriendlyException(IOException("reset")).message)
        assertEquals(TmdbRepository.FRIENDLY_SERVER_ERROR, TmdbRepository.toFriendlyException(IllegalStateException("bad json")).message)
        // HDCAM in a title is rejected even when a poster path is set.
        assertFalse(TmdbRepository.isCleanOfficialMovie(com.example.model.movie.MovieItem(1, "Film HDCAM", posterUrl = "/p.jpg")))
    }
}
