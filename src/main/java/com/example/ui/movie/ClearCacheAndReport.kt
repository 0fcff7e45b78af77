/*
 * Empties the app's internal and external cache folders, then measures what remains and posts the
 * formatted size and a success toast. Deleting and measuring run on the caller's dispatcher; only
 * the state update and toast switch to Dispatchers.Main.
 */
package com.example.ui.movie

import android.content.Context
import android.text.format.Formatter
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.ui.i18n.LocalizedAppStrings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.File

internal suspend fun clearCacheAndReport(
    context: Context,
    strings: LocalizedAppStrings,
    cacheSizeStr: MutableState<String>
) {
    clearAppCache(context)
    val newSize = computeCacheSize(context)
    withContext(Dispatchers.Main) {
        cacheSizeStr.value = newSize
        Toast.makeText(context, strings.cacheClearedSuccess, Toast.LENGTH_SHORT).show()
    }
}

/** Deletes what the app keeps in its cache folders (internal and external). */
internal fun clearAppCache(context: Context) {
    // externalCacheDir is null when shared storage is unavailable, and listOfNotNull drops it. The
    // folders themselves stay; only their contents are deleted.
    listOfNotNull(context.cacheDir, context.externalCacheDir).forEach { dir ->
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }
}

/** The size of the app's cache folders, for display (e.g. "2.40 MB"). */
internal fun computeCacheSize(context: Context): String {
    // Only regular files are counted, so empty folders give 0 bytes.
    val bytes = listOfNotNull(context.cacheDir, context.externalCacheDir)
        .sumOf { dir -> dir.walkTopDown().filter(File::isFile).sumOf(File::length) }
    return Formatter.formatFileSize(context, bytes)
}
