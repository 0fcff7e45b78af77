/*
 * Orders TV season summaries by season number, lowest first, by comparing seasonNumber with
 * compareValues.
 */
package com.example.data.tmdb

import com.example.model.movie.TmdbSeasonSummaryDto

internal class TvSeasonComparator : Comparator<TmdbSeasonSummaryDto> {
    override fun compare(a: TmdbSeasonSummaryDto, b: TmdbSeasonSummaryDto): Int =
        compareValues(a.seasonNumber, b.seasonNumber)
}
