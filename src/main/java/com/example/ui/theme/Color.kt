package com.example.ui.theme

import androidx.compose.ui.graphics.Color

val BrandDarkBg = Color(0xFF07090E)
val BrandDarkSurface = Color(0xFF11141C)
val BrandDarkSurfaceVariant = Color(0xFF1A1F2B)
val BrandDarkCardBorder = Color(0xFF2A3142)
val BrandElectricPurple = Color(0xFF8B5CF6)
val BrandLiveRed = Color(0xFFFF1744)
val BrandNeonCyan = Color(0xFF00E5FF)
val GlassBorder = Color(0x1FFFFFFF)
val GlassSurface = Color(0x14FFFFFF)
val TextPrimary = Color(0xFFFFFFFF)
val TextSecondary = Color(0xFFB4BCCB)
val TextMuted = Color(0xFF737C8F)
val OnDarkPrimary = Color(0xFFF5F7FA)
