/*
 * Holds one movie request with its notes, date text and status.
 */
package com.example.ui.components.community

data class MovieRequestEntry(
    val title: String,
    val notes: String,
    val dateStr: String,
    val status: String
)
