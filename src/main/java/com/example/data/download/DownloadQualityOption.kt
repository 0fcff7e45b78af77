/*
 * Value type for one selectable download quality, with a size estimate; targetHeight defaults to
 * 720 and the stream URL to null.
 */
package com.example.data.download

data class DownloadQualityOption(
    val id: String,
    val name: String,
    val resolution: String,
    val estimatedSizeFormatted: String,
    val estimatedBytes: Long,
    val badge: String,
    val description: String,
    val targetHeight: Int = 720,
    val variantStreamUrl: String? = null,
    val isVerifiedRealStream: Boolean = false
)
