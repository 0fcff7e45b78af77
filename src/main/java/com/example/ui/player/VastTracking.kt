package com.example.ui.player

import com.example.data.ads.VastAdData
import com.example.data.ads.VastAdManager

/**
 * Fires impression and start tracking pixels for the beginning of ad playback.
 */
suspend fun fireImpressionAndStartPixels(ad: VastAdData) {
    // Impression pixels go before start pixels; each call is awaited in turn, so start pixels fire
    // only after the impression call returns.
    VastAdManager.fireTrackingPixels(ad.impressionTracking)
    VastAdManager.fireTrackingPixels(ad.startTracking)
}

/**
 * Fires first quartile tracking pixels.
 */
suspend fun fireFirstQuartilePixels(ad: VastAdData) {
    VastAdManager.fireTrackingPixels(ad.firstQuartileTracking)
}

/**
 * Fires midpoint tracking pixels.
 */
suspend fun fireMidpointPixels(ad: VastAdData) {
    VastAdManager.fireTrackingPixels(ad.midpointTracking)
}

/**
 * Fires third quartile tracking pixels.
 */
suspend fun fireThirdQuartilePixels(ad: VastAdData) {
    VastAdManager.fireTrackingPixels(ad.thirdQuartileTracking)
}
