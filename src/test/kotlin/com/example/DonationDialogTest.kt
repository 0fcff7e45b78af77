package com.example

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DonationDialogTest {
    @Test
    fun changiaTakesPhoneToPinStepAndUnpaidOrderLeavesUserNoSupporter() {
        StandIn.ensureRunning()
        openDialogFromChangiaButton()

        type("donation_phone", "12345")
        click("donation_submit")
        assertTrue(AppHost.runUntil { text("donation_error").contains("namba sahihi") })
        assertFalse(has("donation_order_id"))

        type("donation_phone", "0712 345 678")
        click("donation_submit")
        assertTrue(AppHost.runUntil(10_000) { text("donation_order_id").contains("DON-") })

        click("donation_check_pin")
        assertTrue(AppHost.runUntil(10_000) { text("donation_error").contains("bado") })
        assertFalse(SonicPesaDonationManager.isSupporter.value)

        clickText("Badili Namba")
        assertTrue(AppHost.runUntil { has("donation_phone") })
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
            type("donation_phone", "0655123456")
            click("donation_submit")
            assertTrue(AppHost.runUntil(10_000) { has("donation_check_pin") })
            click("donation_check_pin")
            assertTrue(AppHost.runUntil(10_000) { has("donation_success") })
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
        assertTrue(AppHost.runUntil { has("server_donation_dialog") })
        clickText("Wakati Mwingine (Endelea Kutazama)")
        assertTrue(AppHost.runUntil { !has("server_donation_dialog") })

        // A new session within the cooldown: no prompt.
        activity.finish()
        setPromptShownThisSession(false)
        activity = AppHost.launch()
        assertTrue(AppHost.runUntil { AppHost.hasTag(activity, "donate_button") })
        AppHost.idle(500)
        assertFalse(has("server_donation_dialog"))
    }

    private fun openDialogFromChangiaButton() {
        setPromptShownThisSession(true)
        val activity = AppHost.launch()
        assertTrue(AppHost.runUntil { AppHost.hasTag(activity, "donate_button") })
        AppHost.nodes(activity).first { it.config.getOrNull(SemanticsProperties.TestTag) == "donate_button" }
            .config[SemanticsActions.OnClick].action?.invoke()
        assertTrue(AppHost.runUntil { has("donation_phone") })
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

    private fun dialogNodes(): List<SemanticsNode> {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return emptyList()
        fun root(view: View): ViewRootForTest? = view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { root(group.getChildAt(it)) } }
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out += node
            node.children.forEach(::walk)
        }
        root(dialog.window!!.decorView)?.let { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun node(tag: String) = dialogNodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    private fun has(tag: String) = node(tag) != null

    private fun text(tag: String) = node(tag)?.config?.getOrNull(SemanticsProperties.Text)?.joinToString() ?: ""

    private fun click(tag: String) {
        node(tag)!!.config[SemanticsActions.OnClick].action?.invoke()
        AppHost.idle(100)
    }

    /** Clicks the button holding [label]. */
    private fun clickText(label: String) {
        val nodes = dialogNodes()
        val textNode = nodes.first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString() == label }
        generateSequence(textNode) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action?.invoke()
        AppHost.idle(100)
    }

    private fun type(tag: String, value: String) {
        node(tag)!!.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
        AppHost.idle(100)
    }
}
