package com.example.data.api

import android.content.Context
import com.example.data.network.SmartDns
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Client of the app's own backend (base URL from [BackendConfig]).
 */
class TechboyApiClient(context: Context) {
    private val baseUrl = BackendConfig.getBaseUrl(context)
    private val moshi = Moshi.Builder().build()

    /** The newest published app version: `GET /api/app/version`. */
    suspend fun fetchAppVersion(): Result<AppVersionDto> = withContext(Dispatchers.IO) {
        runCatching {
            val body = get("/api/app/version")
            moshi.adapter(AppVersionDto::class.java).fromJson(body)
                ?: throw IllegalStateException("Empty version reply")
        }
    }

    /** Password login: `POST /api/auth/login`. */
    suspend fun loginWithPassword(email: String, password: String): Result<AuthResult> =
        authCall("/api/auth/login", "email" to email, "password" to password)

    /** A new account, signed in: `POST /api/auth/signup`. */
    suspend fun signUp(name: String, email: String, password: String): Result<AuthResult> =
        authCall("/api/auth/signup", "name" to name, "email" to email, "password" to password)

    /** Signs in with the code [sendEmailOtp] mailed: `POST /api/auth/otp/verify`. */
    suspend fun verifyEmailOtp(email: String, token: String): Result<AuthResult> =
        authCall("/api/auth/otp/verify", "email" to email, "token" to token)

    /** Mails a sign-in code; the server's message: `POST /api/auth/otp/send`. */
    suspend fun sendEmailOtp(email: String): Result<String> = messageCall("/api/auth/otp/send", "email" to email)

    /** Mails a password reset; the server's message: `POST /api/auth/forgot-password`. */
    suspend fun forgotPassword(email: String): Result<String> =
        messageCall("/api/auth/forgot-password", "email" to email)

    private suspend fun authCall(path: String, vararg fields: Pair<String, String>): Result<AuthResult> =
        withContext(Dispatchers.IO) {
            runCatching {
                val json = JSONObject(post(path, *fields))
                AuthResult(
                    token = json.getString("token"),
                    email = json.getString("email"),
                    name = if (json.isNull("name")) null else json.getString("name")
                )
            }
        }

    private suspend fun messageCall(path: String, vararg fields: Pair<String, String>): Result<String> =
        withContext(Dispatchers.IO) {
            runCatching { JSONObject(post(path, *fields)).getString("message") }
        }

    /** Posts [fields] as JSON; a failed reply throws with the server's message. */
    private fun post(path: String, vararg fields: Pair<String, String>): String {
        val json = JSONObject().apply { fields.forEach { (key, value) -> put(key, value) } }
        val request = Request.Builder().url(baseUrl + path)
            .post(json.toString().toRequestBody("application/json".toMediaType())).build()
        SmartDns.okHttpClient.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                throw IllegalStateException(runCatching { JSONObject(body).getString("message") }.getOrNull() ?: "HTTP ${response.code}")
            }
            return body
        }
    }

    private fun get(path: String): String {
        val request = Request.Builder().url(baseUrl + path).get().build()
        SmartDns.okHttpClient.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
            return body
        }
    }
}
