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

    @JvmField
    val TMDB_BASE_URL: String = setting("TMDB_BASE_URL", "https://api.themoviedb.org/3/", "/tmdb/3/")

    @JvmField
    val TMDB_IMAGE_BASE_URL: String = setting("TMDB_IMAGE_BASE_URL", "https://image.tmdb.org/t/p/", "/tmdbimg/t/p/")

    @JvmField
    val TMDB_API_KEY: String = System.getProperty("TMDB_API_KEY")?.takeIf { it.isNotBlank() } ?: "YOUR_TMDB_API_KEY"

    @JvmField
    val SUPABASE_BASE_URL: String = setting("SUPABASE_BASE_URL", "https://project-db.supabase.example/rest/v1/", "/supabase/rest/v1/")

    @JvmField
    val TAFSIRIWA_BASE_URL: String = setting("TAFSIRIWA_BASE_URL", "https://movies-catalog.example", "/tafsiriwa")

    @JvmField
    val NHD_API_BASE_URL: String = setting("NHD_API_BASE_URL", "https://nhdapi.st", "/nhd")

    @JvmField
    val NXSHA_BASE_URL: String = setting("NXSHA_BASE_URL", "https://nxsha.space", "/nxsha")

    /** The key the nxsha sources API encodes its query and reply with (shared with the stand-in). */
    @JvmField
    val NXSHA_KEY: String = System.getProperty("NXSHA_KEY")?.takeIf { it.isNotBlank() } ?: "nxsha-sources-key"

    @JvmField
    val PIXELDRAIN_BASE_URL: String = setting("PIXELDRAIN_BASE_URL", "https://pixeldrain.dev", "/pixeldrain")
    @JvmField
    val NHD_PLAYER_BASE_URL: String = setting("NHD_PLAYER_BASE_URL", "https://player.nhdapi.st", "/nhdplayer")

    @JvmField
    val VIDLINK_BASE_URL: String = setting("VIDLINK_BASE_URL", "https://vidlink.pro", "/vidlink")

    @JvmField
    val TWO_EMBED_BASE_URL: String = setting("TWO_EMBED_BASE_URL", "https://www.2embed.cc", "/2embed")

    @JvmField
    val VIDSRC_BASE_URL: String = setting("VIDSRC_BASE_URL", "https://vidsrc.xyz", "/vidsrc")

    @JvmField
    val SUBTITLES_BASE_URL: String = setting("SUBTITLES_BASE_URL", "https://sub.wyzie.ru", "/wyzie")

    @JvmField
    val VAST_AD_URL: String = setting("VAST_AD_URL", "https://unfolded-uncle.com/YOUR_VAST_TAG_ID", "/vast/YOUR_VAST_TAG_ID")

    /** The page the reward ad shows once a download has started (NhdDownloadPortalDialog). */
    @JvmField
    val DOWNLOAD_AD_URL: String = setting("DOWNLOAD_AD_URL", "https://unfolded-uncle.com/YOUR_AD_PAGE_ID", "/vast/page/YOUR_AD_PAGE_ID")

    private fun setting(name: String, default: String, standInPrefix: String): String =
        System.getProperty(name)?.takeIf { it.isNotBlank() }
            ?: System.getProperty("SERVERS_URL")?.takeIf { it.isNotBlank() }?.let { it.removeSuffix("/") + standInPrefix }
            ?: default
}
