package com.example

import com.example.data.donation.SonicPesaDonationManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DonationDialogTest {
    @Test
    fun changiaTakesPhoneToPinStepAndUnpaidOrderLeavesUserNoSupporter() {
        StandIn.ensureRunning()
        openDialogFromChangiaButton()

        AppHost.type("donation_phone", "12345")
        AppHost.click("donation_submit")
        assertTrue(AppHost.runUntil { AppHost.text("donation_error").contains("namba sahihi") })
        assertFalse(AppHost.has("donation_order_id"))

        AppHost.type("donation_phone", "0712 345 678")
        AppHost.click("donation_submit")
        assertTrue(AppHost.runUntil(10_000) { AppHost.text("donation_order_id").contains("DON-") })

        AppHost.click("donation_check_pin")
        assertTrue(AppHost.runUntil(10_000) { AppHost.text("donation_error").contains("bado") })
        assertFalse(SonicPesaDonationManager.isSupporter.value)

        AppHost.clickText("Badili Namba")
        assertTrue(AppHost.runUntil { AppHost.has("donation_phone") })
    }

    @Test
    fun paidOrderMakesUserSupporter() {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if (request.path!!.endsWith("/initiate")) """{"success":true,"orderId":"ORD-7","message":"Weka PIN"}"""
                else """{"paymentStatus":"paid"}"""
            )
        }
        server.start()
        setBackendUrl(server.url("/").toString().removeSuffix("/"))
        try {
            openDialogFromChangiaButton()
            AppHost.type("donation_phone", "0655123456")
            AppHost.click("donation_submit")
            assertTrue(AppHost.runUntil(10_000) { AppHost.has("donation_check_pin") })
            AppHost.click("donation_check_pin")
            assertTrue(AppHost.runUntil(10_000) { AppHost.has("donation_success") })
            assertTrue(SonicPesaDonationManager.isSupporter.value)
        } finally {
            setBackendUrl(null)
            server.shutdown()
        }
    }

    @Test
    fun periodicPromptOpensOnStartThenWaitsItsCooldown() {
        StandIn.ensureRunning()
        setPromptShownThisSession(false)
        var activity = AppHost.launch()
        assertTrue(AppHost.runUntil { AppHost.has("server_donation_dialog") })
        AppHost.clickText("Wakati Mwingine (Endelea Kutazama)")
        assertTrue(AppHost.runUntil { !AppHost.has("server_donation_dialog") })

        // A new session within the cooldown: no prompt.
        activity.finish()
        setPromptShownThisSession(false)
        activity = AppHost.launch()
        assertTrue(AppHost.runUntil { AppHost.hasTag(activity, "donate_button") })
        AppHost.idle(500)
        assertFalse(AppHost.has("server_donation_dialog"))
    }

    private fun openDialogFromChangiaButton() {
        setPromptShownThisSession(true)
        val activity = AppHost.launch()
        assertTrue(AppHost.runUntil { AppHost.hasTag(activity, "donate_button") })
        AppHost.click("donate_button")
        assertTrue(AppHost.runUntil { AppHost.has("donation_phone") })
    }

    /** The session flag of the donation manager, as a new process (false) or one already prompted (true). */
    private fun setPromptShownThisSession(shown: Boolean) {
        SonicPesaDonationManager::class.java.getDeclaredField("hasShownPromptThisSession")
            .apply { isAccessible = true }.setBoolean(null, shown)
    }

    /** Points the app's backend (BuildConfig.RENDER_API_BASE_URL, fixed at start) at [url]; null puts the start's value back. */
    private fun setBackendUrl(url: String?) {
        val field = BuildConfig::class.java.getField("RENDER_API_BASE_URL")
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
        if (url != null) savedBackendUrl = field.get(null)
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), url ?: savedBackendUrl)
    }

    private var savedBackendUrl: Any? = null
}
