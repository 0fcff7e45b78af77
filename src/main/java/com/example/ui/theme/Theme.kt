package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

// The same colours under the lower-case names some files import (a separate file, so the two
// sets of getters don't clash on the JVM).
val brandDarkBg = BrandDarkBg
val brandDarkSurface = BrandDarkSurface
val brandDarkSurfaceVariant = BrandDarkSurfaceVariant
val brandDarkCardBorder = BrandDarkCardBorder
val brandElectricPurple = BrandElectricPurple
val brandLiveRed = BrandLiveRed
val brandNeonCyan = BrandNeonCyan
val brandTextGray = TextSecondary
val glassBorder = GlassBorder
val glassSurface = GlassSurface
val textPrimary = TextPrimary
val textSecondary = TextSecondary

@Composable
fun TechboyTvTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = BrandNeonCyan,
            onPrimary = BrandDarkBg,
            secondary = BrandElectricPurple,
            background = BrandDarkBg,
            onBackground = TextPrimary,
            surface = BrandDarkSurface,
            onSurface = TextPrimary,
            surfaceVariant = BrandDarkSurfaceVariant,
            onSurfaceVariant = TextSecondary,
            outline = BrandDarkCardBorder,
            error = BrandLiveRed
        ),
        content = content
    )
}
