package com.example.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

import com.example.data.settings.AppSettingsManager
import com.example.ui.i18n.AppStrings

@Composable
fun AppLocaleWrapper(content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Collecting as state recomposes this wrapper whenever the saved language changes, which
    // reruns the AppStrings sync below and restarts the keyed effect.
    val langCode by AppSettingsManager.getInstance(context).language.collectAsState()

    // Keep AppStrings in sync with the saved language
    AppStrings.currentCode = langCode

    // Reapply the saved locale whenever the language changes
    LaunchedEffect(langCode) {
        AppLocaleManager.resetToSaved(context)
    }

    // For Arabic, we also want to set LayoutDirection.Rtl
    val layoutDir = if (langCode == "ar") LayoutDirection.Rtl else LayoutDirection.Ltr

    // Any code other than "ar", including an empty one, gives left-to-right layout.
    CompositionLocalProvider(
        LocalLayoutDirection provides layoutDir
    ) {
        content()
    }
}
