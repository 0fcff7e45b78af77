/*
 * Reports the device's free and total space, the bytes held by completed downloads, and the size
 * of leftover files in the movies directory, and can delete those leftovers. Both getInfo and
 * cleanJunk run on the IO dispatcher. Both read the current MovieDownloadManager.downloads list,
 * so a leftover counts as junk only if no download listed at that moment still claims it.
 */
package com.example.data.download

import android.content.Context
import android.os.Environment
import android.os.StatFs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale
import kotlin.io.deleteRecursively
import kotlin.io.walkTopDown

/**
 * Storage management: reads the free space, the space taken by downloads and the size of leftover files, and can clear the leftovers.
 */
object StorageSaver {

    /**
     * All values are in bytes; freeBytes and totalBytes stay 0 when StatFs fails.
     */
    data class StorageInfo(
        val freeBytes: Long,
        val totalBytes: Long,
        val downloadsBytes: Long,
        val junkBytes: Long
    )

    /**
     * The storage root; without external storage it falls back to the app's internal filesDir.
     */
    private fun moviesDir(context: Context): File =
        context.getExternalFilesDir(Environment.DIRECTORY_MOVIES) ?: context.filesDir

    /**
     * Any character other than an ASCII letter, digit, underscore or hyphen becomes an underscore,
     * so "a/b:1" becomes "a_b_1".
     */
    private fun safeId(id: String): String =
        id.replace(Regex("[^a-zA-Z0-9_-]"), "_")

    /**
     * Any exception during the walk makes the whole total 0, not a partial sum.
     */
    private fun dirSize(f: File): Long = try {
        if (f.isFile) f.length()
        else f.walkTopDown().filter { it.isFile }.sumOf { it.length() }
    } catch (e: Exception) {
        0L
    }

    private fun findJunk(context: Context): List<File> {
        val root = moviesDir(context)
        val active = MovieDownloadManager.downloads.value
        // Every listed download protects its parts directory, whatever its status.
        val activePartsDirs = active.map { ".parts_${safeId(it.id)}" }.toSet()
        // Only unfinished downloads protect their .assembling file.
        val activeAssembling = active
            .filter { it.status != DownloadStatus.COMPLETED }
            .map { it.localFilePath }
            .toSet()
        // Only direct children of the root are checked; a missing or unreadable root yields no
        // junk.
        val children = root.listFiles() ?: return emptyList()
        return children.filter {
            if (it.isDirectory && it.name.startsWith(".parts_")) {
                it.name !in activePartsDirs
            } else if (it.isFile && it.name.endsWith(".assembling")) {
                // For example, "/m/x.mp4.assembling" becomes "/m/x.mp4" and is compared with the
                // unfinished downloads' localFilePath values.
                val final = it.absolutePath.removeSuffix(".assembling")
                final !in activeAssembling
            } else {
                false
            }
        }
    }

    suspend fun getInfo(context: Context): StorageInfo = withContext(Dispatchers.IO) {
        var free = 0L
        var total = 0L
        try {
            val stat = StatFs(moviesDir(context).absolutePath)
            free = stat.availableBytes
            total = stat.totalBytes
        } catch (e: Exception) {
            // ignore
        }
        val myDownloadsBytes = MovieDownloadManager.downloads.value
            .filter { it.status == DownloadStatus.COMPLETED }
            .sumOf {
                try { File(it.localFilePath).let { f -> if (f.exists()) f.length() else 0L } }
                catch (e: Exception) { 0L }
            }
        val junk = findJunk(context).sumOf { dirSize(it) }
        StorageInfo(free, total, myDownloadsBytes, junk)
    }

    suspend fun cleanJunk(context: Context): Long = withContext(Dispatchers.IO) {
        var freed = 0L
        findJunk(context).forEach {
            // The size is taken before deleting. It is added only when the delete returns true, so
            // a partly deleted directory adds nothing.
            val sz = dirSize(it)
            val removed = try {
                if (it.isDirectory) it.deleteRecursively() else it.delete()
            } catch (e: Exception) {
                false
            }
            if (removed) freed += sz
        }
        freed
    }

    fun formatBytes(bytes: Long): String {
        // Binary units are used: 1073741824 bytes gives "1.0 GB" and 524288000 gives "500 MB".
        val gb = bytes / 1024.0 / 1024.0 / 1024.0
        return if (gb >= 1) {
            String.format(Locale.US, "%.1f GB", gb)
        } else {
            String.format(Locale.US, "%.0f MB", bytes / 1024.0 / 1024.0)
        }
    }
}
