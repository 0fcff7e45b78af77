package com.example.ui.components.player

import android.media.audiofx.LoudnessEnhancer

class PlayerAudioBooster {

    private var enhancer: LoudnessEnhancer? = null
    private var sessionId: Int = 0

    /**
     * Applies software loudness booster gain on top of the normal volume.
     * @param audioSessionId current playback audio session ID.
     * @param boostPercent target boost percent UI. (100% = default unity, >100% = software boost)
     */
    fun apply(audioSessionId: Int, boostPercent: Int) {
        // A session ID of zero or less returns early and leaves any current enhancer untouched.
        if (audioSessionId <= 0) return

        try {
            // Re-initialize enhancer if ID changed or instance doesn't exist
            if (enhancer == null || sessionId != audioSessionId) {
                // The old enhancer is freed before one is bound to the new session.
                release()
                enhancer = LoudnessEnhancer(audioSessionId)
                sessionId = audioSessionId
            }

            // Compute target boost gain in milliBels (mB).
            // If boost is 100%, gain is 0. If 200% (extra volume), gain is 1200mB (12 dB).
            // Max extra is capped at 100% (+12 dB).
            val extraPercent = (boostPercent - 100).coerceIn(0, 100)
            // Example: 150 percent gives 50 extra, or 600 mB (+6 dB). Anything at or below 100
            // percent gives 0.
            val targetGainMb = extraPercent * 12

            enhancer?.setTargetGain(targetGainMb)
            // Zero gain turns the effect off rather than running it at unity.
            enhancer?.setEnabled(targetGainMb > 0)
        } catch (e: Throwable) {
            // Drop the enhancer on any failure
            release()
        }
    }

    fun release() {
        try {
            enhancer?.setEnabled(false)
            enhancer?.release()
        } catch (_: Throwable) {}
        // The enhancer is cleared even if releasing it threw, so the next apply builds a new one.
        enhancer = null
        sessionId = 0
    }
}
