/*
 * Exposes the media catalog and account operations as suspend functions. Each one passes its
 * arguments to a single API client and returns that client's Result unchanged, so callers receive
 * success or failure as a Result value without it being unwrapped here.
 */
package com.example.data

import android.content.Context
import com.example.data.api.AuthResult
import com.example.data.api.TechboyApiClient
import com.example.model.HeroSlide
import com.example.model.MediaItem

/**
 * Repository handling media catalog fetches and auth operations.
 */
class MediaRepository(context: Context) {
    /**
     * One client is built from the given Context when the repository is created, and every method
     * below shares it.
     */
    private val apiClient = TechboyApiClient(context)

    suspend fun getHeroSlides(): Result<List<HeroSlide>> = apiClient.fetchHeroSlides()

    suspend fun getMovies(): Result<List<MediaItem>> = apiClient.fetchMovies()

    suspend fun getSeries(): Result<List<MediaItem>> = apiClient.fetchSeries()

    suspend fun getSports(): Result<List<MediaItem>> = apiClient.fetchSports()

    suspend fun getLiveChannels(): Result<List<MediaItem>> = apiClient.fetchLiveChannels()

    suspend fun loginWithPassword(email: String, password: String): Result<AuthResult> =
        apiClient.loginWithPassword(email, password)

    suspend fun signUp(name: String, email: String, password: String): Result<AuthResult> =
        apiClient.signUp(name, email, password)

    suspend fun forgotPassword(email: String): Result<String> =
        apiClient.forgotPassword(email)

    /**
     * Sending an OTP returns a plain String result, while verifying the emailed token returns an
     * AuthResult, the same type the password login and sign-up return.
     */
    suspend fun sendEmailOtp(email: String): Result<String> =
        apiClient.sendEmailOtp(email)

    suspend fun verifyEmailOtp(email: String, token: String): Result<AuthResult> =
        apiClient.verifyEmailOtp(email, token)
}
