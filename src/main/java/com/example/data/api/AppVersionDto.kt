/*
 * Holds one app version record as read from JSON with snake_case keys; is_mandatory falls back to
 * false when its key is absent.
 */
package com.example.data.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppVersionDto(
    @Json(name = "version_name") val version_name: String,
    @Json(name = "latest_version_code") val latest_version_code: Int,
    @Json(name = "download_url") val download_url: String,
    @Json(name = "release_notes") val release_notes: String,
    @Json(name = "is_mandatory") val is_mandatory: Boolean = false
)
