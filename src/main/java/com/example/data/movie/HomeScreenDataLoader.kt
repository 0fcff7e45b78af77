/*
 * Builds the home screen from five section fetches that all run in the caller's scope. Every fetch
 * is awaited, failures become empty lists, and the result is either one failure or a
 * HomeScreenData with a hero list taken from the first source that has content.
 */
package com.example.data.movie

import com.example.data.tmdb.TmdbRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Loads all home sections concurrently; fails only when every movie section came back empty.
internal suspend fun CoroutineScope.loadHomeScreenData(
    repository: MovieAggregatorRepository
): Result<HomeScreenData> {
    // Each async starts at once in the receiver scope, so all five requests run at the same time
    // before the first await.
    val latestAsync = async { LatestMoviesDeferred(repository)() }
    val trendingAsync = async { TrendingMoviesDeferred(repository)() }
    val popularAsync = async { PopularMoviesDeferred(repository)() }
    val trendingSeriesAsync = async { TrendingSeriesDeferred(repository)() }
    val popularSeriesAsync = async { PopularSeriesDeferred(repository)() }
    val latestResult = latestAsync.await()
    val trendingResult = trendingAsync.await()
    val popularResult = popularAsync.await()
    val trendingSeriesResult = trendingSeriesAsync.await()
    val popularSeriesResult = popularSeriesAsync.await()

    // From here on, a failed Result and an empty list are handled the same way.
    val latest = latestResult.getOrNull().orEmpty()
    val trending = trendingResult.getOrNull().orEmpty()
    val popular = popularResult.getOrNull().orEmpty()
    val trendingSeries = trendingSeriesResult.getOrNull().orEmpty()
    val popularSeries = popularSeriesResult.getOrNull().orEmpty()
    if (latest.isEmpty() && trending.isEmpty() && popular.isEmpty() && trendingSeries.isEmpty()) {
        // Takes the first exception in the order latest, trending, popular. Series errors are
        // never read, so if only they failed, the fixed fallback message is used.
        val failure = latestResult.exceptionOrNull() ?: trendingResult.exceptionOrNull() ?: popularResult.exceptionOrNull()
        val message = failure?.let { TmdbRepository.toFriendlyException(it).message }
            ?: "Imeshindikana kupakia filamu. Tafadhali angalia mtandao wako kisha jaribu tena."
        return Result.failure(Exception(message))
    }

    // If latest has 10 items and trendingSeries has 1, the heroes are 4 + 1 = 5. If latest is
    // empty, the first 5 of popular are used instead.
    val featured = when {
        latest.isNotEmpty() -> latest.take(4) + trendingSeries.take(2)
        popular.isNotEmpty() -> popular.take(5)
        else -> trendingSeries.take(5)
    }
    return Result.success(
        HomeScreenData(
            heroMovies = featured,
            trendingMovies = trending,
            latestMovies = latest,
            trendingSeries = trendingSeries,
            popularSeries = popularSeries
        )
    )
}
