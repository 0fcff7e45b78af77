/*
 * Serves movie and series data from three sources through suspend functions that each run on
 * Dispatchers.IO and return a Result. Most calls pass straight to the TMDB repository. Home-screen
 * data is built by loadHomeScreenData, which is given this repository. Movie links are read from
 * the Supabase cache first; when that yields no usable link, they are scraped and written back to
 * the cache.
 */
package com.example.data.movie

import com.example.data.scraper.ScraperRepository
import com.example.data.supabase.SupabaseRepository
import com.example.data.tmdb.TmdbRepository
import com.example.model.movie.MovieItem
import com.example.model.movie.MovieLink
import com.example.model.movie.SeriesEpisodeItem
import com.example.model.movie.SeriesSeasonItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class MovieAggregatorRepository {

    /**
     * Unlike the other two sources, this one is public.
     */
    val tmdbRepository = TmdbRepository()
    private val supabaseRepository = SupabaseRepository()
    private val scraperRepository = ScraperRepository()

    suspend fun getHomeScreenData(): Result<HomeScreenData> = withContext(Dispatchers.IO) {
        try {
            // coroutineScope makes a failure in any child started by loadHomeScreenData cancel
            // its siblings and rethrow here, where it becomes a single Result.failure.
            coroutineScope {
                loadHomeScreenData(this@MovieAggregatorRepository)
            }
        } catch (e: Exception) {
            // The failure is logged to stderr and returned, not thrown, so callers only ever see a
            // Result here.
            System.err.println("MOVIE_AGG EXCEPTION: ${e.message}")
            Result.failure(e)
        }
    }

    suspend fun getTvSeasons(tvId: Int): Result<List<SeriesSeasonItem>> = withContext(Dispatchers.IO) {
        tmdbRepository.getTvSeasons(tvId)
    }

    suspend fun getTvSeasonEpisodes(tvId: Int, seasonNumber: Int): Result<List<SeriesEpisodeItem>> = withContext(Dispatchers.IO) {
        tmdbRepository.getTvSeasonEpisodes(tvId, seasonNumber)
    }

    /**
     * Same genre query as getMoviesByGenre, but through the TMDB call named for VidSrc priority.
     */
    suspend fun getMoviesByGenreSorted(genreId: Int): Result<List<MovieItem>> = withContext(Dispatchers.IO) {
        tmdbRepository.getClassicAndNewMoviesByGenreWithVidSrcPriority(genreId = genreId)
    }

    /**
     * Returns classic and new movies for [genreId] without VidSrc prioritisation.
     */
    suspend fun getMoviesByGenre(genreId: Int): Result<List<MovieItem>> = withContext(Dispatchers.IO) {
        tmdbRepository.getClassicAndNewMoviesByGenre(genreId = genreId)
    }

    /**
     * A null genreId and the default page of 1 are passed on unchanged.
     */
    suspend fun getCategoryMoviesPaged(categoryTitle: String, genreId: Int? = null, page: Int = 1): Result<List<MovieItem>> = withContext(Dispatchers.IO) {
        tmdbRepository.getCategoryMoviesPaged(categoryTitle, genreId, page)
    }

    suspend fun getMoviesWithVidSrcPriority(page: Int = 1): Result<List<MovieItem>> = withContext(Dispatchers.IO) {
        // Any exception escaping the TMDB call becomes Result.failure instead of reaching the
        // caller.
        try {
            tmdbRepository.getMoviesWithVidSrcPriority(page = page)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun validateVidSrcAvailability(tmdbId: Int): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            tmdbRepository.validateVidSrcLink(tmdbId)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * No try/catch here, so an exception thrown by the TMDB search reaches the caller instead of
     * becoming a Result.
     */
    suspend fun searchMovies(query: String): Result<List<MovieItem>> = withContext(Dispatchers.IO) {
        tmdbRepository.searchMovies(query)
    }

    suspend fun getMovieLinks(tmdbId: Int, title: String): Result<List<MovieLink>> = withContext(Dispatchers.IO) {
        try {
            // Cached links first
            val supabaseResult = supabaseRepository.getMovieLinks(tmdbId)
            // A failed cache read counts as an empty list, so it falls through to scraping instead
            // of failing.
            val existingLinks = supabaseResult.getOrNull().orEmpty()
            if (existingLinks.isNotEmpty()) {
                // Keep only http(s) links that are not magnet links
                val safeLinks = existingLinks.filter { link -> (link.url.startsWith("http://") || link.url.startsWith("https://")) && !link.url.contains("magnet:", ignoreCase = true) }
                // If every cached link is filtered out, for example when the only entry is a
                // magnet URI, the scraper runs instead.
                if (safeLinks.isNotEmpty()) return@withContext Result.success(safeLinks)
            }

            // Otherwise scrape and cache the results
            val scrapeResult = scraperRepository.scrapeLinks(tmdbId, title)
            val scrapedLinks = scrapeResult.getOrNull().orEmpty()
            if (scrapedLinks.isNotEmpty()) {
                // The save's result is not checked, so a failed write still returns the scraped
                // links.
                supabaseRepository.saveMovieLinks(tmdbId, scrapedLinks)
                return@withContext Result.success(scrapedLinks)
            }

            // Reached when the cache gave no usable links and scraping failed or returned an empty
            // list.
            Result.failure(Exception("No movie links found for tmdbId=$tmdbId"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
