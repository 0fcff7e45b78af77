/*
 * Holds one composable lambda that shows the main movie screen at full size inside the locale
 * wrapper and app theme, leaving out the splash screen, update dialog and intent trigger that the
 * main activity adds.
 */
package com.example

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.ui.MovieMainScreen
import com.example.ui.components.AppLocaleWrapper
import com.example.ui.theme.TechboyTvTheme

internal object ComposableSingletonsMainActivity {

    /**
     * Fallback content used when building the main UI fails.
     */
    val fallbackContent: @Composable () -> Unit = {
        AppLocaleWrapper {
            TechboyTvTheme {
                MovieMainScreen(Modifier.fillMaxSize())
            }
        }
    }
}
