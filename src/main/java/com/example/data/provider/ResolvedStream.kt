/*
 * A resolved stream: URL, request headers, and defaulted flags.
 */
package com.example.data.provider

data class ResolvedStream(
    val providerId: ProviderId,
    val streamUrl: String,
    val headers: Map<String, String> = emptyMap(),
    val isDirectVideo: Boolean = false,
    val qualityLabel: String = "HD"
)
