package com.example

/**
 * The app's build settings. The base URLs of the outside servers default to the ones the code
 * names; a run points them elsewhere (the stand-ins of stubs/) with system properties of the same
 * name, e.g. -DRENDER_API_BASE_URL=http://127.0.0.1:8090.
 */
object BuildConfig {
    const val APPLICATION_ID = "com.example"
    const val VERSION_CODE = 200

    @JvmField
    val RENDER_API_BASE_URL: String = setting("RENDER_API_BASE_URL", "https://stream-backend.example")

    private fun setting(name: String, default: String): String =
        System.getProperty(name)?.takeIf { it.isNotBlank() } ?: default
}
