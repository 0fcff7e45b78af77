/*
 * Fetches movie and TV listings from TMDB through a Retrofit service and turns the results into
 * MovieItem, SeriesSeasonItem and SeriesEpisodeItem values for the UI. Each public fetch calls one
 * or two endpoints, maps the DTOs with mapToMovieItem or mapTvToMovieItem, often drops items with
 * filterCleanOfficialMovies, and wraps the outcome in a Result. Errors are not thrown to callers:
 * HTTP failures become FRIENDLY_SERVER_ERROR, and caught exceptions usually go through
 * toFriendlyException. getCategoryMoviesPaged asks getSpecialFilterPaged first and uses its own
 * endpoints only when that returns null. All requests share one OkHttp client, so they share its
 * DNS resolver, logging and timeouts.
 */
package com.example.data.tmdb

import com.example.BuildConfig
import com.example.data.network.SmartDns
import com.example.model.movie.MovieGenres
import com.example.model.movie.MovieItem
import com.example.model.movie.SeriesEpisodeItem
import com.example.model.movie.SeriesSeasonItem
import com.example.model.movie.TmdbMovieDto
import com.example.model.movie.TmdbTvDto
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Holds no mutable state; the client, Retrofit instance and service are built once per repository
 * instance, when it is constructed.
 */
class TmdbRepository {

    /**
     * BASIC logs only the request line and the response code and size, not headers or bodies.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * Name lookups go through SmartDns instead of the system resolver. Each of the three timeouts
     * is 15 seconds, and a timeout surfaces as a SocketTimeoutException, which toFriendlyException
     * maps to FRIENDLY_TIMEOUT_ERROR.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .dns(SmartDns)
        .addInterceptor(loggingInterceptor)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Retrofit requires the base URL to end in a slash. The Moshi converter parses the JSON bodies
     * into the DTO types the service declares.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.TMDB_BASE_URL)
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create())
        .build()

    /**
     * Internal, so other code in the module can call endpoints directly, bypassing the mapping and
     * error wrapping below.
     */
    internal val tmdbApiService: TmdbApiService = retrofit.create(TmdbApiService::class.java)

