/*
 * Opens the player for one title described by Intent extras. It resolves a TMDB id, builds a
 * MovieItem, starts loading links in the view model, and then composes MoviePlayerScreen bound to
 * the view model's links and loading flows. A missing, blank or non-numeric id shows a toast and
 * closes the activity before anything loads.
 */
package com.example.ui.player

import android.os.Bundle
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import com.example.model.movie.MovieItem
import com.example.ui.movie.MovieAggregatorViewModel
import com.example.ui.theme.TechboyTvTheme

class PlayerActivity : ComponentActivity() {

    /**
     * viewModels() scopes this to the activity, so the same instance is kept across configuration
     * changes.
     */
    private val viewModel: MovieAggregatorViewModel by viewModels()

    /**
     * Keys for the extras that callers set. The id may arrive under any of the three TMDB id keys.
     */
    companion object {
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_OVERVIEW = "extra_overview"
        const val EXTRA_RATING = "extra_rating"
        const val EXTRA_YEAR = "extra_year"
        const val EXTRA_TMDB_ID = "extra_tmdb_id"
        const val EXTRA_TMDB_ID_INT = "extra_tmdb_id_int"
        const val EXTRA_TMDB_ID_LONG = "extra_tmdb_id_long"
        const val EXTRA_MEDIA_TYPE = "extra_media_type"
        const val EXTRA_SEASON = "extra_season"
        const val EXTRA_EPISODE = "extra_episode"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tmdbIdStr = getTmdbIdFromIntent()
        if (tmdbIdStr == null || tmdbIdStr.isBlank()) {
            Toast.makeText(this, "Invalid TMDB ID", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Ids outside the Int range also fail here; for example, "3000000000" throws
        // NumberFormatException.
        val tmdbId = try {
            tmdbIdStr.toInt()
        } catch (e: NumberFormatException) {
            Toast.makeText(this, "Invalid TMDB ID format", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val title = intent.getStringExtra(EXTRA_TITLE) ?: "Filamu"
        val overview = intent.getStringExtra(EXTRA_OVERVIEW) ?: ""
        val year = intent.getStringExtra(EXTRA_YEAR) ?: ""
        val rating = intent.getDoubleExtra(EXTRA_RATING, 0.0)
        // "tv" makes the title a series; season and episode, when given, pick what plays first.
        val isSeries = intent.getStringExtra(EXTRA_MEDIA_TYPE) == "tv"
        // hasExtra leaves an absent value null rather than the default 1.
        val season = if (intent.hasExtra(EXTRA_SEASON)) intent.getIntExtra(EXTRA_SEASON, 1) else null
        val episode = if (intent.hasExtra(EXTRA_EPISODE)) intent.getIntExtra(EXTRA_EPISODE, 1) else null

        val item = MovieItem(
            tmdbId = tmdbId,
            title = title,
            overview = overview,
            releaseYear = year,
            rating = rating,
            isSeries = isSeries
        )

        // A direct URL or offline path, when present, is passed on as directPlayUrl.
        // EXTRA_DIRECT_URL wins if both are set.
        val offlinePath = intent.getStringExtra("EXTRA_DIRECT_URL") ?: intent.getStringExtra("PLAY_OFFLINE_PATH")

        // The title's stored or scraped stream links.
        viewModel.getMovieLinks(tmdbId, title)

        setContent {
            TechboyTvTheme {
                val links by viewModel.movieLinks.collectAsState()
                val linksLoading by viewModel.isLoadingLinks.collectAsState()
                MoviePlayerScreen(
                    movie = item,
                    links = links,
                    linksLoading = linksLoading,
                    directPlayUrl = offlinePath,
                    onBack = { finish() },
                    initialSeason = season,
                    initialEpisode = episode
                )
            }
        }
    }

    /**
     * Tries the string key, then the long key, then the int key. A value of -1 marks a missing
     * numeric extra, so an id of -1 counts as absent.
     */
    private fun getTmdbIdFromIntent(): String? {
        return intent.getStringExtra(EXTRA_TMDB_ID) ?: 
               intent.getLongExtra(EXTRA_TMDB_ID_LONG, -1L).takeIf { it != -1L }?.toString() ?:
               intent.getIntExtra(EXTRA_TMDB_ID_INT, -1).takeIf { it != -1 }?.toString()
    }
}
