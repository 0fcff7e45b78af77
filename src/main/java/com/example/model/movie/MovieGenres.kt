/*
 * Turns numeric genre ids into English genre names, and those names into Swahili display labels.
 * It also picks a regional label from a language code and builds short genre text for
 * notifications. Data flows from ids through genresMap to names, then through swahiliGenreMap to
 * labels.
 */
package com.example.model.movie

/**
 * Movie and TV series genres mapping
 */
object MovieGenres {

    /**
     * Movie and TV ids share one lookup, so a TV id resolves the same way as a movie id.
     */
    private val genresMap = mapOf(
        // Movie genres
        28 to "Action",
        12 to "Adventure",
        16 to "Animation",
        35 to "Comedy",
        80 to "Crime",
        99 to "Documentary",
        18 to "Drama",
        10751 to "Family",
        14 to "Fantasy",
        36 to "History",
        27 to "Horror",
        10402 to "Music",
        9648 to "Mystery",
        10749 to "Romance",
        878 to "Sci-Fi",
        10770 to "TV Movie",
        53 to "Thriller",
        10752 to "War",
        37 to "Western",
        // TV genres
        10759 to "Action & Adventure",
        10762 to "Kids",
        10763 to "News",
        10764 to "Reality",
        10765 to "Sci-Fi & Fantasy",
        10766 to "Soap",
        10767 to "Talk",
        10768 to "War & Politics"
    )

    fun getGenresMap(): Map<Int, String> = genresMap

    fun getGenreNames(genreIds: List<Int>): List<String> {
        // Ids missing from the map are dropped, so [28, 1, 35] gives ["Action", "Comedy"].
        return genreIds.mapNotNull { genresMap[it] }
    }

    /**
     * Keys must match the English values in genresMap exactly; names with no entry here, such as
     * "TV Movie", "News" or "Talk", fall back to English in swahiliLabel.
     */
    private val swahiliGenreMap = mapOf(
        "Action" to "Mapigano (Action)",
        "Adventure" to "Vituko (Adventure)",
        "Animation" to "Katuni (Animation)",
        "Comedy" to "Vichekesho (Comedy)",
        "Crime" to "Uhalifu (Crime)",
        "Documentary" to "Makala (Documentary)",
        "Drama" to "Drama",
        "Family" to "Familia (Family)",
        "Fantasy" to "Kufikirika (Fantasy)",
        "History" to "Historia (History)",
        "Horror" to "Kutisha (Horror)",
        "Music" to "Muziki (Music)",
        "Mystery" to "Fumbo (Mystery)",
        "Romance" to "Mapenzi (Romance)",
        "Sci-Fi" to "Sayansi (Sci-Fi)",
        "Thriller" to "Kusisimua (Thriller)",
        "War" to "Vita (War)",
        "Western" to "Western",
        "Action & Adventure" to "Mapigano (Action)",
        "Kids" to "Watoto (Kids)",
        "Reality" to "Reality",
        "Sci-Fi & Fantasy" to "Sayansi (Sci-Fi)",
        "Soap" to "Tamthilia (Soap)",
        "War & Politics" to "Vita (War)"
    )

    fun swahiliLabel(genre: String): String = swahiliGenreMap[genre] ?: genre

    /**
     * Derive a short, human regional/industry label from an ISO-639-1 original language code.
     * Returns null when there is no label for the language.
     */
    fun regionLabelForLanguage(lang: String, isTv: Boolean): String? {
        // Lowercasing lets "KO" match "ko"; isTv only changes the result for "ko" and "ja".
        return when (lang.lowercase()) {
            "hi", "ta", "te" -> "Bollywood"
            "ko" -> if (isTv) "K-Drama" else "Kikorea"
            "ja" -> if (isTv) "Anime" else "Kijapani"
            "zh", "cn" -> "Kichina"
            "tr" -> "Kituruki"
            "yo", "ig", "ha" -> "Nollywood"
            "sw" -> "Kiswahili"
            else -> null
        }
    }

    /**
     * Compose a short, comma-free description suitable for drop in push notification bodies,
     * e.g. "Mapenzi (Romance) \u2022 Kusisimua (Thriller)".
     */
    fun describeForNotification(movie: MovieItem): String {
        // Precomputed genreNames take priority, and genreIds are resolved only when that list is
        // empty.
        val names = movie.genreNames.ifEmpty { getGenreNames(movie.genreIds) }
        // distinct runs before take(2), so ["Romance", "Romance", "Thriller"] gives "Mapenzi
        // (Romance) • Kusisimua (Thriller)". An empty name list gives "".
        return names.distinct().take(2).joinToString(" \u2022 ") { swahiliLabel(it) }
    }
}