    companion object {
        /** Friendly Swahili error message returned to the UI when the network layer fails. */
        const val FRIENDLY_NETWORK_ERROR =
            "Imeshindikana kupakia filamu. Tafadhali angalia mtandao wako kisha jaribu tena."

        /** Friendly Swahili error message shown when the server rejects or fails. */
        const val FRIENDLY_SERVER_ERROR =
            "Imeshindikana kuwasiliana na seva ya filamu kwa sasa. Tafadhali jaribu tena."

        /** Friendly Swahili message shown specifically when requests time out. */
        const val FRIENDLY_TIMEOUT_ERROR =
            "Mtandao uko taratibu sana. Tafadhali angalia intaneti yako kisha jaribu tena."

        // These are the keys that getSpecialFilterPaged handles; any other title makes it return
        // null.
        val SPECIAL_FILTER_KEYS: Set<String> =
            setOf("K-Drama", "Bollywood", "Turkish", "Nollywood", "2026", "2025", "2024")

        /**
         * Converts a raw exception into a friendly Exception whose message is a clean Swahili
         * string safe to show directly in the UI. Keeps the original cause chained for logs.
         */
        fun toFriendlyException(e: Throwable): Exception {
            // A null message becomes no text, so only the exception type can match below.
            val rawMsg = e.message?.lowercase() ?: ""
            // Each of the three flags is computed on its own, and one exception can set more than
            // one of them.
            val isDnsProblem = e is UnknownHostException ||
                    rawMsg.contains("unable to resolve host") ||
                    rawMsg.contains("no address associated with hostname")
            val isTimeout = e is SocketTimeoutException ||
                    rawMsg.contains("timeout") ||
                    rawMsg.contains("timed out")
            // UnknownHostException and SocketTimeoutException are both IOExceptions, so they set
            // this flag as well; the order of the when below settles which message they get.
            val isConnectProblem = e is ConnectException ||
                    e is IOException ||
                    rawMsg.contains("failed to connect")
            // Checks run in order, and the first match wins. A SocketTimeoutException with the
            // message "connect timed out" is not a DNS problem, so it stops at isTimeout even
            // though isConnectProblem is also true. Any exception that is not an IOException and
            // whose message matches none of the phrases falls through to the server message.
            return when {
                isDnsProblem -> Exception(FRIENDLY_NETWORK_ERROR, e)
                isTimeout -> Exception(FRIENDLY_TIMEOUT_ERROR, e)
                isConnectProblem -> Exception(FRIENDLY_NETWORK_ERROR, e)
                else -> Exception(FRIENDLY_SERVER_ERROR, e)
            }
        }

        /**
         * Detects camera-recorded / leaked pirated copies that come from TMDB metadata.
         * Only blocks the most obvious cases (CAM, HDCAM, TS, etc.).
         */
        fun isCleanOfficialMovie(movie: MovieItem): Boolean {
            // Items with a blank title or poster URL are rejected, which drops any item whose DTO
            // had no poster path, because the mappers leave posterUrl empty in that case.
            if (movie.title.isBlank() || movie.posterUrl.isBlank()) return false
            // Title and overview are searched together, so a pirate tag in either one rejects the
            // item.
            val searchTarget = "${movie.title} ${movie.overview}".lowercase()
            // The \b word boundaries keep longer words from matching. "cam" alone matches, but
            // "camera" does not, and in "hd-cam" the hyphen counts as a boundary, so \bcam\b
            // matches it as well.
            val pirateRegex = listOf(
                "\\bcam\\b", "\\bcamrip\\b", "\\bhdcam\\b",
                "\\bhd-cam\\b", "\\bhdts\\b", "\\bhd-ts\\b",
                "\\btelesync\\b", "\\btele-sync\\b", "\\bscreener\\b",
                "\\bdvdscr\\b", "\\bcam-rip\\b"
            )
            // A Regex is built for each pattern on each call, so checking a list of n items builds
            // 11 × n regexes.
            return pirateRegex.none { searchTarget.contains(Regex(it, RegexOption.IGNORE_CASE)) }
        }

        /**
         * Removes pirated/camera-recorded movies from a list before showing to user.
         */
        fun filterCleanOfficialMovies(movies: List<MovieItem>): List<MovieItem> {
            // Keeps the input order and only removes items, so an empty list stays empty.
            return movies.filter { movie ->
                isCleanOfficialMovie(movie)
            }
        }
    }

    /**
     * Maps a movie DTO with isSeries = false; the result's tmdbId lives in the movie id space.
     */
    internal fun mapToMovieItem(dto: TmdbMovieDto): MovieItem {
        // The size segment goes directly between the base and the path, so the path "/abc.jpg"
        // gives base + "w500/abc.jpg". This depends on TMDB_IMAGE_BASE_URL ending in a slash and
        // on the path starting with one.
        val posterUrl = if (!dto.posterPath.isNullOrEmpty()) {
            "${BuildConfig.TMDB_IMAGE_BASE_URL}w500${dto.posterPath}"
        } else ""

        // Falls back to the poster URL, so the backdrop is empty only when the poster is empty
        // too.
        val backdropUrl = if (!dto.backdropPath.isNullOrEmpty()) {
            "${BuildConfig.TMDB_IMAGE_BASE_URL}w1280${dto.backdropPath}"
        } else posterUrl

        // Takes the first four characters of the date, which is the year for a year-first date
        // string. A string shorter than four characters gives an empty year.
        val year = if (dto.releaseDate.isNotEmpty() && dto.releaseDate.length >= 4) {
            dto.releaseDate.substring(0, 4)
        } else ""

        // Genre names are looked up from the ids with MovieGenres, so ids it does not know cannot
        // be named here.
        return MovieItem(
            tmdbId = dto.id,
            title = dto.title,
            overview = dto.overview,
            posterUrl = posterUrl,
            backdropUrl = backdropUrl,
            releaseDate = dto.releaseDate,
            releaseYear = year,
            rating = dto.voteAverage,
            popularity = dto.popularity,
            genreIds = dto.genreIds,
            genreNames = MovieGenres.getGenreNames(dto.genreIds),
            isSeries = false
        )
    }

