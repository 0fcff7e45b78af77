/*
 * Suspending job that cleans junk storage, then refreshes the shared storage info, clears the
 * cleaning flag and shows a long toast with the bytes reclaimed.
 */
package com.example.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.example.data.download.StorageSaver
import kotlinx.coroutines.CoroutineScope

internal class CleanStorageJob(
    private val context: Context,
    private val storageInfo: MutableState<StorageSaver.StorageInfo?>,
    private val isCleaningStorage: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val cleaned = StorageSaver.cleanJunk(context)
        // Info is re-read after cleaning so the shown figures reflect the freed space.
        storageInfo.value = StorageSaver.getInfo(context)
        isCleaningStorage.value = false
        Toast.makeText(
            context,
            "🧹 Imesafishwa! Umeokoa ${StorageSaver.formatBytes(cleaned)}",
            Toast.LENGTH_LONG
        ).show()
    }
}
