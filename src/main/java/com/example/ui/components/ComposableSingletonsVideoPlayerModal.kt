/*
 * Supplies the fixed icons and button content of the video player modal: close, rewind,
 * fast-forward and fullscreen icons and a share row. The close and seek icons are white, the
 * fullscreen icon uses TextPrimary, and the share row pairs a cyan icon with a bold 13 sp label.
 * Each val is built once and shared by every caller.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.TextPrimary

object ComposableSingletonsVideoPlayerModal {

    /**
     * With no size modifier, this Icon keeps the default 24 dp size, while every other icon in
     * this object sets its size explicitly.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Funga",
            tint = Color.White
        )
    }

    /**
     * At 26 dp, the two seek icons are the largest in this object, and both use the same white
     * tint.
     */
    internal val rewindIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.FastRewind,
            contentDescription = "Rudi Nyuma 10s",
            modifier = Modifier.size(26.dp),
            tint = Color.White
        )
    }

    /**
     * It matches rewindIcon in size and tint, so the pair looks symmetric.
     */
    internal val fastForwardIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.FastForward,
            contentDescription = "Mbele 10s",
            modifier = Modifier.size(26.dp),
            tint = Color.White
        )
    }

    /**
     * At 22 dp with TextPrimary instead of white, it sits apart from the close and seek icons.
     */
    internal val fullscreenIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Fullscreen,
            contentDescription = "Skrini Nzima",
            modifier = Modifier.size(22.dp),
            tint = TextPrimary
        )
    }

    /**
     * The icon is cyan while the label uses TextPrimary. The null icon description leaves the
     * label as the accessible name.
     */
    internal val shareButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = BrandNeonCyan
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Shiriki",
            color = TextPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
