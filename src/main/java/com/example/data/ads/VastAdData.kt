package com.example.data.ads

/**
 * One linear VAST ad as VastAdManager reads it: the video to play, where a tap leads, the
 * tracking pixels of each event and after how many seconds it may be skipped.
 */
data class VastAdData(
    val mediaFileUrl: String,
    val clickThroughUrl: String?,
    val impressionTracking: List<String>,
    val clickTracking: List<String>,
    val startTracking: List<String>,
    val firstQuartileTracking: List<String>,
    val midpointTracking: List<String>,
    val thirdQuartileTracking: List<String>,
    val completeTracking: List<String>,
    val skipTracking: List<String>,
    val skipAfterSeconds: Int
)
