/*
 * Draws one streaming-server choice as a chip in a lazy list and switches the active server when
 * it is tapped. Selection lives in a shared index into serverOptions, while the chip comes from
 * items, so the two lists are linked by option id rather than by position. The chip is tinted with
 * the server's own hex colour, and a check icon fades and scales in on the selected one. A tap
 * updates the shared index and tells MultiProviderManager to use that option's provider.
 */
package com.example.ui.player

import android.graphics.Color as AndroidColor
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Dns
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.provider.MultiProviderManager
import com.example.ui.theme.brandDarkSurface
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.brandTextGray
import com.example.ui.theme.glassBorder

/**
 * items supplies the chips being drawn; serverOptions is the list that selectedServerIndex points
 * into, and the two are matched only by id.
 */
class MoviePlayerServerOptionItem(
    private val items: List<MovieServerOption>,
    private val serverOptions: List<MovieServerOption>,
    private val selectedServerIndex: MutableIntState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val option = items[index]
        // Clamps a stale index, e.g. 7 with three options becomes 2; serverOptions must not be
        // empty, since the clamp range would then be 0..-1.
        val selectedIndex = selectedServerIndex.intValue.coerceIn(0, serverOptions.size - 1)
        // Ids are compared rather than positions, so the right chip is highlighted even when items
        // is ordered differently from serverOptions.
        val selected = serverOptions[selectedIndex].id == option.id
        // Falls back to the brand colour when the server colour is not a valid hex value
        val parsedOptionColor = try {
            // primaryColor is expected without the leading #; parseColor accepts forms such as
            // RRGGBB or AARRGGBB, e.g. FF0000 gives opaque red.
            Color(AndroidColor.parseColor("#${option.primaryColor}"))
        } catch (e: Exception) {
            brandNeonCyan
        }
        // Keyed only on the state holder and the option; serverOptions is searched when the click
        // runs, not when the lambda is built.
        val onClick: () -> Unit = remember(selectedServerIndex, option) {
            {
                // The id is looked up in serverOptions when clicked. An id missing there (-1)
                // leaves the current selection unchanged. A pick makes its provider the active one,
                // also over a failover.
                val idx = serverOptions.indexOfFirst { it.id == option.id }
                if (idx >= 0) {
                    selectedServerIndex.intValue = idx
                    MultiProviderManager.setProvider(option.providerId)
                }
            }
        }
        // A selected chip gets a 20% fill and a full border in the server colour, and an
        // unselected one gets the dark surface and the glass border.
        Surface(
            onClick = onClick,
            modifier = Modifier,
            shape = RoundedCornerShape(8.dp),
            color = (if (selected) parsedOptionColor.copy(alpha = 0.20f)
            else brandDarkSurface),
            border = BorderStroke((1).dp, (if (selected) parsedOptionColor
            else glassBorder)),
            tonalElevation = 0.dp,
            shadowElevation = 0.dp,
        ) {
            // The icon and the label share this colour: 95% server colour when selected, 75% gray
            // otherwise.
            val textColor = (if (selected) parsedOptionColor.copy(alpha = 0.95f)
            else brandTextGray.copy(alpha = 0.75f))
            Box(
                modifier = Modifier.padding(horizontal = 13.dp, vertical = 9.dp),
                contentAlignment = Alignment.Center,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Dns,
                        contentDescription = null,
                        tint = textColor,
                        modifier = Modifier.size(14.dp),
                    )
                    Text(
                        text = "Server: ${option.name}",
                        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
                        color = textColor,
                    )
                    // Enters and leaves by fading while scaling from 60%, so the check mark
                    // animates whenever selected flips.
                    AnimatedVisibility(
                        visible = selected,
                        enter = fadeIn(initialAlpha = 0f) + scaleIn(initialScale = 0.6f),
                        exit = fadeOut(targetAlpha = 0f) + scaleOut(targetScale = 0.6f),
                    ) {
                        Icon(
                            imageVector = Icons.Default.CheckCircle,
                            contentDescription = "Selected",
                            tint = parsedOptionColor,
                            modifier = Modifier.size(12.dp),
                        )
                    }
                }
            }
        }
    }
}
