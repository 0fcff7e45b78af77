package com.example.ui.components.player

/**
 * languageCode arrives lowercased from the repository. languageLabel is the key used to drop
 * duplicates.
 */
data class SubtitleTrackItem(
    val id: String,
    val languageCode: String,
    val languageLabel: String,
    val downloadUrl: String,
    // Set once the file is cached on the device (a file:// URI); the player then reads it there.
    val localPath: String? = null,
    // True for a plain .srt/.vtt file as the search lists it.
    val isRawSrt: Boolean = false
)
