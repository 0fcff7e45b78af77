package com.example.ui.movie

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.ui.i18n.LocalizedAppStrings

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun clearCacheAndReport(
    context: Context,
    strings: LocalizedAppStrings,
    cacheSizeStr: MutableState<String>
) {
    clearAppCache(context)
    val newSize = computeCacheSize(context)
    // Only the state write and the Toast move to the main thread; clearing and measuring stay on
    // the caller's dispatcher.
    withContext(Dispatchers.Main) {
        cacheSizeStr.value = newSize
        Toast.makeText(context, strings.cacheClearedSuccess, Toast.LENGTH_SHORT).show()
    }
}
