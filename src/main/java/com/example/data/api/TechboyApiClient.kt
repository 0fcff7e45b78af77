package com.example.data.api

import android.content.Context
import com.example.data.network.SmartDns
import com.squareup.moshi.Moshi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Client of the app's own backend (base URL from [BackendConfig]).
 */
class TechboyApiClient(context: Context) {
    private val baseUrl = BackendConfig.getBaseUrl(context)
    private val moshi = Moshi.Builder().build()

    /** The newest published app version: `GET /api/app/version`. */
    suspend fun fetchAppVersion(): Result<AppVersionDto> = withContext(Dispatchers.IO) {
        runCatching {
            val body = get("/api/app/version")
            moshi.adapter(AppVersionDto::class.java).fromJson(body)
                ?: throw IllegalStateException("Empty version reply")
        }
    }

    private fun get(path: String): String {
        val request = Request.Builder().url(baseUrl + path).get().build()
        SmartDns.okHttpClient.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
            return body
        }
    }
}