    /**
     * Same URL and year rules as mapToMovieItem, but reads firstAirDate and name and sets isSeries
     * = true.
     */
    internal fun mapTvToMovieItem(dto: TmdbTvDto): MovieItem {
        val posterUrl = if (!dto.posterPath.isNullOrEmpty()) {
            "${BuildConfig.TMDB_IMAGE_BASE_URL}w500${dto.posterPath}"
        } else ""

        val backdropUrl = if (!dto.backdropPath.isNullOrEmpty()) {
            "${BuildConfig.TMDB_IMAGE_BASE_URL}w1280${dto.backdropPath}"
        } else posterUrl

        // firstAirDate must be non-null here, because it is read without a null check.
        val year = if (dto.firstAirDate.isNotEmpty() && dto.firstAirDate.length >= 4) {
            dto.firstAirDate.substring(0, 4)
        } else ""

        return MovieItem(
            tmdbId = dto.id,
            title = dto.name.ifBlank { dto.originalName },
            overview = dto.overview,
            posterUrl = posterUrl,
            backdropUrl = backdropUrl,
            releaseDate = dto.firstAirDate,
            releaseYear = year,
            rating = dto.voteAverage,
            popularity = dto.popularity,
            genreIds = dto.genreIds,
            genreNames = MovieGenres.getGenreNames(dto.genreIds),
            isSeries = true
        )
    }

    /**
     * Runs on the caller's dispatcher, with no withContext switch, unlike the season and episode
     * methods.
     */
    suspend fun getTrendingSeries(page: Int = 1): Result<List<MovieItem>> {
        return try {
            val response = tmdbApiService.getTrendingTvSeries(page = page)
            // A successful status with no body is treated the same as an HTTP error.
            if (response.isSuccessful && response.body() != null) {
                // The !! is safe because the body was just checked for null. Mapped items are then
                // filtered, so a page can return fewer items than TMDB sent.
                val dtoList = response.body()!!.results.map { mapTvToMovieItem(it) }
                Result.success(filterCleanOfficialMovies(dtoList))
            } else {
                Result.failure(Exception(FRIENDLY_SERVER_ERROR))
            }
        } catch (e: Exception) {
            Result.failure(toFriendlyException(e))
        }
    }

    /**
     * Same flow as getTrendingSeries but against the popular TV endpoint.
     */
    suspend fun getPopularSeries(page: Int = 1): Result<List<MovieItem>> {
        return try {
            val response = tmdbApiService.getPopularTvSeries(page = page)
            if (response.isSuccessful && response.body() != null) {
                val dtoList = response.body()!!.results.map { mapTvToMovieItem(it) }
                Result.success(filterCleanOfficialMovies(dtoList))
            } else {
                Result.failure(Exception(FRIENDLY_SERVER_ERROR))
            }
        } catch (e: Exception) {
            Result.failure(toFriendlyException(e))
        }
    }

    /**
     * Reads the season list from the series details call; no per-season request is made.
     */
    suspend fun getTvSeasons(tvId: Int): Result<List<SeriesSeasonItem>> = withContext(Dispatchers.IO) {
        return@withContext try {
            val response = tmdbApiService.getTvSeriesDetails(tvId)
            if (response.isSuccessful && response.body() != null) {
                val details = response.body()!!
                // Drops seasons numbered below 1 and seasons with no episodes, then sorts by
                // number, because the UI list should not depend on the order TMDB returns.
                val seasons = details.seasons
                    .filter { it.seasonNumber >= 1 && it.episodeCount > 0 }
                    .sortedBy { it.seasonNumber }

                if (seasons.isNotEmpty()) {
                    // Season posters use the w500 size, and a blank path gives an empty URL. A
                    // blank name becomes a default name built from the season number.
                    val list = seasons.map { dto ->
                        val posterUrl = if (!dto.posterPath.isNullOrBlank()) {
                            "${BuildConfig.TMDB_IMAGE_BASE_URL}w500${dto.posterPath}"
                        } else ""
                        SeriesSeasonItem(
                            seasonNumber = dto.seasonNumber,
                            name = dto.name.ifBlank { "Msimu ${dto.seasonNumber}" },
                            episodeCount = dto.episodeCount,
                            posterUrl = posterUrl
                        )
                    }
                    Result.success(list)
                } else {
                    // Used when no season survives the filter. numberOfSeasons 3 gives seasons 1,
                    // 2 and 3, while 0 or a negative value is raised to 1, so at least one season
                    // is always returned. Each fallback season claims 10 episodes.
                    val fallback = (1..details.numberOfSeasons.coerceAtLeast(1)).map {
                        SeriesSeasonItem(seasonNumber = it, name = "Msimu $it", episodeCount = 10)
                    }
                    Result.success(fallback)
                }
            } else {
                Result.failure(Exception(FRIENDLY_SERVER_ERROR))
            }
        } catch (e: Exception) {
            Result.failure(toFriendlyException(e))
        }
    }

