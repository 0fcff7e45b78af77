package com.example

/**
 * The app's build settings. The base URL of each outside server defaults to the one the code
 * names; a run points it elsewhere with a system property of the same name, or points them all at
 * the stand-ins of stubs/ with -DSERVERS_URL=http://127.0.0.1:18090 (each under its own prefix).
 */
object BuildConfig {
    const val APPLICATION_ID = "com.example"
    const val VERSION_CODE = 200

    @JvmField
    val RENDER_API_BASE_URL: String = setting("RENDER_API_BASE_URL", "https://stream-backend.example", "")

    private fun setting(name: String, default: String, standInPrefix: String): String =
        System.getProperty(name)?.takeIf { it.isNotBlank() }
            ?: System.getProperty("SERVERS_URL")?.takeIf { it.isNotBlank() }?.let { it.removeSuffix("/") + standInPrefix }
            ?: default
}
