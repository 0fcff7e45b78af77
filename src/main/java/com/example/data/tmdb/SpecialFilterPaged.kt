/*
 * Fetches one page of TMDB discover results for a special filter key. Four named keys map to fixed
 * queries: Nigerian-origin movies, Hindi movies, and Korean or Turkish TV. Any other key is read
 * as a numeric genre id. Each branch's results are mapped to MovieItem, passed through
 * filterCleanOfficialMovies and wrapped in a successful Result.
 */
package com.example.data.tmdb

import com.example.model.movie.MovieItem

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Returns null when the key is not in SPECIAL_FILTER_KEYS or is neither a named key nor an
 * integer. Returns a failure when the body or its results are missing or a call throws.
 */
internal suspend fun TmdbRepository.specialFilterPageResult(
    key: String,
    page: Int,
): Result<List<MovieItem>>? {
    if (key !in TmdbRepository.SPECIAL_FILTER_KEYS) return null
    return try {
        // Today's date caps release dates so the movie queries leave out unreleased titles; the TV
        // queries do not use it.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        when (key) {
            "Nollywood" -> {
                // The elvis return leaves the whole function with a fixed user-facing failure
                // message, skipping the filter step below.
                tmdbApiService.discoverMovies(
                    page = page,
                    releaseDateLte = today,
                    originCountry = "NG",
                )
                    .body()?.results?.map(::mapToMovieItem)
                    ?: return Result.failure(
                        Exception("Imeshindikana kuwasiliana na seva ya filamu kwa sasa. Tafadhali jaribu tena."),
                    )
            }
            "Bollywood" -> {
                tmdbApiService.discoverMovies(
                    page = page,
                    releaseDateLte = today,
                    language = "hi",
                    minVoteCount = 20,
                )
                    .body()?.results?.map(::mapToMovieItem)
                    ?: return Result.failure(
                        Exception("Imeshindikana kuwasiliana na seva ya filamu kwa sasa. Tafadhali jaribu tena."),
                    )
            }
            "K-Drama" -> {
                // TV results go through mapTvToMovieItem so every branch yields the same list
                // type. The Turkish branch relaxes the vote floor to 5 instead of 20.
                tmdbApiService.discoverTvSeries(
                    page = page,
                    withOriginalLanguage = "ko",
                    voteCountGte = 20,
                )
                    .body()?.results?.map(::mapTvToMovieItem)
                    ?: return Result.failure(
                        Exception("Imeshindikana kuwasiliana na seva ya filamu kwa sasa. Tafadhali jaribu tena."),
                    )
            }
            "Turkish" -> {
                tmdbApiService.discoverTvSeries(
                    page = page,
                    withOriginalLanguage = "tr",
                    voteCountGte = 5,
                )
                    .body()?.results?.map(::mapTvToMovieItem)
                    ?: return Result.failure(
                        Exception("Imeshindikana kuwasiliana na seva ya filamu kwa sasa. Tafadhali jaribu tena."),
                    )
            }
            else -> {
                // For example, key "28" becomes withGenres "28" with at least 30 votes. A
                // non-numeric key returns null even though it passed the key check.
                val genre = key.toIntOrNull() ?: return null
                tmdbApiService.discoverMovies(
                    page = page,
                    releaseDateLte = today,
                    withGenres = genre.toString(),
                    minVoteCount = 30,
                )
                    .body()?.results?.map(::mapToMovieItem)
                    ?: return Result.failure(
                        Exception("Imeshindikana kuwasiliana na seva ya filamu kwa sasa. Tafadhali jaribu tena."),
                    )
            }
        }.let { Result.success(TmdbRepository.filterCleanOfficialMovies(it)) }
    } catch (e: Exception) {
        // Any exception from the call or the mapping is turned into a failure by
        // toFriendlyException.
        Result.failure(TmdbRepository.toFriendlyException(e))
    }
}
