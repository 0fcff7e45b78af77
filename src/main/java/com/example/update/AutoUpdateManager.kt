/*
 * Asks the version API whether a newer build exists and can download an APK over a dedicated
 * OkHttp client and hand it to the installer. checkForUpdate runs on the IO dispatcher and yields
 * the version record only when it has a download URL and a higher version code.
 * downloadAndInstallApk streams the file to a fixed cache path, reports progress, and checks that
 * the result looks like an APK. It calls every callback on the Main dispatcher. Both methods turn
 * failures into a null result or an onError call instead of throwing, except for cancellation,
 * which is rethrown.
 */
package com.example.update

import android.content.Context
import com.example.BuildConfig
import com.example.data.api.AppVersionDto
import com.example.data.api.TechboyApiClient
import com.example.data.network.SmartDns
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Checks the app version API for a newer build and offers in-app APK download.
 */
object AutoUpdateManager {

    /** OkHttp client for APK downloads: built from SmartDns with longer timeouts, redirects and retries. */
    private val apkHttpClient: OkHttpClient by lazy {
        // newBuilder keeps the SmartDns client's settings and shares its connection pool and
        // dispatcher, and overrides only the options listed here.
        SmartDns.okHttpClient.newBuilder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * Returns [AppVersionDto] when the API reports a version code above this build's with a download URL.
     * Returns null on any failure or when no newer build is available.
     */
    suspend fun checkForUpdate(context: Context): AppVersionDto? = withContext(Dispatchers.IO) {
        // Only the fetch is guarded: a thrown exception returns null at once, while takeIf and
        // getOrNull turn an unsuccessful result into null.
        val latest = try {
            TechboyApiClient(context).fetchAppVersion()
        } catch (e: Exception) {
            return@withContext null
        }
            .takeIf { it.isSuccess }
            ?.getOrNull()

        // Only version codes above this build's count as a newer build
        if (latest == null ||
            latest.download_url.isBlank() ||
            latest.latest_version_code <= BuildConfig.VERSION_CODE
        ) {
            // Example: with VERSION_CODE 12, a record reporting 12, or one with a blank URL, gives
            // null, while 13 with a URL is returned.
            return@withContext null
        }
        latest
    }

    /**
     * Pakua APK kutoka [downloadUrl] hadi
     * `externalCacheDir (au cacheDir)/updates/exampletv_update.apk`, kisha kisakinishaji.
     *
     * Progress: [onProgress] `(0f..1f, bytesRead, totalBytes)` — kwenye Main thread.
     * [onError]: ujumbe wa hitilafu wa kirafiki (Main thread).
     * [onReadyToInstall]: faili tayari (pia unaweza kupuuza; kisakinishaji kinaendeshwa ndani ya kazi hii).
     */
    suspend fun downloadAndInstallApk(
        context: Context,
        downloadUrl: String,
        onProgress: (fraction: Float, bytesRead: Long, totalBytes: Long) -> Unit,
        onReadyToInstall: (apkFile: File) -> Unit = {},
        onError: (String) -> Unit,
    ) {
        // Each return@withContext below leaves this IO block, which ends the function, and use
        // still closes the response on the way out.
        withContext(Dispatchers.IO) {
            try {
                // Trimming stops stray whitespace from reaching url(); a malformed URL makes url()
                // throw, and the final catch reports that as an error.
                val trimmed = downloadUrl.trim()
                if (trimmed.isBlank()) {
                    withContext(Dispatchers.Main) { onError("Kiungo cha kupakua toleo jipya hakipo.") }
                    return@withContext
                }
                val req = Request.Builder()
                    .url(trimmed)
                    .header(
                        "User-Agent",
                        "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 Chrome/120.0.0.0 Mobile Safari/537.36",
                    )
                    .header("Accept", "*/*")
                    .get()
                    .build()
                // execute blocks this IO thread, and since the client follows redirects, resp is
                // the final response after any redirects.
                apkHttpClient.newCall(req).execute().use { resp ->
                    if (!resp.isSuccessful) {
                        withContext(Dispatchers.Main) {
                            onError("Imeshindwa kupakua sasisho (HTTP ${resp.code}). Jaribu tena.")
                        }
                        return@withContext
                    }
                    val body = resp.body
                    if (body == null) {
                        withContext(Dispatchers.Main) { onError("Faili la sasisho ni tupu.") }
                        return@withContext
                    }
                    // externalCacheDir can be null when external storage is unavailable, so the
                    // internal cache is used instead.
                    val base = context.externalCacheDir ?: context.cacheDir
                    val updatesDir = File(base, "updates")
                    if (!updatesDir.exists()) {
                        updatesDir.mkdirs()
                    }
                    val outFile = File(updatesDir, "exampletv_update.apk")
                    // The fixed file name means each download replaces the previous one.
                    if (outFile.exists()) {
                        outFile.delete()
                    }
                    // contentLength is -1 when the length is unknown, and progress then stays at a
                    // fixed 0.5.
                    val totalFromHeader = body.contentLength()
                    var readTotal = 0L
                    var lastProgressAt = 0L
                    body.byteStream().use { input ->
                        FileOutputStream(outFile).use { fos ->
                            val buf = ByteArray(64 * 1024)
                            while (true) {
                                val n = input.read(buf)
                                if (n == -1) break
                                // Checked after every read, so cancelling the job throws
                                // CancellationException here and use closes both streams.
                                coroutineContext.ensureActive()
                                fos.write(buf, 0, n)
                                readTotal += n
                                val now = System.currentTimeMillis()
                                // Reports at most every 150 ms, plus once when the header length
                                // is reached; for example, 2,500,000 of 10,000,000 bytes gives
                                // 0.25. The first chunk always reports because lastProgressAt
                                // starts at 0.
                                if (now - lastProgressAt >= 150L || (totalFromHeader > 0 && readTotal >= totalFromHeader)) {
                                    lastProgressAt = now
                                    val f = if (totalFromHeader > 0) {
                                        (readTotal.toFloat() / totalFromHeader.toFloat()).coerceIn(0f, 1f)
                                    } else {
                                        0.5f
                                    }
                                    withContext(Dispatchers.Main) {
                                        onProgress(f, readTotal, totalFromHeader)
                                    }
                                }
                            }
                            fos.flush()
                        }
                    }
                    // A valid APK is a ZIP archive and starts with "PK"
                    val headOk = outFile.exists() && outFile.length() > 500_000L &&
                        try {
                            // Reached only after the size test passes, so files of 500,000 bytes
                            // or less are rejected without being opened; any read error counts as
                            // invalid.
                            FileInputStream(outFile).use { fis ->
                                val a = fis.read()
                                val b = fis.read()
                                a == 0x50 && b == 0x4B
                            }
                        } catch (e: Exception) {
                            false
                        }
                    if (!headOk) {
                        // The rejected file is deleted so it does not stay in the cache.
                        outFile.delete()
                        withContext(Dispatchers.Main) {
                            onError(
                                "Faili lililopakuliwa si APK halali. Hakikisha download_url kwenye Supabase ni direct link ya APK.",
                            )
                        }
                        return@withContext
                    }
                    withContext(Dispatchers.Main) {
                        // A final 1f report is forced because throttling or an unknown length can
                        // leave the last update short of complete; totalBytes is reported as the
                        // bytes actually read.
                        onProgress(1f, readTotal, readTotal)
                        onReadyToInstall(outFile)
                        InAppUpdateInstaller.installApkFile(context, outFile)
                    }
                }
            } catch (c: CancellationException) {
                // Rethrown so cancellation propagates instead of being reported through onError.
                throw c
            } catch (e: Exception) {
                // Any other failure, such as an I/O or connection error, reaches the caller only
                // as a message, with the exception's message when it has one.
                withContext(Dispatchers.Main) {
                    onError("Hitilafu ya mtandao wakati wa kupakua: ${e.message ?: "Jaribu tena"}")
                }
            }
        }
    }
}
