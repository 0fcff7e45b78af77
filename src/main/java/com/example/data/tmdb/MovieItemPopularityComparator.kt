/*
 * Provides a comparator for sorting movie items by popularity; passing b before a reverses the
 * natural order.
 */
package com.example.data.tmdb

import com.example.model.movie.MovieItem

/** Higher TMDB popularity first (descending). */
internal class MovieItemPopularityComparator : Comparator<MovieItem> {
    override fun compare(a: MovieItem, b: MovieItem): Int =
        compareValues(b.popularity, a.popularity)
}
