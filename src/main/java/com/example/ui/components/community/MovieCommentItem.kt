/*
 * Holds one star-rated comment with its display timestamp text.
 */
package com.example.ui.components.community

data class MovieCommentItem(
    val author: String,
    val text: String,
    val stars: Int,
    val timestampStr: String
)
