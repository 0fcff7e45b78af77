/*
 * Deletes a download's local file, its ".assembling" temp file and its per-id staging folder. When
 * an item is known, the base folder is the file's parent. Without an item, only the staging folder
 * is removed, from the app's external movies folder. safePartsDir resolves the staging folder for
 * the id.
 */
package com.example.data.download

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Extension to delete downloading parts and local files when cancelled/deleted.
 */
internal suspend fun MovieDownloadManager.runCancelOrDeleteDownload(
    item: MovieDownloadItem?,
    context: Context,
    id: String
) {
    try {
        if (item != null) {
            val file = File(item.localFilePath)
            if (file.exists()) file.delete()
            val tempFile = File(file.parentFile, file.name + ".assembling")
            if (tempFile.exists()) tempFile.delete()
            // A file path with no parent falls back to filesDir as the base for the staging
            // folder.
            val sharedBase = file.parentFile ?: context.filesDir
            val stagingDir = safePartsDir(sharedBase, id)
            if (stagingDir.exists()) {
                stagingDir.deleteRecursively()
            }
        } else {
            // getExternalFilesDir can return null when external storage is unavailable, so
            // filesDir is used as the fallback.
            val sharedBase = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: context.filesDir
            val stagingDir = safePartsDir(sharedBase, id)
            if (stagingDir.exists()) {
                stagingDir.deleteRecursively()
            }
        }
    } catch (e: Exception) {
        // Failures are only printed, so callers never see an exception here, but any step after
        // the failing one is skipped.
        e.printStackTrace()
    }
}
