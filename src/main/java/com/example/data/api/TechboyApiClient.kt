package com.example.data.api

import android.content.Context
import com.example.data.media.ChannelDto
import com.example.data.media.HeroSlideDto
import com.example.data.media.MovieDto
import com.example.data.media.SeriesDto
import com.example.data.media.SportDto
import com.example.data.network.SmartDns
import com.example.model.HeroSlide
import com.example.model.MediaItem
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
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
    // The catalogue's records are plain Kotlin classes: read by reflection.
    private val catalogueMoshi = moshi.newBuilder().add(KotlinJsonAdapterFactory()).build()

    /** The newest published app version: `GET /api/app/version`. */
    suspend fun fetchAppVersion(): Result<AppVersionDto> = withContext(Dispatchers.IO) {
        runCatching {
            val body = get("/api/app/version")
            moshi.adapter(AppVersionDto::class.java).fromJson(body)
                ?: throw IllegalStateException("Empty version reply")
        }
    }

    /** The home's hero slides, in their order: `GET /api/hero-slides`. */
    suspend fun fetchHeroSlides(): Result<List<HeroSlide>> = listCall("/api/hero-slides", HeroSlideDto::class.java) { it.toHeroSlide() }

    /** `GET /api/movies`. */
    suspend fun fetchMovies(): Result<List<MediaItem>> = listCall("/api/movies", MovieDto::class.java) { it.toMediaItem() }

    /** `GET /api/series`. */
    suspend fun fetchSeries(): Result<List<MediaItem>> = listCall("/api/series", SeriesDto::class.java) { it.toMediaItem() }

    /** Matches, live and coming: `GET /api/sports`. */
    suspend fun fetchSports(): Result<List<MediaItem>> = listCall("/api/sports", SportDto::class.java) { it.toMediaItem() }

    /** The live TV channels: `GET /api/channels`. */
    suspend fun fetchLiveChannels(): Result<List<MediaItem>> = listCall("/api/channels", ChannelDto::class.java) { it.toMediaItem() }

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

    /** A JSON array of [dto] records at [path], each made into the app's model by [map]. */
    private suspend fun <T, R> listCall(path: String, dto: Class<T>, map: (T) -> R): Result<List<R>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val adapter = catalogueMoshi.adapter<List<T>>(Types.newParameterizedType(List::class.java, dto))
                adapter.fromJson(get(path)).orEmpty().map(map)
            }
        }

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
