/*
 * Orders TV episodes by episode number, lowest first, by comparing episodeNumber with
 * compareValues.
 */
package com.example.data.tmdb

import com.example.model.movie.TmdbEpisodeDto

internal class TvSeasonEpisodeComparator : Comparator<TmdbEpisodeDto> {
    override fun compare(a: TmdbEpisodeDto, b: TmdbEpisodeDto): Int =
        compareValues(a.episodeNumber, b.episodeNumber)
}
