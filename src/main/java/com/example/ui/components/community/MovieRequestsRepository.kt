/*
 * Keeps the user's film requests as one JSON array string in private SharedPreferences.
 * getRequests parses that string. addRequest reads the list, puts the new entry first and writes
 * the whole array back.
 */
package com.example.ui.components.community

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The films the user asked for ("Omba Filamu"), kept on the phone like the comments, newest first.
 */
object MovieRequestsRepository {

    private const val PREFS_NAME = "techboy_movie_requests_prefs"
    private const val KEY_REQUESTS = "movie_requests"

    fun getRequests(context: Context): List<MovieRequestEntry> {
        val savedJsonStr = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_REQUESTS, null)
        val list = mutableListOf<MovieRequestEntry>()
        // A missing or blank stored value gives an empty list.
        if (!savedJsonStr.isNullOrBlank()) {
            try {
                // If the stored text is not a valid JSON array, this constructor throws, and the
                // catch below returns the empty list.
                val array = JSONArray(savedJsonStr)
                for (i in 0 until array.length()) {
                    // Elements that are not objects are skipped. Missing fields default to empty
                    // text, and a missing status defaults to "Inasubiri".
                    val o = array.optJSONObject(i) ?: continue
                    list.add(
                        MovieRequestEntry(
                            title = o.optString("title", ""),
                            notes = o.optString("notes", ""),
                            dateStr = o.optString("dateStr", ""),
                            status = o.optString("status", "Inasubiri")
                        )
                    )
                }
            } catch (e: Exception) {}
        }
        return list
    }

    fun addRequest(context: Context, title: String, notes: String): List<MovieRequestEntry> {
        val current = getRequests(context).toMutableList()
        // The date is fixed as text when the request is added: day, short month name in the
        // device's language at that moment, year and 24-hour time.
        val dateStr = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(Date())
        // Inserting at index 0 keeps the list newest first.
        current.add(0, MovieRequestEntry(title.trim(), notes.trim(), dateStr, "Inasubiri"))

        val array = JSONArray()
        current.forEach { r ->
            val o = JSONObject()
            o.put("title", r.title)
            o.put("notes", r.notes)
            o.put("dateStr", r.dateStr)
            o.put("status", r.status)
            array.put(o)
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getRequests already sees the new entry.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_REQUESTS, array.toString()).apply()
        return current
    }
}
