package com.example.ui.components

import android.content.Context
import android.content.res.Configuration

import com.example.data.settings.AppSettingsManager
import com.example.ui.i18n.AppStrings

import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow

// ---------------------------------------------------------------------------
// AppLocaleManager — singleton object that manages the active app language.
//
// • Stores the chosen language code (e.g. "sw", "en", "fr") through
//   AppSettingsManager.
// • Exposes [currentLocale] as a [MutableStateFlow] so Compose can observe changes.
// • Call [saveLanguage] whenever the user picks a new language.
// ---------------------------------------------------------------------------
object AppLocaleManager {

    // The currently active locale — initialised from the device default.
    val currentLocale = MutableStateFlow(Locale.getDefault())

    /**
     * Returns the saved language code.
     */
    fun loadLanguage(context: Context): String =
        AppSettingsManager.getInstance(context).language.value

    /**
     * Persist [code] to storage, update [currentLocale] and apply the locale
     * to [context].
     */
    fun saveLanguage(context: Context, code: String) {
        // Any code outside the eight listed maps to sw-TZ, but the raw code is still stored below,
        // so resetToSaved maps it the same way later.
        val locale = localeForCode(code)
        // This changes the process-wide default, which also affects date and number formatting
        // outside Compose.
        Locale.setDefault(locale)
        // Collectors see the new locale before it is persisted or applied to the context.
        currentLocale.value = locale
        AppSettingsManager.getInstance(context).setLanguage(code)
        applyLocale(context, locale)
    }

    /**
     * Returns the [Locale] that corresponds to a two-letter BCP-47 language code.
     */
    fun localeForCode(code: String): Locale = when (code) {
        "sw" -> Locale("sw", "TZ")
        "en" -> Locale("en", "US")
        "fr" -> Locale("fr", "FR")
        "es" -> Locale("es", "ES")
        "pt" -> Locale("pt", "PT")
        "zh" -> Locale("zh", "CN")
        "hi" -> Locale("hi", "IN")
        "ar" -> Locale("ar", "SA")
        else -> Locale("sw", "TZ")  // default Swahili
    }

    /**
     * Create a new configuration for [context] with the given locale and apply
     * it to the context resources.
     */
    fun applyLocale(context: Context, locale: Locale = currentLocale.value) {
        // Copying the current configuration keeps every other field (density, orientation, night
        // mode) and replaces only the locale.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        // This call is deprecated but still updates this context's resources in place.
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    /**
     * Restore the locale from the persisted setting — also syncs AppStrings.currentCode
     * so that AppStrings fallback strings match the saved language.
     */
    fun resetToSaved(context: Context) {
        val code = AppSettingsManager.getInstance(context).language.value
        // Only this path sets AppStrings.currentCode; saveLanguage leaves it unchanged.
        AppStrings.currentCode = code
        val locale = localeForCode(code)
        Locale.setDefault(locale)
        currentLocale.value = locale
        applyLocale(context, locale)
    }
}