    /**
     * Episode list for one season, sorted by episode number, with default names and URLs filled
     * in.
     */
    suspend fun getTvSeasonEpisodes(tvId: Int, seasonNumber: Int): Result<List<SeriesEpisodeItem>> =
        withContext(Dispatchers.IO) {
            return@withContext try {
                val response = tmdbApiService.getTvSeasonDetails(tvId, seasonNumber)
                if (response.isSuccessful && response.body() != null) {
                    // Episodes numbered below 1 are dropped, and the rest are sorted by number.
                    val episodes = response.body()!!.episodes
                        .filter { it.episodeNumber >= 1 }
                        .sortedBy { it.episodeNumber }
                        .map { dto ->
                            val stillUrl = if (!dto.stillPath.isNullOrBlank()) {
                                "${BuildConfig.TMDB_IMAGE_BASE_URL}w500${dto.stillPath}"
                            } else ""
                            // A seasonNumber of 0 or less in the DTO is replaced by the requested
                            // seasonNumber. A blank name gets a default built from the episode
                            // number, and a null airDate becomes empty.
                            SeriesEpisodeItem(
                                id = dto.id,
                                seasonNumber = if (dto.seasonNumber > 0) dto.seasonNumber else seasonNumber,
                                episodeNumber = dto.episodeNumber,
                                name = dto.name.ifBlank { "Kipande ${dto.episodeNumber}" },
                                overview = dto.overview,
                                stillUrl = stillUrl,
                                runtimeMinutes = dto.runtime,
                                rating = dto.voteAverage,
                                airDate = dto.airDate ?: ""
                            )
                        }
                    Result.success(episodes)
                } else {
                    Result.failure(Exception(FRIENDLY_SERVER_ERROR))
                }
            } catch (e: Exception) {
                Result.failure(toFriendlyException(e))
            }
        }

    /**
     * Now-playing movies, cleaned. On failure it logs the error body to stderr before returning
     * the friendly error.
     */
    suspend fun getLatestMovies(page: Int = 1): Result<List<MovieItem>> {
        return try {
            val response = tmdbApiService.getNowPlayingMovies(page = page)
            if (response.isSuccessful && response.body() != null) {
                val dtoList = response.body()!!.results.map { mapToMovieItem(it) }
                val cleaned = filterCleanOfficialMovies(dtoList)
                Result.success(cleaned)
            } else {
                // errorBody().string() reads the body stream, so it can only be read once per
                // response.
                val err = response.errorBody()?.string() ?: "Unknown error"
                System.err.println("TMDb getLatestMovies FAIL: $err")
                Result.failure(Exception(FRIENDLY_SERVER_ERROR))
            }
        } catch (e: Exception) {
            System.err.println("TMDb getLatestMovies EXCEPTION: ${e.message}")
            Result.failure(toFriendlyException(e))
        }
    }

