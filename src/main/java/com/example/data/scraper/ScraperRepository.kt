/*
 * Sends a title's TMDB id and name as JSON to the backend scrape endpoint and returns its links as
 * a Result. The blocking call runs on the IO dispatcher through the shared SmartDns client. Errors
 * come back as a failure rather than a throw, whether they come from HTTP, parsing or the network.
 */
package com.example.data.scraper

import com.example.data.api.BackendConfig
import com.example.data.network.SmartDns
import com.example.model.movie.MovieLink
import com.example.model.movie.ScraperRequest
import com.example.model.movie.ScraperResponse
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Asks the backend's scraper for a title's stream links: POST /api/scrape with a [ScraperRequest],
 * answered by a [ScraperResponse].
 */
class ScraperRepository {
    private val responseAdapter = Moshi.Builder().build().adapter(ScraperResponse::class.java)

    suspend fun scrapeLinks(tmdbId: Int, title: String): Result<List<MovieLink>> = withContext(Dispatchers.IO) {
        try {
            val request = ScraperRequest(tmdbId = tmdbId, title = title)
            // The body is built with JSONObject from the request's two fields, so the JSON keys
            // are fixed here as tmdbId and title.
            val body = JSONObject().put("tmdbId", request.tmdbId).put("title", request.title).toString()
            val httpRequest = Request.Builder()
                .url("${BackendConfig.getBaseUrl()}/api/scrape")
                .post(body.toRequestBody("application/json".toMediaType()))
                .build()
            SmartDns.okHttpClient.newCall(httpRequest).execute().use { response ->
                val reply = response.body?.string()?.let { responseAdapter.fromJson(it) }
                // A 2xx reply still fails when the body is missing or success is false. With no
                // parsed reply the message falls back to the status, e.g. "HTTP 502".
                if (!response.isSuccessful || reply == null || !reply.success) {
                    Result.failure(Exception(reply?.message ?: "HTTP ${response.code}"))
                } else {
                    Result.success(reply.links)
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
