package com.example.ui.components.player

/**
 * languageCode arrives lowercased from the repository. languageLabel is the key used to drop
 * duplicates.
 */
data class SubtitleTrackItem(
    val id: String,
    val languageCode: String,
    val languageLabel: String,
    val downloadUrl: String
)
