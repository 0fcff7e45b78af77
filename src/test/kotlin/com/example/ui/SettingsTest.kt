/*
 * Exercises the Settings tab of MainActivity: language and layout direction, the update check
 * against StandIn, cache clearing, the downloads PIN and the notifications switch. Most tests go
 * through openSettings, which launches the app and taps the settings tab, and then act by test tag
 * through AppHost. The update test changes which version StandIn announces through announce and
 * restores the usual entry in finally, so later tests see the usual answer. The language test ends
 * by saving Swahili, because the chosen language outlasts the test.
 */
package com.example.ui

import android.content.Context
import android.content.Intent
import com.example.AppHost
import com.example.StandIn
import com.example.ui.components.AppLocaleManager
import com.example.ui.i18n.AppStrings
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun languageSwitchesTabTitlesAndArabicLaysOutRightToLeft() {
        val activity = openSettings()
        try {
            chooseLanguage("en")
            // English labels on two tabs.
            assertTrue(AppHost.runUntil { AppHost.text("tab_HOME") == "Home" && AppHost.text("tab_SETTINGS") == "Settings" })

            chooseLanguage("ar")
            // Arabic lays out right to left: the Home tab sits to the right of the Settings tab.
            assertTrue(AppHost.runUntil { AppHost.node("tab_HOME")!!.boundsInRoot.left > AppHost.node("tab_SETTINGS")!!.boundsInRoot.left })

            chooseLanguage("sw")
            assertTrue(AppHost.runUntil { AppHost.text("tab_HOME") == "Nyumbani" && AppHost.text("tab_DOWNLOADS") == "Vipakuliwa" })
            // Back in Swahili, Home is again left of Settings.
            assertTrue(AppHost.node("tab_HOME")!!.boundsInRoot.left < AppHost.node("tab_SETTINGS")!!.boundsInRoot.left)
        } finally {
            // The saved language outlives the test (a process-wide setting): the next one starts in Swahili.
            AppLocaleManager.saveLanguage(activity, "sw")
        }
    }

    @Test
    fun checkForUpdateSaysCurrentThenOffersNewerAndInstallsItsApk() {
        // The update check calls StandIn, so it must be up before the click.
        StandIn.ensureRunning()
        val activity = openSettings()
        AppHost.click("settings_check_update")
        // The first check must report the current version in a toast and offer no download button.
        assertTrue(AppHost.runUntil(10_000) { ShadowToast.getTextOfLatestToast()?.startsWith("Unatumia toleo jipya zaidi") == true })
        assertFalse(AppHost.hasText("Pakua Sasa"))

        // StandIn now announces a newer version, so the same check must offer 2.0.1.
        announce("newer_app_version")
        try {
            AppHost.click("settings_check_update")
            assertTrue(AppHost.runUntil(10_000) { AppHost.hasText("Toleo jipya: 2.0.1") })
            AppHost.clickText("Pakua Sasa")
            // peekNextStartedActivity waits without taking the intent; nextStartedActivity below
            // then takes it.
            assertTrue(AppHost.runUntil(15_000) { shadowOf(activity).peekNextStartedActivity() != null })
            val install = shadowOf(activity).nextStartedActivity
            // The install is a VIEW intent with the APK MIME type whose content URI comes from the
            // app's FileProvider authority.
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("com.example.fileprovider", install.data!!.authority)
            assertTrue(AppHost.runUntil { AppHost.hasText("100%") })
        } finally {
            // Restores the usual announcement even when an assertion above fails.
            announce("app_version")
        }
    }

    @Test
    fun clearingCacheEmptiesItAndReportsTheNewSize() {
        val activity = AppHost.launch()
        // A 3,000,000-byte file under cacheDir/image_cache, so the cache has a known size to lose.
        val junk = File(activity.cacheDir, "image_cache/poster.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3_000_000)) }
        AppHost.click("tab_SETTINGS")
        // The description ends with an ellipsis while the size is still being worked out; the
        // before value is taken only once it has a real size.
        assertTrue(AppHost.runUntil { !AppHost.text("settings_clear_cache_desc").endsWith("…") })
        val before = AppHost.text("settings_clear_cache_desc")

        AppHost.click("settings_clear_cache")
        // Compared with AppStrings.current, so the check holds in whichever language is saved.
        assertTrue(AppHost.runUntil { ShadowToast.getTextOfLatestToast() == AppStrings.current.cacheClearedSuccess })
        assertFalse(junk.exists())
        // The shown size must change from before and must be fully worked out.
        assertTrue(AppHost.runUntil { AppHost.text("settings_clear_cache_desc").let { it != before && !it.endsWith("…") } })
    }

    @Test
    fun downloadsPinIsAskedBeforeDownloadsRefusesWrongPinAndCanBeTurnedOff() {
        openSettings()
        // Turns the PIN on and sets it to 1234.
        AppHost.click("settings_downloads_pin")
        AppHost.type("pin_field", "1234")
        AppHost.click("pin_submit")

        AppHost.click("tab_DOWNLOADS")
        // A wrong PIN shows an error and keeps the Downloads content hidden.
        AppHost.type("pin_field", "9999")
        AppHost.click("pin_submit")
        assertTrue(AppHost.has("pin_error"))
        assertFalse(AppHost.has("tab_content_DOWNLOADS"))
        AppHost.type("pin_field", "1234")
        AppHost.click("pin_submit")
        assertTrue(AppHost.runUntil { AppHost.has("tab_content_DOWNLOADS") && !AppHost.has("pin_field") })

        // Off again only with the PIN: Downloads then opens straight away.
        AppHost.click("tab_SETTINGS")
        // Turning the PIN off also asks for it.
        AppHost.click("settings_downloads_pin")
        AppHost.type("pin_field", "1234")
        AppHost.click("pin_submit")
        AppHost.click("tab_DOWNLOADS")
        assertTrue(AppHost.runUntil { AppHost.has("tab_content_DOWNLOADS") })
        assertFalse(AppHost.has("pin_field"))
    }

    @Test
    fun notificationsSwitchWritesTheSettingTheWorkerReads() {
        val activity = openSettings()
        val prefs = activity.getSharedPreferences("techboy_app_settings", Context.MODE_PRIVATE)
        AppHost.click("settings_notifications")
        // The default passed is true, so this passes only if the switch stored false.
        assertFalse(prefs.getBoolean("new_movie_notifications", true))
        AppHost.click("settings_notifications")
        // The default here is false, so this passes only if the switch stored true.
        assertTrue(prefs.getBoolean("new_movie_notifications", false))
    }

    private fun openSettings() = AppHost.launch().also { AppHost.click("tab_SETTINGS") }

    private fun chooseLanguage(code: String) {
        AppHost.click("settings_language")
        AppHost.click("language_$code")
    }

    /** Which backend.json entry the stand-in announces as the newest app version. */
    private fun announce(entry: String) {
        // A JSON body naming the entry, sent as a PUT to StandIn's version endpoint.
        val body = """{"entry":"$entry"}""".toRequestBody("application/json".toMediaType())
        // Runs synchronously and closes the response straight away.
        OkHttpClient().newCall(Request.Builder().url("${StandIn.url}/api/app/version").put(body).build()).execute().close()
    }
}
