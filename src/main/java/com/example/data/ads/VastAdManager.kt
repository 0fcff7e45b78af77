/*
 * Fetches a VAST XML document over HTTP and parses it into a VastAdData with one media file URL,
 * an optional click-through URL and tracking URLs grouped by event; it also sends GET requests to
 * tracking URLs on demand. fetchVastAd runs on the IO dispatcher and passes the response body to
 * parseVastXml, which walks the XML with a pull parser and uses parseSkipOffset for the skip
 * delay. Both network paths share one OkHttpClient. Fetch failures of any kind end in null, while
 * pixel failures are ignored one URL at a time.
 */
package com.example.data.ads

import android.util.Xml
import com.example.BuildConfig
import java.io.StringReader
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.xmlpull.v1.XmlPullParser

/**
 * Hilltop Ads VAST Manager
 * Fetches VAST XML, extracts MP4 URL, CTA click URL, and all typed tracking pixels.
 */
object VastAdManager {

    val HILLTOP_VAST_URL = BuildConfig.VAST_AD_URL

    /**
     * Shared by the fetch and the pixel calls, with 4-second connect and read timeouts; redirects
     * are followed to their end.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(4L, TimeUnit.SECONDS)
        .readTimeout(4L, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    /**
     * Returns null on a non-2xx status, a blank body, any exception, or a document with no usable
     * media file.
     */
    suspend fun fetchVastAd(): VastAdData? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url(HILLTOP_VAST_URL)
                .header("Referer", "https://streaming-site.example/")
                .header("User-Agent", "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36")
                .build()

            // use closes the response on the early returns as well.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext null

                // A missing body becomes an empty string so the blank check below covers both
                // cases.
                val xmlString = response.body?.string() ?: ""
                if (xmlString.isBlank()) return@withContext null

                parseVastXml(xmlString)
            }
        } catch (e: Exception) {
            null 
        }
    }

    /**
     * URLs are requested one after another; a failure on one does not stop the rest, and each
     * response is closed without reading its body.
     */
    suspend fun fireTrackingPixels(urls: List<String>) {
        withContext(Dispatchers.IO) {
            for (url in urls) {
                // The prefix check also admits https URLs and skips anything else, such as blank
                // entries.
                if (url.startsWith("http")) {
                    try {
                        val req = Request.Builder()
                            .url(url)
                            .header("Referer", "https://streaming-site.example/")
                            .build()
                        client.newCall(req).execute().close()
                    } catch (_: Exception) { }
                }
            }
        }
    }

    /**
     * Tags are matched by name wherever they appear; nextText consumes each element's text, and
     * any parse error makes the whole result null.
     */
    private fun parseVastXml(xmlText: String): VastAdData? {
        return try {
            var mediaFileUrl: String? = null
            var clickThroughUrl: String? = null

            val impressions = mutableListOf<String>()
            val clickTracking = mutableListOf<String>()
            val startTracking = mutableListOf<String>()
            val firstQuartile = mutableListOf<String>()
            val midpoint = mutableListOf<String>()
            val thirdQuartile = mutableListOf<String>()
            val complete = mutableListOf<String>()
            val skip = mutableListOf<String>()

            // Used when no Linear element is found.
            var skipOffset = 5

            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xmlText))

            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "MediaFile" -> {
                            // The type attribute may be absent, in which case the file counts only
                            // while no URL is chosen. For example, video/webm followed by
                            // video/mp4 yields the mp4, and two mp4 entries yield the second.
                            val type = parser.getAttributeValue(null, "type")
                            val url = parser.nextText().trim()
                            if (url.startsWith("http")) {
                                // Take the first media file, but let a later MP4 replace it
                                if (mediaFileUrl == null || (type?.contains("mp4", ignoreCase = true) == true)) {
                                    mediaFileUrl = url
                                }
                            }
                        }
                        "ClickThrough" -> {
                            val url = parser.nextText().trim()
                            if (url.startsWith("http")) {
                                // A later ClickThrough overwrites an earlier one.
                                clickThroughUrl = url
                            }
                        }
                        "Impression" -> {
                            val url = parser.nextText().trim()
                            if (url.startsWith("http")) impressions.add(url)
                        }
                        "ClickTracking" -> {
                            val url = parser.nextText().trim()
                            if (url.startsWith("http")) clickTracking.add(url)
                        }
                        "Tracking" -> {
                            val eventName = parser.getAttributeValue(null, "event")
                            val url = parser.nextText().trim()
                            if (url.startsWith("http") && eventName != null) {
                                // Event names other than these six are dropped.
                                when (eventName) {
                                    "start" -> startTracking.add(url)
                                    "firstQuartile" -> firstQuartile.add(url)
                                    "midpoint" -> midpoint.add(url)
                                    "thirdQuartile" -> thirdQuartile.add(url)
                                    "complete" -> complete.add(url)
                                    "skip" -> skip.add(url)
                                }
                            }
                        }
                        "Linear" -> {
                            val offset = parser.getAttributeValue(null, "skipoffset")
                            // A later Linear element replaces the earlier value, and a Linear
                            // element without the attribute resets it to 5.
                            skipOffset = parseSkipOffset(offset)
                        }
                    }
                }
                eventType = parser.next()
            }

            // Tracking data alone is not returned without something to play.
            if (mediaFileUrl == null) return null

            VastAdData(
                mediaFileUrl = mediaFileUrl,
                clickThroughUrl = clickThroughUrl,
                impressionTracking = impressions,
                clickTracking = clickTracking,
                startTracking = startTracking,
                firstQuartileTracking = firstQuartile,
                midpointTracking = midpoint,
                thirdQuartileTracking = thirdQuartile,
                completeTracking = complete,
                skipTracking = skip,
                skipAfterSeconds = skipOffset
            )

        } catch (e: Exception) {
            null
        }
    }

    // Accepts "HH:MM:SS", "HH:MM:SS.mmm" or plain seconds; percentages and missing values fall back to 5
    private fun parseSkipOffset(offsetStr: String?): Int {
        if (offsetStr.isNullOrBlank() || offsetStr.endsWith("%")) return 5
        // For "00:00:10.500", the parts are 0, 0 and 10, giving 10 seconds. "00:00:20" gives 20,
        // which is clamped to 15. "01:30" has two parts, so it falls to the branch below and gives
        // 5.
        val parts = offsetStr.split(":").mapNotNull { it.toDoubleOrNull()?.toInt() }
        return if (parts.size == 3) {
            val seconds = parts[0] * 3600 + parts[1] * 60 + parts[2]
            seconds.coerceIn(3, 15)
        } else {
            // "2" becomes 3 after clamping; a decimal such as "7.5" fails toIntOrNull and falls
            // back to 5.
            val num = offsetStr.toIntOrNull() ?: 5
            num.coerceIn(3, 15)
        }
    }
}
