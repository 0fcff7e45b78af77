/*
 * Turns a channel record whose fields may all be null into a live-TV MediaItem. It fills every
 * missing field with a fixed fallback, so only viewersCount can stay null in the result.
 */
package com.example.data.media

import com.example.model.MediaItem
import com.example.model.MediaType

data class ChannelDto(
    val id: String? = null,
    val name: String? = null,
    val category: String? = null,
    val logo_url: String? = null,
    val stream_url: String? = null,
    val current_show: String? = null,
    val next_show: String? = null,
    val is_live: Boolean? = null,
    val viewers_count: String? = null,
    val channel_number: Int? = null
) {
    /**
     * Without an id this builds a fresh time-based one, so mapping the same id-less channel twice
     * gives different ids. A missing is_live counts as live.
     */
    fun toMediaItem(): MediaItem {
        // A null category feeds two different fallbacks: the description says "burudani" while
        // category becomes "Live TV", and tags shrink to just "Live TV". Poster and backdrop both
        // take the logo URL.
        return MediaItem(
            id = id ?: "channel_${System.currentTimeMillis()}",
            title = name ?: "Chaneli",
            swahiliSubtitle = current_show ?: "Moja kwa Moja",
            description = "Chaneli ya moja kwa moja ya ${category ?: "burudani"}.",
            type = MediaType.LIVE_TV,
            rating = 0.0,
            durationOrStatus = "LIVE 24/7",
            category = category ?: "Live TV",
            posterUrl = logo_url ?: "",
            backdropUrl = logo_url ?: "",
            streamUrl = stream_url ?: "",
            videoQuality = "",
            viewersCount = viewers_count,
            tags = listOfNotNull("Live TV", category),
            isLive = is_live ?: true,
            currentShow = current_show ?: "",
            nextShow = next_show ?: ""
        )
    }
}
