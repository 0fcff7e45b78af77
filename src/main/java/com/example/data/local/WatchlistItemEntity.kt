/*
 * Maps a watchlist row stored by Room to and from the app's MediaItem model. The MediaType enum is
 * kept as its name string and the tag list as one comma-joined string. fromMediaItem builds a row
 * and stamps addedAt with the current time. toMediaItem parses the row back and leaves addedAt out
 * of the result.
 */
package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.example.model.MediaItem
import com.example.model.MediaType

@Entity(tableName = "watchlist_items")
data class WatchlistItemEntity(
    @PrimaryKey val mediaId: String,
    val title: String = "",
    val swahiliSubtitle: String = "",
    val description: String = "",
    val type: String = "MOVIE", // MediaType name
    val rating: Double = 0.0,
    val year: String = "",
    val durationOrStatus: String = "",
    val category: String = "",
    val localDrawableRes: Int? = null,
    val posterUrl: String = "",
    val videoQuality: String = "",
    val viewersCount: String? = null,
    val tagsCsv: String = "", // Comma-separated list of string tags
    val isLive: Boolean = false,
    val addedAt: Long = System.currentTimeMillis()
) {
    fun toMediaItem(): MediaItem {
        // valueOf throws on any name that matches no MediaType constant, so an unknown stored
        // value becomes MOVIE instead of failing the read.
        val parsedType = try {
            MediaType.valueOf(type)
        } catch (e: Exception) {
            MediaType.MOVIE
        }

        // The blank check is needed because splitting an empty string yields one empty tag, not an
        // empty list. Tags "a,b" come back as ["a","b"], and a tag that itself holds a comma comes
        // back split in two.
        return MediaItem(
            id = mediaId,
            title = title,
            swahiliSubtitle = swahiliSubtitle,
            description = description,
            type = parsedType,
            rating = rating,
            year = year,
            durationOrStatus = durationOrStatus,
            category = category,
            localDrawableRes = localDrawableRes,
            posterUrl = posterUrl,
            videoQuality = videoQuality,
            viewersCount = viewersCount,
            tags = if (tagsCsv.isBlank()) emptyList() else tagsCsv.split(","),
            isLive = isLive
        )
    }

    companion object {
        /**
         * addedAt is always set to the time of this call, so converting the same item again gives
         * a newer timestamp.
         */
        fun fromMediaItem(item: MediaItem): WatchlistItemEntity {
            return WatchlistItemEntity(
                mediaId = item.id,
                title = item.title,
                swahiliSubtitle = item.swahiliSubtitle,
                description = item.description,
                type = item.type.name,
                rating = item.rating,
                year = item.year,
                durationOrStatus = item.durationOrStatus,
                category = item.category,
                localDrawableRes = item.localDrawableRes,
                posterUrl = item.posterUrl,
                videoQuality = item.videoQuality,
                viewersCount = item.viewersCount,
                tagsCsv = item.tags.joinToString(","),
                isLive = item.isLive,
                addedAt = System.currentTimeMillis()
            )
        }
    }
}