    /**
     * Trending movies for the day. This endpoint takes no page, so the method always returns the
     * single page TMDB sends.
     */
    suspend fun getTrendingMovies(): Result<List<MovieItem>> {
        return try {
            val response = tmdbApiService.getTrendingMoviesDay()
            if (response.isSuccessful && response.body() != null) {
                val dtoList = response.body()!!.results.map { mapToMovieItem(it) }
                val cleaned = filterCleanOfficialMovies(dtoList)
                Result.success(cleaned)
            } else {
                val err = response.errorBody()?.string() ?: "Unknown error"
                System.err.println("TMDb getTrending FAIL: $err")
                Result.failure(Exception(FRIENDLY_SERVER_ERROR))
            }
        } catch (e: Exception) {
            System.err.println("TMDb getTrending EXCEPTION: ${e.message}")
            Result.failure(toFriendlyException(e))
        }
    }

    /**
     * Same flow as getLatestMovies but against the popular movies endpoint.
     */
    suspend fun getPopularMovies(page: Int = 1): Result<List<MovieItem>> {
        return try {
            val response = tmdbApiService.getPopularMovies(page = page)
            if (response.isSuccessful && response.body() != null) {
                val dtoList = response.body()!!.results.map { mapToMovieItem(it) }
                val cleaned = filterCleanOfficialMovies(dtoList)
                Result.success(cleaned)
            } else {
                val err = response.errorBody()?.string() ?: "Unknown error"
                System.err.println("TMDb getPopular FAIL: $err")
                Result.failure(Exception(FRIENDLY_SERVER_ERROR))
            }
        } catch (e: Exception) {
            System.err.println("TMDb getPopular EXCEPTION: ${e.message}")
            Result.failure(toFriendlyException(e))
        }
    }

    /**
     * The genre id is sent as a string through discover; results are cleaned, and nothing is
     * logged on failure.
     */
    suspend fun getMoviesByGenre(genreId: Int, page: Int = 1): Result<List<MovieItem>> {
        return try {
            val response = tmdbApiService.discoverMovies(page = page, withGenres = genreId.toString())
            if (response.isSuccessful && response.body() != null) {
                val dtoList = response.body()!!.results.map { mapToMovieItem(it) }
                val cleaned = filterCleanOfficialMovies(dtoList)
                Result.success(cleaned)
            } else {
                Result.failure(Exception(FRIENDLY_SERVER_ERROR))
            }
        } catch (e: Exception) {
            Result.failure(toFriendlyException(e))
        }
    }

