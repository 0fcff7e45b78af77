/*
 * Launches the main activity under Robolectric and checks what shows at start by test tag: the
 * splash screen first, then the main screen with its top bar and Downloads tab in its place.
 */
package com.example

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsSplashThenMainScreenWithItsTabs() {
        val activity = AppHost.launch()
        AppHost.idle(100)
        assertTrue(AppHost.hasTag(activity, "splash_screen"))
        assertTrue(AppHost.runUntil { AppHost.hasTag(activity, "movie_main_screen") })
        assertFalse(AppHost.hasTag(activity, "splash_screen"))
        assertTrue(AppHost.hasTag(activity, "techboy_top_bar"))
        assertTrue(AppHost.hasTag(activity, "tab_DOWNLOADS"))
    }
}
