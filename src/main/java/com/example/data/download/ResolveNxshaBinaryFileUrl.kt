/*
 * Turns a share, redirect or wrapper link into a direct URL for a binary file, plus its size when
 * the server reports one. The input first loses any link or url query wrapper. Pixeldrain share
 * pages become API file URLs, and hubcloud drive pages are scraped through an intermediate page
 * for a storage link. A loop of up to seven byte-range probes then follows redirects by hand and
 * accepts the first response that looks like binary media.
 */
package com.example.data.download

import com.example.BuildConfig
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Returns the final URL with its total size in bytes, where 0 means the size is unknown. Returns
 * null when the input is not http(s), no binary is reached, or any step throws.
 */
internal suspend fun MovieDownloadManager.resolveNxshaBinaryFileUrl(rawUrl: String): Pair<String, Long>? = withContext(Dispatchers.IO) {
    try {
        var current = rawUrl.trim()
        if (!current.startsWith("http", true)) return@withContext null
        
        // Wrapper links carry the real target in a link or url parameter. A non-http value is
        // ignored, and a parse failure leaves current unchanged.
        try {
            val initialUri = android.net.Uri.parse(current)
            val directLink = initialUri.getQueryParameter("link") ?: initialUri.getQueryParameter("url")
            if (!directLink.isNullOrBlank() && directLink.startsWith("http", true)) {
                current = directLink
            }
        } catch (_: Exception) {}

        // Pixeldrain share pages: /u/<token> -> pixeldrain API file URL
        val pixeldrainShareMatch = Regex("pixeldrain\\.(?:dev|com)/u/([a-zA-Z0-9_-]+)").find(current)
        if (pixeldrainShareMatch != null) {
            current = "${BuildConfig.PIXELDRAIN_BASE_URL}/api/file/${pixeldrainShareMatch.groupValues[1]}?download"
        }

        // Hubcloud drive pages need two fetches: the drive page yields a hubcloud.php link, and
        // that page, requested with the drive page as Referer, yields the file link. If either
        // search finds nothing, current stays the drive URL and the probe loop below handles it. A
        // network error here instead ends the whole call with null.
        if (current.contains("hubcloud.", true) && current.contains("/drive/", true)) {
            val drivePage = Request.Builder()
                .url(current)
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                .build()
            MovieDownloadManager.progressiveDownloadClient.newCall(drivePage).execute().use { response ->
                val html = response.body?.string().orEmpty()
                // Links are taken from raw HTML, so the escaped &amp; is turned back into & before
                // the URL is requested.
                val botLink = Regex("https?://[^\"'\\s<>]*hubcloud\\.php\\?[^\"'\\s<>]+")
                    .find(html)
                    ?.value
                    ?.replace("&amp;", "&")
                if (!botLink.isNullOrBlank()) {
                    val botReq = Request.Builder()
                        .url(botLink)
                        .header("User-Agent", "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                        .header("Referer", current)
                        .build()
                    MovieDownloadManager.progressiveDownloadClient.newCall(botReq).execute().use { botRes ->
                        val botHtml = botRes.body?.string().orEmpty()
                        // Candidates are tried in order: a cloudflarestorage R2 link, then a gpdl
                        // or pixel hubcloud host, then a workers.dev URL containing .mkv or .mp4.
                        val finalLink = Regex("https?://[^\"'\\s<>]*r2\\.cloudflarestorage\\.com[^\"'\\s<>]+")
                            .find(botHtml)
                            ?.value
                            ?: Regex("https?://(?:gpdl|pixel)\\.hubcloud\\.[^\"'\\s<>]+")
                                .find(botHtml)
                                ?.value
                            ?: Regex("https?://[^\"'\\s<>]*workers\\.dev/[^\"'\\s<>]+\\.(?:mkv|mp4)[^\"'\\s<>]*")
                                .find(botHtml)
                                ?.value
                        if (!finalLink.isNullOrBlank()) {
                            current = finalLink.replace("&amp;", "&")
                        }
                    }
                }
            }
        }

        // Each pass makes one request. An accepted redirect moves on to the next pass and any
        // other answer ends the function, so seven redirects in a row fall through to null below.
        repeat(7) {
            try {
                val currentUri = android.net.Uri.parse(current)
                // Only link is unwrapped here, not url, so wrappers reached inside the loop must
                // use link.
                val directLink = currentUri.getQueryParameter("link")
                if (!directLink.isNullOrBlank() && directLink.startsWith("http", true)) {
                    current = directLink
                }
            } catch (_: Exception) {}

            // Range bytes=0-0 asks for just the first byte, so the probe learns type and size
            // without fetching the file.
            val req = Request.Builder()
                .url(current)
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                .header("Accept", "*/*")
                .header("Range", "bytes=0-0")
                .build()

            val res = MovieDownloadManager.noRedirectClient.newCall(req).execute()
            val code = res.code
            // Location is read by hand so every hop can be checked and unwrapped. The response is
            // closed first because its body is never read.
            if (code in listOf(301, 302, 303, 307, 308)) {
                val location = res.header("Location")
                res.close()
                if (location.isNullOrBlank()) {
                    return@withContext null
                }
                // A redirect to this location stops resolution with null instead of being
                // followed.
                if (location.contains("111477.xyz/bulk", true)) {
                    return@withContext null
                }
                current = MovieDownloadManager.resolveUrl(current, location)
                try {
                    val redirectedUri = android.net.Uri.parse(current)
                    val directLink = redirectedUri.getQueryParameter("link")
                    if (!directLink.isNullOrBlank() && directLink.startsWith("http", true)) {
                        current = directLink
                    }
                } catch (_: Exception) {}
                // Ends only this pass of repeat, so the next pass requests the new URL.
                return@repeat
            }

            val contentType = res.header("Content-Type")?.lowercase(Locale.US).orEmpty()
            val contentDisposition = res.header("Content-Disposition")?.lowercase(Locale.US).orEmpty()
            val totalFromRange = res.header("Content-Range")
                ?.substringAfter("/", "")
                ?.toLongOrNull()
                ?: 0L
            val contentLength = res.body?.contentLength() ?: 0L
            // Content-Length counts only when the server ignored the range and sent 200, since a
            // 206 body is just the one requested byte.
            val totalBytes = when {
                totalFromRange > 0L -> totalFromRange
                (code == 200 && contentLength > 0L) -> contentLength
                else -> 0L
            }
            // Requires a 200 or 206, at least one sign of binary content, and neither an HTML nor
            // a JSON type. For example, a 206 with video/mp4 passes, while a 200 text/html page
            // fails even when the URL matches the CDN check.
            val isBinary =
                (code == 200 || code == 206) && (
                    contentType.startsWith("video/") ||
                        contentType.contains("octet-stream") ||
                        contentType.contains("matroska") ||
                        contentDisposition.contains("attachment") ||
                        contentDisposition.contains("filename") ||
                        MovieDownloadManager.isDirectBinaryCdnUrl(current)
                    ) &&
                    !contentType.contains("text/html") &&
                    !contentType.contains("application/json")

            res.close()
            // Any non-redirect answer, including a 404 or an HTML page, ends the search here.
            return@withContext if (isBinary) Pair(current, totalBytes) else null
        }

        null
    } catch (_: Exception) {
        null
    }
}
