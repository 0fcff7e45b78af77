package com.example.ui.components.donation

import androidx.compose.ui.graphics.Color

/**
 * File-private, so only code in this file can build or read it.
 */
private data class MobileMoneyNetwork(
    val id: String,
    val name: String,
    val subLabel: String,
    val logoRes: Int,
    val brandColor: Color,
    val prefixes: List<String>
)
