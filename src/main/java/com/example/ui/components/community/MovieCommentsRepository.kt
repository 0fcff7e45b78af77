/*
 * Stores each movie's comments as a JSON array string in private shared preferences, under
 * "comments_" plus the tmdb id. getCommentsForMovie parses that string and, when nothing usable
 * comes out, returns two built-in sample comments that name the movie title. addComment builds on
 * getCommentsForMovie, puts the new comment first and writes back at most 40 entries. As a result,
 * the sample comments shown for a movie with no stored comments get saved along with its first
 * real comment.
 */
package com.example.ui.components.community

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object MovieCommentsRepository {

    private const val PREFS_NAME = "techboy_movie_comments_prefs"

    fun getCommentsForMovie(context: Context, tmdbId: Int, movieTitle: String): List<MovieCommentItem> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val savedJsonStr = prefs.getString("comments_$tmdbId", null)
        val list = mutableListOf<MovieCommentItem>()

        // Any parse error is swallowed, so a malformed string leaves the list empty, and the
        // sample comments below are returned instead.
        if (!savedJsonStr.isNullOrBlank()) {
            try {
                val array = JSONArray(savedJsonStr)
                for (i in 0 until array.length()) {
                    // Array items that are not objects are skipped, and missing fields fall back
                    // to the defaults given.
                    val o = array.optJSONObject(i) ?: continue
                    list.add(
                        MovieCommentItem(
                            author = o.optString("author", "Mdau"),
                            text = o.optString("text", ""),
                            stars = o.optInt("stars", 5),
                            timestampStr = o.optString("timestampStr", "Leo")
                        )
                    )
                }
            } catch (e: Exception) {}
        }

        // Si maoni chaguzi kama sampuli ya Kiswahili
        if (list.isEmpty()) {
            list.add(
                MovieCommentItem(
                    author = "Baraka TZ",
                    text = "Hii \"$movieTitle\" ni kali sana! Picha iko clear 1080p na kupakua imechukua dakika chache tu 🔥",
                    stars = 5,
                    timestampStr = "Wadau wa TechBoy TV"
                )
            )
            list.add(
                MovieCommentItem(
                    author = "Neema M.",
                    text = "Nimeipenda sana, sauti na ubora wake uko vizuri mno.",
                    stars = 5,
                    timestampStr = "Mdau"
                )
            )
        }
        return list
    }

    fun addComment(context: Context, tmdbId: Int, movieTitle: String, author: String, text: String, stars: Int): List<MovieCommentItem> {
        val current = getCommentsForMovie(context, tmdbId, movieTitle).toMutableList()
        val fmt = SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault())
        val timeStr = fmt.format(Date())

        // Blank authors get a default name and stars are clamped, so 0 becomes 1 and 9 becomes 5.
        val newComment = MovieCommentItem(
            author = if (author.isBlank()) "Mdau wa TechBoy" else author,
            text = text.trim(),
            stars = stars.coerceIn(1, 5),
            timestampStr = timeStr
        )
        current.add(0, newComment) // Maoni mapya hushukia  juu

        // Save JSON
        val array = JSONArray()
        // Only the newest 40 are saved, but the returned list is not trimmed: with 40 already
        // stored, the caller gets 41 while the next read yields 40.
        current.take(40).forEach { c ->
            val o = JSONObject()
            o.put("author", c.author)
            o.put("text", c.text)
            o.put("stars", c.stars)
            o.put("timestampStr", c.timestampStr)
            array.put(o)
        }

        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString("comments_$tmdbId", array.toString()).apply()
        return current
    }
}
