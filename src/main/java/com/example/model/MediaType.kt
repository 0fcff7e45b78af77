/*
 * Lists media kinds, each carrying a Swahili and an English display label.
 */
package com.example.model

enum class MediaType(val labelSwahili: String, val labelEnglish: String) {
    MOVIE("Filamu", "Movie"),
    SERIES("Tamthilia", "Series"),
    SPORT("Michezo", "Sports"),
    LIVE_TV("Moja kwa Moja", "Live TV"),
    DOCUMENTARY("Makala", "Documentary"),
    TECH_SHOW("Special", "Special")
}
