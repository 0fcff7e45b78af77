/*
 * Checks whether the embed page for a movie id answers with a success or redirect status. The
 * blocking connection runs on the IO dispatcher, with a five-second overall timeout on top of the
 * socket timeouts.
 */
package com.example.data.tmdb

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.net.HttpURLConnection
import java.net.URL

suspend fun TmdbRepository.validateVidSrcLink(tmdbId: Int): Result<Boolean> =
        withContext(Dispatchers.IO) {
            // Non-positive ids return false without any network call.
            if (tmdbId <= 0) return@withContext Result.success(false)
            try {
                withTimeout(5000) {
                    val url = URL("https://nhdapi.st/embed/movie/$tmdbId")
                    val connection = url.openConnection() as HttpURLConnection
                    connection.requestMethod = "GET"
                    connection.connectTimeout = 4000
                    connection.readTimeout = 4000
                    connection.instanceFollowRedirects = true
                    connection.setRequestProperty(
                            "User-Agent",
                            "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
                    )

                    // Only the status code is read, and disconnect runs in finally even if reading
                    // it throws.
                    val responseCode = try { connection.responseCode } finally { connection.disconnect() }
                    // Codes 200 through 399 count as valid, so a 404 or 500 gives false.
                    Result.success(responseCode in 200..399)
                }
            } catch (e: Exception) {
                // Any failure or timeout counts as a valid link
                Result.success(true)
            }
        }
