package com.example

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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
        AppHost.type("auth_name_input", "asha")
        AppHost.type("auth_email_input", email)
        AppHost.type("auth_password_input", "siri123")
        AppHost.click("auth_submit_button")
        assertTrue(AppHost.runUntil { initial() == "A" && AppHost.node("user_profile_dialog") == null })

        AppHost.click("topbar_user_profile_btn")
        AppHost.click("profile_logout_button")
        assertTrue(AppHost.runUntil { AppHost.nodes().any { AppHost.texts(it) == "Umetoka kwenye akaunti" } && initial() == null })
    }

    @Test
    fun passwordSignInShowsTheErrorOnAWrongPasswordAndSignsInWithTheRightOne() {
        runBlocking { TechboyApiClient(activity).signUp("Baraka", email, "siri123").getOrThrow() }
        openAuthForm("SIGN_IN")
        AppHost.type("auth_email_input", email)
        AppHost.type("auth_password_input", "siri124")
        AppHost.click("auth_submit_button")
        assertTrue(AppHost.runUntil { AppHost.node("auth_error_text")?.let(AppHost::texts) == "Barua pepe au nenosiri si sahihi." })
        assertNull(initial())

        AppHost.type("auth_password_input", "siri123")
        AppHost.click("auth_submit_button")
        assertTrue(AppHost.runUntil { initial() == "B" })
    }

    @Test
    fun emailCodeSignInTakesTheIssuedCodeAndHoldsTheResend() {
        openAuthForm("OTP_LOGIN")
        AppHost.type("auth_email_input", email)
        AppHost.click("auth_send_otp_button")
        assertTrue(AppHost.runUntil { AppHost.texts(AppHost.node("auth_send_otp_button")!!).startsWith("Tuma tena baada ya") })
        assertTrue(SemanticsProperties.Disabled in AppHost.node("auth_send_otp_button")!!.config)

        // The stand-in prints each code it mails to its log.
        var code: String? = null
        assertTrue(AppHost.runUntil {
            code = File("target/standin.log").readLines().lastOrNull { "email code for $email:" in it }?.substringAfterLast(' ')
            code != null
        })
        AppHost.type("auth_otp_input", code!!)
        AppHost.click("auth_submit_button")
        // A first sign-in by code has no name: the top bar shows the e-mail's initial.
        assertTrue(AppHost.runUntil { initial() == "U" })
    }

    @Test
    fun forgottenPasswordShowsTheServersAnswer() {
        runBlocking { TechboyApiClient(activity).signUp("Baraka", email, "siri123").getOrThrow() }
        openAuthForm("SIGN_IN")
        AppHost.type("auth_email_input", email)
        AppHost.click("auth_forgot_password_button")
        AppHost.click("forgot_password_send_button")
        assertTrue(AppHost.runUntil {
            AppHost.nodes().any { AppHost.texts(it) == "Maelekezo ya kubadilisha nenosiri yametumwa kwa $email." } &&
                AppHost.node("forgot_password_send_button") == null
        })
        assertNull(AppHost.node("auth_error_text"))
    }

    private fun openAuthForm(mode: String) {
        AppHost.click("topbar_user_profile_btn")
        AppHost.click("profile_login_button")
        AppHost.click("auth_mode_$mode")
    }

    /** The letter the profile button shows, null while it shows the guest icon. */
    private fun initial(): String? =
        AppHost.node("topbar_user_profile_btn")?.let(AppHost::subtree)?.firstNotNullOfOrNull { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.joinToString("")
        }
}
