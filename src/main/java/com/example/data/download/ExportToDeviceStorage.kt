/*
 * Copies a finished download from app-private storage into shared device storage and marks the
 * item as saved. The item is found in _downloads by id, and its local file must exist and be
 * non-empty. The file suffix then sets the display name and MIME type. On Android 10 and later the
 * bytes go into a pending MediaStore video row under Movies/CinevaultTV, and the pending flag is
 * cleared once the copy is done. Older versions write into the public Downloads folder and ask the
 * media scanner to index the file. Both paths call updateItem before returning a success message,
 * and any exception is returned as Result.failure.
 */
package com.example.data.download

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MovieDownloadManager.exportToDeviceStorage(context: Context, id: String): Result<String> = withContext(Dispatchers.IO) {
    try {
        // An unknown id returns a failure before any storage is touched.
        val item = _downloads.value.find { it.id == id } ?: return@withContext Result.failure(Exception("Video haikupatikana"))
        val internalFile = File(item.localFilePath)
        // A zero-length file counts as missing, so an empty video is never published.
        if (!internalFile.exists() || internalFile.length() == 0L) {
            return@withContext Result.failure(Exception("Faili halipo kwenye simu"))
        }

        // Only .mkv is recognised, so any other suffix, for example .ts, is exported with the mp4
        // extension and the video/mp4 type.
        val isMkv = internalFile.name.endsWith(".mkv", ignoreCase = true)
        val extension = if (isMkv) "mkv" else "mp4"
        val mimeType = if (isMkv) "video/x-matroska" else "video/mp4"
        // Every character other than an ASCII letter, digit, dot or hyphen becomes an underscore.
        // For example, "Spider Man: 2" becomes "Spider_Man__2", which gives
        // "Cinevault_Spider_Man__2.mp4".
        val safeTitle = item.title.replace(Regex("[^a-zA-Z0-9.-]"), "_")
        val displayName = "Cinevault_${safeTitle}.$extension"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Scoped storage approach for Android 10+
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/CinevaultTV")
                // IS_PENDING set to 1 hides the row from other apps until the copy has finished.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }

            val resolver = context.contentResolver
            val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val finalUri = resolver.insert(collection, contentValues) ?: return@withContext Result.failure(Exception("Imeshindikana kuunda faili kwenye simu"))

            // Copy the file's bytes into the new MediaStore entry; a failed copy removes the entry
            try {
                resolver.openOutputStream(finalUri)?.use { outputStream: OutputStream ->
                    internalFile.inputStream().use { inputStream: FileInputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
            } catch (e: Exception) {
                // The row is deleted before the exception is rethrown, so a partial pending entry
                // is not left behind; the outer catch then turns the exception into a failure.
                resolver.delete(finalUri, null, null)
                throw e
            }

            // Release pending state
            contentValues.clear()
            // Clearing the values first means the update changes only the pending flag.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
            resolver.update(finalUri, contentValues, null, null)

            updateItem(context, item.copy(isSavedToDevice = true))
            Result.success("Imehifadhiwa kwenye Faili za Simu (Movies/CinevaultTV)")
        } else {
            // Legacy storage approach for Android 9 (Pie) and below
            val publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!publicDir.exists()) {
                publicDir.mkdirs()
            }

            // FileOutputStream truncates any existing file with the same name, so an earlier
            // export of the same title is overwritten.
            val finalFile = File(publicDir, displayName)
            internalFile.inputStream().use { input ->
                finalFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }

            // Broadcast scan to ensure gallery viewers catch the file
            MediaScannerConnection.scanFile(
                context,
                arrayOf(finalFile.absolutePath),
                arrayOf(mimeType),
                null
            )

            // The saved flag is written only after the copy has finished without throwing.
            updateItem(context, item.copy(isSavedToDevice = true))
            Result.success("Imehifadhiwa kwenye Downloads za simu yako")
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Result.failure(e)
    }
}
