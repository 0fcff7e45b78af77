/*
 * Holds fixed composable lambdas for the labels, icons and badge of the movie player screen. Each
 * is stored once in a singleton object, so callers pass the same instance on every recomposition
 * instead of building a new lambda. None takes parameters, so what each draws is fixed by its
 * body. Click handling and backgrounds belong to whichever composable receives a lambda as its
 * content slot. Most are plain () -> Unit slots, while the two RowScope lambdas fit slots that
 * supply a Row receiver.
 */
package com.example.ui.player

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.PlaylistAddCheck
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.textSecondary

/** Shared composable lambdas used by the movie player screen. */
internal object ComposableSingletonsMoviePlayerScreen {

    /**
     * The padding sits inside the label, so it adds 28dp to the width and 14dp to the height of
     * whatever holds it.
     */
    internal val officialPlayerButtonLabel: @Composable () -> Unit = {
        Text(
            "\ud83c\udfac Cheza kwenye Player Rasmi Papo Hapo",
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp),
            color = brandNeonCyan,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Centers the icon and the word vertically so the 18dp icon lines up with the 12sp text. The
     * padding adds 24dp horizontally on top of the 24dp taken by the icon and spacer.
     */
    internal val unlockButtonContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // No contentDescription, since the word beside it already labels the control for
            // accessibility services.
            Icon(
                Icons.Default.LockOpen,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = brandNeonCyan
            )
            Spacer(Modifier.width(6.dp))
            Text(
                "Fungua",
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    /**
     * Icon-only, so it carries its own contentDescription. The AutoMirrored variant flips the
     * arrow in right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back",
            modifier = Modifier.size(19.dp),
            tint = Color.White
        )
    }

    internal val adLabel: @Composable () -> Unit = {
        Text(
            "Tangazo \u2022 Kituo Mfano",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold
        )
    }

    /**
     * Uses the same 14 by 7dp padding as officialPlayerButtonLabel, so both give the same margin
     * around their text.
     */
    internal val skipAdLabel: @Composable () -> Unit = {
        Text(
            "Ruka Tangazo \u2192",
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 7.dp),
            color = Color.Black,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }

    internal val visitSponsorLabel: @Composable () -> Unit = {
        Text(
            "Tembelea Mdhamini \u2197",
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The RowScope receiver lets it be passed straight to slots typed RowScope.() -> Unit, such as
     * Material3 Button content. It uses no RowScope member itself.
     */
    internal val trailerButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            "\u25b6 Trela",
            color = Color.White,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }

    /**
     * Icon-only, so its contentDescription is what accessibility services read. The receiver works
     * as for trailerButtonContent.
     */
    internal val shareButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Share,
            contentDescription = "Share",
            modifier = Modifier.size(18.dp),
            tint = textSecondary
        )
    }

    /**
     * A smaller layout than unlockButtonContent: the 15dp icon and 4dp gap take 19dp before the
     * text, with 9dp of padding on each side.
     */
    internal val batchDownloadButtonContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 9.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decorative like the unlock icon, so contentDescription stays null.
            Icon(
                Icons.Default.PlaylistAddCheck,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = brandNeonCyan
            )
            Spacer(Modifier.width(4.dp))
            Text(
                "Pakua Nyingi",
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }

    /**
     * Sized as a small badge, with 8.5sp text and 6 by 2dp padding. No background is set here, so
     * the caller supplies the surface behind it.
     */
    internal val nowPlayingBadge: @Composable () -> Unit = {
        Text(
            "\u25b6 INACHEZA",
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color.Black,
            fontSize = 8.5.sp,
            fontWeight = FontWeight.Black
        )
    }
}
