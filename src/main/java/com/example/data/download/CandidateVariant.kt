/*
 * Holds one stream variant's height, bandwidth and URL as a value.
 */
package com.example.data.download

internal data class CandidateVariant(val height: Int, val bandwidth: Long, val url: String)