    // Special filters (K-Drama, Bollywood, Turkish, Nollywood and the year keys), fetched
    // page by page. Returns null when the key is not a special filter or nothing was found,
    // so callers can fall back to their own endpoints.
    suspend fun getSpecialFilterPaged(key: String, page: Int = 1): Result<List<MovieItem>>? =
        withContext(Dispatchers.IO) {
            // Every handled branch catches its own exceptions and falls through to the final null.
            // So null also means the request failed or the body was missing, for example after a
            // non-2xx status, where body() is null. Results from these branches are not passed
            // through filterCleanOfficialMovies.
            when (key) {
                "K-Drama" -> {
                    // Discover Korean (ko) TV.
                    try {
                        // Korean-language TV comes back as series items, with isSeries set to
                        // true.
                        val dto = tmdbApiService.discoverTvSeries(withOriginalLanguage = "ko", page = page).body()
                        val rawResults = dto?.results?.takeIf { it.isNotEmpty() } ?: emptyList()
                        if (rawResults.isNotEmpty()) {
                            return@withContext Result.success(rawResults.map { mapTvToMovieItem(it) })
                        }
                    } catch (_: Exception) {}
                }

                "Bollywood" -> {
                    // Discover Hindi (hi) movies.
                    try {
                        val dto = tmdbApiService.discoverMovies(withOriginalLanguage = "hi", page = page).body()
                        val rawResults = dto?.results?.takeIf { it.isNotEmpty() } ?: emptyList()
                        if (rawResults.isNotEmpty()) {
                            return@withContext Result.success(rawResults.map { mapToMovieItem(it) })
                        }
                    } catch (_: Exception) {}
                }

                "Turkish" -> {
                    // Discover TV series (TR country).
                    try {
                        // Turkish TV entries with a blank localized name are dropped, even though
                        // mapTvToMovieItem could fall back to originalName.
                        val dto = tmdbApiService.discoverTvSeries(originCountry = "TR", page = page).body()
                        val rawResults = dto?.results?.takeIf { it.isNotEmpty() } ?: emptyList()
                        if (rawResults.isNotEmpty()) {
                            return@withContext Result.success(rawResults.mapNotNull { dto ->
                                if (dto.name.isBlank()) null else mapTvToMovieItem(dto)
                            })
                        }
                    } catch (_: Exception) {}
                }

                "Nollywood" -> {
                    // Discover Nigerian origin (NG) movies.
                    try {
                        // Filters movies by origin country, not by language.
                        val dto = tmdbApiService.discoverMovies(originCountry = "NG", page = page).body()
                        val rawResults = dto?.results?.takeIf { it.isNotEmpty() } ?: emptyList()
                        if (rawResults.isNotEmpty()) {
                            return@withContext Result.success(rawResults.map { mapToMovieItem(it) })
                        }
                    } catch (_: Exception) {}
                }

                "2026", "2025", "2024" -> {
                    // Discover with the date range of the target year, never later than 2026.
                    val currentYear = 2026
                    // A year key such as "2025" parses to 2025; a key that cannot be parsed would
                    // fall back to the cap.
                    val targetYear = key.toIntOrNull() ?: currentYear
                    val safeYear = if (targetYear > currentYear) currentYear else targetYear
                    try {
                        // Queries primary release dates from January 1 to December 31 of that
                        // year, both ends included.
                        val dto = tmdbApiService.discoverMovies(
                            primaryReleaseDateGte = "$safeYear-01-01",
                            primaryReleaseDateLte = "$safeYear-12-31",
                            page = page
                        ).body()
                        val rawResults = dto?.results?.takeIf { it.isNotEmpty() } ?: emptyList()
                        if (rawResults.isNotEmpty()) {
                            return@withContext Result.success(rawResults.map { mapToMovieItem(it) })
                        }
                    } catch (_: Exception) {}
                }

                else -> {
                    // Returns null at once for keys that are not special filters, without making a
                    // request.
                    return@withContext null
                }
            }
            // Reached when a special branch found nothing or failed.
            null
        }

    // Category rows: a special filter wins when it has results; otherwise the title picks
    // a TV endpoint ("Series") or a movie endpoint (trending, latest, genre or popular).
    suspend fun getCategoryMoviesPaged(
        categoryTitle: String,
        genreId: Int? = null,
        page: Int = 1
    ): Result<List<MovieItem>> = withContext(Dispatchers.IO) {
        // A special result is returned as is. When it returns null, the title is routed below. For
        // example, "K-Drama" with no results does not contain "Series", so it falls to the movie
        // popularity discover.
        getSpecialFilterPaged(categoryTitle, page)?.let { return@withContext it }
        try {
            // Any title that contains "Series", ignoring case, uses the TV endpoints, whatever
            // else the title says.
            val isTv = categoryTitle.contains("Series", ignoreCase = true)

            if (isTv) {
                // "Trending Series" goes to the trending TV endpoint; any other series title, such
                // as "Popular Series", goes to TV discover sorted by popularity.
                val response = if (categoryTitle.contains("Trending", ignoreCase = true)) {
                    tmdbApiService.getTrendingTvSeries(page = page)
                } else {
                    tmdbApiService.discoverTvSeries(
                        sortBy = "popularity.desc",
                        page = page
                    )
                }
                // Only the TV branch passes its results through filterCleanOfficialMovies.
                if (response.isSuccessful && response.body() != null) {
                    val dtoList = response.body()!!.results.map { mapTvToMovieItem(it) }
                    return@withContext Result.success(filterCleanOfficialMovies(dtoList))
                } else {
                    return@withContext Result.failure(Exception(FRIENDLY_SERVER_ERROR))
                }
            } else {
                // Cases are checked in order, so a title containing both "Trending" and "Latest"
                // takes the trending branch. The genre is used only when no keyword matched and
                // genreId is above 0. "Action" with genreId 28 filters by genre, while genreId
                // null or 0 gives plain popularity discover.
                val response = when {
                    categoryTitle.contains("Trending", ignoreCase = true) ->
                        tmdbApiService.discoverMovies(sortBy = "popularity.desc", page = page)
                    categoryTitle.contains("New Releases", ignoreCase = true) ||
                    categoryTitle.contains("Latest", ignoreCase = true) ->
                        tmdbApiService.getNowPlayingMovies(page = page)
                    genreId != null && genreId > 0 ->
                        tmdbApiService.discoverMovies(sortBy = "popularity.desc", page = page, withGenres = genreId.toString())
                    else ->
                        tmdbApiService.discoverMovies(sortBy = "popularity.desc", page = page)
                }
                if (response.isSuccessful && response.body() != null) {
                    val movies = response.body()!!.results.map { mapToMovieItem(it) }
                    // Movie results here are returned without the clean filter, so items with
                    // blank posters can appear.
                    Result.success(movies)
                } else {
                    Result.failure(Exception(FRIENDLY_SERVER_ERROR))
                }
            }
        } catch (e: Exception) {
            Result.failure(toFriendlyException(e))
        }
    }

