/*
 * Lists fixed media categories, each pairing a lowercase id and icon name with a Swahili display
 * title.
 */
package com.example.model

enum class MediaCategory(
    val id: String,
    val title: String,
    val iconName: String
) {
    ALL("all", "Zote", "all"),
    TANZANIA("tanzania", "🇹🇿 Tanzania TV", "tanzania"),
    MOVIES("movies", "🎬 Filamu", "movies"),
    SERIES("series", "📺 Tamthilia", "series"),
    SPORTS("sports", "⚽ Michezo", "sports"),
    LIVE("live", "🔴 Moja kwa Moja", "live"),
    /**
     * Its id and icon name are shortened to "doc".
     */
    DOCUMENTARY("doc", "🌍 Makala", "doc")
}
