/*
 * Declares the TMDB v3 reads as Retrofit suspend calls: trending, popular, now-playing, discover
 * and search lists for movies and TV, plus a series' details and one season with its episodes.
 * Paths carry no leading slash, so they resolve under the Retrofit base URL. Each call returns the
 * raw Response, so callers check isSuccessful for HTTP errors, and each defaults apiKey to the
 * build's TMDB key.
 */
package com.example.data.tmdb

import com.example.BuildConfig
import com.example.model.movie.TmdbMovieResponse
import com.example.model.movie.TmdbSeasonDetailsDto
import com.example.model.movie.TmdbTvDetailsDto
import com.example.model.movie.TmdbTvResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The TMDB v3 endpoints the app reads; every call carries the API key setting.
 */
interface TmdbApiService {
    @GET("trending/tv/day")
    suspend fun getTrendingTvSeries(
        @Query("page") page: Int = 1,
        @Query("api_key") apiKey: String = BuildConfig.TMDB_API_KEY,
    ): Response<TmdbTvResponse>

    @GET("tv/popular")
    suspend fun getPopularTvSeries(
        @Query("page") page: Int = 1,
        @Query("api_key") apiKey: String = BuildConfig.TMDB_API_KEY,
    ): Response<TmdbTvResponse>

    @GET("tv/{tv_id}")
    suspend fun getTvSeriesDetails(
        @Path("tv_id") tvId: Int,
        @Query("api_key") apiKey: String = BuildConfig.TMDB_API_KEY,
    ): Response<TmdbTvDetailsDto>

    /**
     * Both ids go into the path, e.g. tvId 1399 and season 1 request tv/1399/season/1.
     */
    @GET("tv/{tv_id}/season/{season_number}")
    suspend fun getTvSeasonDetails(
        @Path("tv_id") tvId: Int,
        @Path("season_number") season: Int,
        @Query("api_key") apiKey: String = BuildConfig.TMDB_API_KEY,
    ): Response<TmdbSeasonDetailsDto>

    @GET("movie/now_playing")
    suspend fun getNowPlayingMovies(
        @Query("page") page: Int = 1,
        @Query("api_key") apiKey: String = BuildConfig.TMDB_API_KEY,
    ): Response<TmdbMovieResponse>

    /**
     * There is no page parameter, so only the first page of the day's trending movies is read.
     */
    @GET("trending/movie/day")
    suspend fun getTrendingMoviesDay(
        @Query("api_key") apiKey: String = BuildConfig.TMDB_API_KEY,
    ): Response<TmdbMovieResponse>

    @GET("movie/popular")
    suspend fun getPopularMovies(
        @Query("page") page: Int = 1,
        @Query("api_key") apiKey: String = BuildConfig.TMDB_API_KEY,
    ): Response<TmdbMovieResponse>

    /**
     * Retrofit leaves out any query whose value is null, so only the filters passed are sent. For
     * example, page 2 with withGenres "28" sends page=2&with_genres=28 plus the key. Dates go as
     * strings exactly as the caller formats them.
     */
    @GET("discover/movie")
    suspend fun discoverMovies(
        @Query("page") page: Int = 1,
        @Query("with_genres") withGenres: String? = null,
        @Query("sort_by") sortBy: String? = null,
        @Query("vote_average.gte") voteAverageGte: Double? = null,
        @Query("with_original_language") withOriginalLanguage: String? = null,
        @Query("with_origin_country") originCountry: String? = null,
        @Query("primary_release_date.gte") primaryReleaseDateGte: String? = null,
        @Query("primary_release_date.lte") primaryReleaseDateLte: String? = null,
        @Query("release_date.lte") releaseDateLte: String? = null,
        @Query("language") language: String? = null,
        @Query("vote_count.gte") minVoteCount: Int? = null,
        @Query("api_key") apiKey: String = BuildConfig.TMDB_API_KEY,
    ): Response<TmdbMovieResponse>

    /**
     * The same rule as discoverMovies applies: null filters are dropped and page defaults to 1.
     */
    @GET("discover/tv")
    suspend fun discoverTvSeries(
        @Query("page") page: Int = 1,
        @Query("with_original_language") withOriginalLanguage: String? = null,
        @Query("with_origin_country") originCountry: String? = null,
        @Query("sort_by") sortBy: String? = null,
        @Query("vote_count.gte") voteCountGte: Int? = null,
        @Query("api_key") apiKey: String = BuildConfig.TMDB_API_KEY,
    ): Response<TmdbTvResponse>

    /**
     * query has no default, so every search must pass it, and page starts at 1.
     */
    @GET("search/movie")
    suspend fun searchMovies(
        @Query("query") query: String,
        @Query("page") page: Int = 1,
        @Query("api_key") apiKey: String = BuildConfig.TMDB_API_KEY,
    ): Response<TmdbMovieResponse>

    @GET("search/tv")
    suspend fun searchTvShows(
        @Query("query") query: String,
        @Query("page") page: Int = 1,
        @Query("api_key") apiKey: String = BuildConfig.TMDB_API_KEY,
    ): Response<TmdbTvResponse>
}