    // Merges the popular and the highly rated (7+) movies of a genre, without duplicates.
    suspend fun getClassicAndNewMoviesByGenre(genreId: Int): Result<List<MovieItem>> {
        // The two requests run one after the other. An exception from either one skips the merge
        // and returns a friendly failure.
        try {
            val recentResponse = tmdbApiService.discoverMovies(
                page = 1,
                withGenres = genreId.toString(),
                sortBy = "popularity.desc"
            )
            // Highly rated movies of the genre: sorted by vote average with a minimum vote average
            // of 7.0.
            val classicResponse = tmdbApiService.discoverMovies(
                page = 1,
                withGenres = genreId.toString(),
                sortBy = "vote_average.desc",
                voteAverageGte = 7.0
            )

            val combinedList = mutableListOf<MovieItem>()
            if (recentResponse.isSuccessful && recentResponse.body() != null) {
                val list = recentResponse.body()!!.results.map { mapToMovieItem(it) }
                combinedList.addAll(list)
            } else {
                System.err.println("TMDb genre recent FAIL: ${recentResponse.errorBody()?.string()}")
            }

            if (classicResponse.isSuccessful && classicResponse.body() != null) {
                val list = classicResponse.body()!!.results.map { mapToMovieItem(it) }
                combinedList.addAll(list)
            } else {
                System.err.println("TMDb genre classic FAIL: ${classicResponse.errorBody()?.string()}")
            }

            // Fails only when nothing came back and at least one call failed. If both calls
            // succeed with empty results, the method returns an empty success, and one failed call
            // is tolerated when the other returned items.
            if (combinedList.isEmpty() && (!recentResponse.isSuccessful || !classicResponse.isSuccessful)) {
                return Result.failure(Exception(FRIENDLY_SERVER_ERROR))
            }

            // Keeps the first occurrence of each tmdbId, so popular results keep their place and a
            // classic duplicate is dropped. For example, ids [5, 8] followed by [8, 3] give [5, 8,
            // 3].
            val uniqueIds = mutableSetOf<Int>()
            val finalUniqueList = mutableListOf<MovieItem>()
            for (m in combinedList) {
                if (uniqueIds.add(m.tmdbId)) {
                    finalUniqueList.add(m)
                }
            }

            // Cleaning runs after deduplication, so the final list can be shorter than the number
            // of unique ids.
            return Result.success(filterCleanOfficialMovies(finalUniqueList))
        } catch (e: Exception) {
            System.err.println("TMDb genre EXCEPTION: ${e.message}")
            return Result.failure(toFriendlyException(e))
        }
    }

    /**
     * Returns the given movies in random order.
     */
    suspend fun getMoviesWithVidSrcPriority(movies: List<MovieItem>) = withContext(Dispatchers.IO) {
        // Returns a new shuffled list, so the order differs between calls.
        Result.success(movies.shuffled())
    }

