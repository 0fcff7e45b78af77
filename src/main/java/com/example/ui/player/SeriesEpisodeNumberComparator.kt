/*
 * Orders series episodes by ascending episodeNumber; compareValues sorts a null number, if
 * allowed, first.
 */
package com.example.ui.player

import com.example.model.movie.SeriesEpisodeItem

internal class SeriesEpisodeNumberComparator : Comparator<SeriesEpisodeItem> {
    override fun compare(o1: SeriesEpisodeItem, o2: SeriesEpisodeItem): Int {
        return compareValues(o1.episodeNumber, o2.episodeNumber)
    }
}
