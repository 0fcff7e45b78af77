package com.example

import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.example.data.api.TechboyApiClient
import com.example.data.auth.SessionManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account, as a user goes through it: the top bar's profile button, its dialog, the stand-in's sign-in service. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private lateinit var activity: MainActivity
    private val email = "u${System.nanoTime()}@techboy.test"

    @Before
    fun start() {
        StandIn.ensureRunning()
        activity = AppHost.launch()
        assertTrue(AppHost.runUntil { AppHost.hasTag(activity, "movie_main_screen") })
        // The session outlives a test in this process, as it outlives an app start.
        SessionManager.getInstance(activity).logout()
        AppHost.idle(100)
    }

    @Test
    fun signUpShowsTheInitialAndLogoutTakesItAway() {
        openAuthForm("SIGN_UP")
        type("auth_name_input", "asha")
        type("auth_email_input", email)
        type("auth_password_input", "siri123")
        click("auth_submit_button")
        assertTrue(AppHost.runUntil { initial() == "A" })
        assertNull(node("user_profile_dialog"))

        click("topbar_user_profile_btn")
        click("profile_logout_button")
        assertTrue(AppHost.runUntil { nodes().any { texts(it) == "Umetoka kwenye akaunti" } })
        assertNull(initial())
    }

    @Test
    fun passwordSignInShowsTheErrorOnAWrongPasswordAndSignsInWithTheRightOne() {
        runBlocking { TechboyApiClient(activity).signUp("Baraka", email, "siri123").getOrThrow() }
        openAuthForm("SIGN_IN")
        type("auth_email_input", email)
        type("auth_password_input", "siri124")
        click("auth_submit_button")
        assertTrue(AppHost.runUntil { node("auth_error_text")?.let(::texts) == "Barua pepe au nenosiri si sahihi." })
        assertNull(initial())

        type("auth_password_input", "siri123")
        click("auth_submit_button")
        assertTrue(AppHost.runUntil { initial() == "B" })
    }

    @Test
    fun emailCodeSignInTakesTheIssuedCodeAndHoldsTheResend() {
        openAuthForm("OTP_LOGIN")
        type("auth_email_input", email)
        click("auth_send_otp_button")
        assertTrue(AppHost.runUntil { texts(node("auth_send_otp_button")!!).startsWith("Tuma tena baada ya") })
        assertTrue(SemanticsProperties.Disabled in node("auth_send_otp_button")!!.config)

        // The stand-in prints each code it mails to its log.
        var code: String? = null
        assertTrue(AppHost.runUntil {
            code = File("target/standin.log").readLines().lastOrNull { "email code for $email:" in it }?.substringAfterLast(' ')
            code != null
        })
        type("auth_otp_input", code!!)
        click("auth_submit_button")
        // A first sign-in by code has no name: the top bar shows the e-mail's initial.
        assertTrue(AppHost.runUntil { initial() == "U" })
    }

    @Test
    fun forgottenPasswordShowsTheServersAnswer() {
        runBlocking { TechboyApiClient(activity).signUp("Baraka", email, "siri123").getOrThrow() }
        openAuthForm("SIGN_IN")
        type("auth_email_input", email)
        click("auth_forgot_password_button")
        click("forgot_password_send_button")
        assertTrue(AppHost.runUntil { nodes().any { texts(it) == "Maelekezo ya kubadilisha nenosiri yametumwa kwa $email." } })
        assertNull(node("forgot_password_send_button"))
        assertNull(node("auth_error_text"))
    }

    private fun openAuthForm(mode: String) {
        click("topbar_user_profile_btn")
        click("profile_login_button")
        click("auth_mode_$mode")
    }

    /** The letter the profile button shows, null while it shows the guest icon. */
    private fun initial(): String? =
        node("topbar_user_profile_btn")?.let(::subtree)?.firstNotNullOfOrNull { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.joinToString("")
        }

    private fun click(tag: String) {
        assertTrue("no $tag", AppHost.runUntil { node(tag) != null })
        node(tag)!!.config[SemanticsActions.OnClick].action?.invoke()
        AppHost.idle(200)
    }

    private fun type(tag: String, text: String) {
        assertTrue("no $tag", AppHost.runUntil { node(tag) != null })
        subtree(node(tag)!!).first { SemanticsActions.SetText in it.config }
            .config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        AppHost.idle(100)
    }

    private fun texts(node: SemanticsNode): String =
        subtree(node).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }.joinToString("")

    private fun node(tag: String): SemanticsNode? =
        nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    /** The nodes of every window: the activity's and the dialogs'. */
    private fun nodes(): List<SemanticsNode> =
        WindowManagerGlobal.getInstance().windowViews.mapNotNull(::rootOf)
            .flatMap { subtree(it.semanticsOwner.unmergedRootSemanticsNode) }

    private fun subtree(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::subtree)

    private fun rootOf(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) rootOf(view.getChildAt(i))?.let { return it }
        return null
    }
}
