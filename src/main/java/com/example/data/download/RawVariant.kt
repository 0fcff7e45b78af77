/*
 * Holds one playlist variant's frame size, bandwidth and stream URL.
 */
package com.example.data.download

data class RawVariant(val width: Int, val height: Int, val bandwidth: Long, val url: String)
