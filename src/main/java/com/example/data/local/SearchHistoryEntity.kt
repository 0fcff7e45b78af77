package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One search the user made; searching the same text again only moves it up. */
@Entity(tableName = "search_history")
data class SearchHistoryEntity(
    @PrimaryKey val query: String,
    val timestamp: Long = System.currentTimeMillis()
)
