package com.example.ui.components.player

import android.content.Context
import com.example.BuildConfig
import com.example.data.network.SmartDns
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray

object SubtitleRepository {

    /**
     * Fetches subtitle options from the Wyzie Subs API
     */
    suspend fun fetchAvailableSubtitles(
        context: Context,
        tmdbId: Int,
        isSeries: Boolean = false,
        season: Int = 1,
        episode: Int = 1
    ): List<SubtitleTrackItem> = withContext(Dispatchers.IO) {
        val results = mutableListOf<SubtitleTrackItem>()
        try {
            // Season and episode are sent only for series.
            val searchUrl = if (isSeries) {
                "${BuildConfig.SUBTITLES_BASE_URL}/search?id=$tmdbId&season=$season&episode=$episode"
            } else {
                "${BuildConfig.SUBTITLES_BASE_URL}/search?id=$tmdbId"
            }

            val request = Request.Builder()
                .url(searchUrl)
                .header("User-Agent", "Mozilla/5.0")
                .build()

            SmartDns.okHttpClient.newCall(request).execute().use { resp ->
                if (resp.isSuccessful) {
                    // A missing body becomes an empty string. JSONArray then throws, and the empty
                    // list is returned.
                    val bodyStr = resp.body?.string() ?: ""
                    val jsonArray = JSONArray(bodyStr)
                    for (i in 0 until jsonArray.length()) {
                        // Array entries that are not objects are skipped.
                        val obj = jsonArray.optJSONObject(i) ?: continue
                        val downloadUrl = obj.optString("url", "")
                        val langRaw = obj.optString("language", "en").lowercase()
                        
                        // Falls back to the upper-cased language code when no display name is
                        // given.
                        var displayLabel = obj.optString("display", langRaw.uppercase())
                        
                        // Keep only http(s) links and decorate major language codes
                        if (downloadUrl.startsWith("http")) {
                            val clean = when {
                                langRaw.startsWith("sw") -> "🇹🇿 Kiswahili ($displayLabel)"
                                langRaw.startsWith("en") -> "🇬🇧 English ($displayLabel)"
                                langRaw.startsWith("fr") -> "🇫🇷 Français ($displayLabel)"
                                langRaw.startsWith("ar") -> "🇸🇦 العربية ($displayLabel)"
                                langRaw.startsWith("es") -> "🇪🇸 Español ($displayLabel)"
                                else -> displayLabel
                            }
                            results.add(
                                SubtitleTrackItem(
                                    id = obj.optString("id", i.toString()),
                                    languageCode = langRaw,
                                    languageLabel = clean,
                                    downloadUrl = downloadUrl,
                                    isRawSrt = obj.optString("format").lowercase() in setOf("srt", "vtt")
                                )
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Keep whatever was collected before the failure
        }

        // Deduplicate by label, put Swahili then English first, and return at most 10 tracks
        return@withContext results
            .distinctBy { it.languageLabel }
            .sortedBy { 
                // sortedBy is stable, so tracks keep their API order within each rank.
                when {
                    it.languageCode.startsWith("sw") -> 0
                    it.languageCode.startsWith("en") -> 1
                    else -> 2
                }
            }
            .take(10)
    }

    /**
     * Downloads and caches the SRT sidecar file locally in context filesDir/subtitles
     */
    suspend fun downloadSubtitleToCacheDir(
        context: Context,
        trackUrl: String,
        tmdbId: Int,
        fileNameSuffix: String,
        forceRefresh: Boolean = false
    ): File? = withContext(Dispatchers.IO) {
        try {
            val subDir = File(context.filesDir, "subtitles")
            subDir.mkdirs()

            // There is one file per title and suffix, so a later track with the same suffix
            // overwrites the earlier file.
            val fileName = "sub_${tmdbId}_${fileNameSuffix}.srt"
            val targetFile = File(subDir, fileName)
            // Rejects a suffix that would resolve the file outside the subtitles directory,
            // such as one containing "../".
            if (!targetFile.canonicalPath.startsWith(subDir.canonicalPath + File.separator)) {
                return@withContext null
            }
            // A file already cached is reused unless a fresh download is asked for.
            if (!forceRefresh && targetFile.length() > 0) return@withContext targetFile

            val request = Request.Builder().url(trackUrl).build()
            SmartDns.okHttpClient.newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext null
                val text = resp.body?.string() ?: ""
                // Blank bodies are never written, so no empty file is cached.
                if (text.isBlank()) return@withContext null

                targetFile.writeText(text)
                return@withContext targetFile
            }
        } catch (e: Exception) {
            // Any network or file error yields null.
            return@withContext null
        }
    }
}
