/*
 * Asks the app's backend for a movie's download URL by the given tmdbId. The URL is returned only
 * when the JSON reply reports success and the URL passes the playable-stream check; every other
 * outcome, including errors, yields null.
 */
package com.example.data.download

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

internal suspend fun MovieDownloadManager.resolveStreamFromBackend(tmdbId: Int): String? =
        withContext(Dispatchers.IO) {
            try {
                val base = MovieDownloadManager.backendApiBaseUrl.trimEnd('/')
                val req =
                    Request.Builder()
                        .url("$base/api/download/movie/$tmdbId")
                        .header("User-Agent", "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                        .build()

                val res = MovieDownloadManager.segmentDownloadClient.newCall(req).execute()
                if (res.isSuccessful) {
                    val body = res.body?.string()
                    if (!body.isNullOrBlank()) {
                        val json = JSONObject(body)
                        if (json.optBoolean("success", false)) {
                            // A missing downloadUrl comes back as an empty string, not null.
                            val downloadUrl = json.optString("downloadUrl")
                            if (MovieDownloadManager.isPlayableStreamUrl(downloadUrl)) {
                                return@withContext downloadUrl
                            }
                        }
                    }
                }
                // Reading the body closed it; any other answer is closed here.
                res.close()
            } catch (_: Exception) {}
            // Reached on a failed status, blank body, false success flag, rejected URL or any
            // exception.
            null
        }
