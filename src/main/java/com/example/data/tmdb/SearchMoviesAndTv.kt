/*
 * Searches movies and TV shows at the same time for one query and merges both into a single list
 * of movie items ordered by rating.
 */
package com.example.data.tmdb

import com.example.model.movie.MovieItem
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun TmdbRepository.searchMovies(query: String): Result<List<MovieItem>> = coroutineScope {
    // Both requests start before either is awaited, so they run in parallel inside the scope.
    val movieDeferred = async { searchMovieResponse(query) }
    val tvDeferred = async { searchTvResponse(query) }
    
    val movieRes = movieDeferred.await()
    val tvRes = tvDeferred.await()
    
    // A null response, failed status or missing body gives an empty list, so one failed search
    // still returns the other's results.
    val movies = movieRes?.takeIf { it.isSuccessful }?.body()?.results?.map { mapToMovieItem(it) } ?: emptyList()
    val tv = tvRes?.takeIf { it.isSuccessful }?.body()?.results?.map { mapTvToMovieItem(it) } ?: emptyList()
    
    // The kind prefix keeps a movie and a series with the same id 42 apart ("mv_42" and "tv_42").
    val combined = (movies + tv).distinctBy { (if (it.isSeries) "tv" else "mv") + "_" + it.tmdbId }.sortedByDescending { it.rating }
    Result.success(TmdbRepository.filterCleanOfficialMovies(combined))
}
