/*
 * Four movie navigation tabs, each pairing a Material icon fixed when the constant is created with
 * a title read from AppStrings.current at composition time.
 */
package com.example.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.example.ui.i18n.AppStrings

enum class MovieNavTab(val icon: ImageVector) {
    HOME(Icons.Default.Home),
    DOWNLOADS(Icons.Default.Download),
    MY_LIST(Icons.Default.VideoLibrary),
    SETTINGS(Icons.Default.Settings);

    /**
     * This must be called from a composable because it reads AppStrings.current. The when is an
     * exhaustive expression, so a new tab will not compile until it is given a title here.
     */
    @Composable
    fun localizedTitle(): String {
        val strings = AppStrings.current
        return when (this) {
            HOME -> strings.home
            DOWNLOADS -> strings.downloads
            MY_LIST -> strings.myList
            SETTINGS -> strings.settings
        }
    }
}
