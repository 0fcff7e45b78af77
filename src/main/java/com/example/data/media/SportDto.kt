/*
 * Maps a nullable snake_case sport record to a SPORT MediaItem, giving every absent field a
 * fallback so only the viewer count can stay null.
 */
package com.example.data.media

import com.example.model.MediaItem
import com.example.model.MediaType

data class SportDto(
    val id: String? = null,
    val title: String? = null,
    val sport_type: String? = null,
    val team1: String? = null,
    val team2: String? = null,
    val match_time: String? = null,
    val is_live: Boolean? = null,
    val viewers_count: String? = null,
    val poster_url: String? = null,
    val stream_url: String? = null,
    val description: String? = null
) {
    fun toMediaItem(): MediaItem {
        // Only a null title falls through; the team pairing needs both teams non-blank, otherwise
        // a fixed label is used.
        val finalTitle = title ?: if (!team1.isNullOrBlank() && !team2.isNullOrBlank()) {
            "$team1 dhidi ya $team2"
        } else {
            "Michezo Moja kwa Moja"
        }
        // Sport type "Football" with no match time yields "Football" after trimming.
        val finalSubtitle = if (is_live == true) "🔴 Moja kwa Moja" else "${sport_type ?: ""} ${match_time ?: ""}".trim().trimEnd(' ')
        
        return MediaItem(
            id = id ?: ("sport_" + System.currentTimeMillis()),
            title = finalTitle,
            swahiliSubtitle = finalSubtitle,
            description = description ?: "",
            type = MediaType.SPORT,
            durationOrStatus = if (is_live == true) "LIVE NOW" else match_time ?: "",
            category = sport_type ?: "",
            backdropUrl = poster_url ?: "",
            posterUrl = poster_url ?: "",
            streamUrl = stream_url ?: "",
            viewersCount = viewers_count,
            tags = listOfNotNull(sport_type, "Sports", "Live"),
            isLive = is_live ?: true
        )
    }
}
