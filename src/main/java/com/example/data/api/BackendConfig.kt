package com.example.data.api

import android.content.Context
import com.example.BuildConfig

object BackendConfig {
    // Default active Render backend
    const val DEFAULT_RENDER_BASE_URL = "https://stream-backend.example"
    
    // SonicPesa Render backend
    const val SONICPESA_RENDER_BASE_URL = "https://stream-backend.example"

    fun getBaseUrl(context: Context? = null): String {
        // Safe reflective lookup of BuildConfig.RENDER_API_BASE_URL
        val url = try {
            // Reflection lets this compile even when the field is absent; any failure falls back
            // to the default.
            val field = BuildConfig::class.java.getField("RENDER_API_BASE_URL")
            field.get(null) as? String
        } catch (e: Exception) {
            null
        }

        // Return the URL from build config if it isn't placeholder, otherwise default
        return if (url.isNullOrBlank() || 
            url.contains("your-service") || 
            url.contains("legacy-api.example")) {
            // Blank or placeholder values fall back to the default URL.
            DEFAULT_RENDER_BASE_URL
        } else {
            url.trim().removeSuffix("/")
        }
    }
}
