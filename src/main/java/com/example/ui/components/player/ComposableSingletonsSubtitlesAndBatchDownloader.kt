/*
 * Holds two ready-made composable lambdas that each draw the filled Close icon in the secondary
 * text tint, so callers can pass one shared function value.
 */
package com.example.ui.components.player

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.example.ui.theme.textSecondary

/**
 * Both lambdas draw the same thing with a null content description, so the icon itself gives
 * accessibility services no label.
 */
object ComposableSingletonsSubtitlesAndBatchDownloader {

    // Close icon shown by the subtitles picker
    internal val subtitlePickerCloseIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            tint = textSecondary
        )
    }

    // Close icon shown by the batch downloader
    internal val batchDialogCloseIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = null,
            tint = textSecondary
        )
    }
}