    /**
     * Unlike getLatestMovies, an empty result page is a failure here, and the movies are shuffled
     * and not cleaned.
     */
    suspend fun getMoviesWithVidSrcPriority(page: Int = 1): Result<List<MovieItem>> = withContext(Dispatchers.IO) {
        try {
            val response = tmdbApiService.getNowPlayingMovies(page = page)
            if (!response.isSuccessful || response.body() == null) {
                val err = response.errorBody()?.string() ?: "Unknown error"
                System.err.println("TMDb now_playing FAIL: $err")
                return@withContext Result.failure(Exception(FRIENDLY_SERVER_ERROR))
            }
            val dtoList = response.body()!!.results
            if (dtoList.isEmpty()) {
                System.err.println("TMDb now_playing EMPTY results")
                return@withContext Result.failure(Exception(FRIENDLY_SERVER_ERROR))
            }
            val movies = dtoList.map { mapToMovieItem(it) }
            // Resolves to the list overload above, which only shuffles.
            getMoviesWithVidSrcPriority(movies)
        } catch (e: Exception) {
            System.err.println("TMDb now_playing EXCEPTION: ${e.message}")
            Result.failure(toFriendlyException(e))
        }
    }

    /**
     * Reuses the genre merge, so its deduplication and clean filter apply before the shuffle.
     */
    suspend fun getClassicAndNewMoviesByGenreWithVidSrcPriority(genreId: Int): Result<List<MovieItem>> = withContext(Dispatchers.IO) {
        try {
            // A failure from getClassicAndNewMoviesByGenre is returned as is, so its friendly
            // message is kept.
            val movies = getClassicAndNewMoviesByGenre(genreId).getOrElse { throwable ->
                return@withContext Result.failure(
                    throwable ?: Exception(FRIENDLY_NETWORK_ERROR)
                )
            }
            // An empty but successful merge is turned into a server error here.
            if (movies.isEmpty()) {
                return@withContext Result.failure(Exception(FRIENDLY_SERVER_ERROR))
            }
            getMoviesWithVidSrcPriority(movies)
        } catch (e: Exception) {
            System.err.println("TMDb genre priority EXCEPTION: ${e.message}")
            Result.failure(toFriendlyException(e))
        }
    }

    /**
     * Reports whether a TMDB id has a playable link; no request is made, every id counts as playable.
     */
    suspend fun validateVidSrcLink(tmdbId: Int): Result<Boolean> = withContext(Dispatchers.IO) {
        return@withContext try {
            Result.success(true)
        } catch (e: Exception) {
            Result.success(true)
        }
    }

    /**
     * Searches movies and TV in parallel, maps both sets of results, merges them and cleans the
     * merged list.
     */
    suspend fun searchMovies(query: String): Result<List<MovieItem>> = withContext(Dispatchers.IO) {
        return@withContext try {
            // coroutineScope waits for both tasks. If one throws, the other is cancelled and the
            // exception reaches the catch below.
            val movieAndTvResults = coroutineScope {
                // Only the first page of each search is requested. A non-2xx response has a null
                // body here, so it counts as no results instead of an error.
                val searchMoviesTask = async { tmdbApiService.searchMovies(query = query, page = 1).body()?.results ?: emptyList() }
                val searchTvTask = async { tmdbApiService.searchTvShows(query = query, page = 1).body()?.results ?: emptyList() }
                Pair(searchMoviesTask.await(), searchTvTask.await())
            }

            val movies = movieAndTvResults.first.map { mapToMovieItem(it) }
            // TV results with a blank localized name are dropped before mapping.
            val tvs = movieAndTvResults.second.mapNotNull { tvDto ->
                if (tvDto.name.isBlank()) {
                    null
                } else {
                    mapTvToMovieItem(tvDto)
                }
            }

            // Movies and TV shows have separate id spaces, so a movie and a show sharing a tmdbId
            // are both kept.
            val combined = (movies + tvs).distinctBy { it.isSeries to it.tmdbId }
            Result.success(filterCleanOfficialMovies(combined))
        } catch (e: Exception) {
            // The caught exception is returned as is, without toFriendlyException, so its message
            // is not one of the friendly strings.
            Result.failure(e)
        }
    }

}
