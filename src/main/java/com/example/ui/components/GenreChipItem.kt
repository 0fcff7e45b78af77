/*
 * Draws one genre filter chip in a lazy list. It looks up the chip by index and compares its key
 * with the selected genre. Background, text and border colors animate over 200 ms toward the
 * selected or unselected palette. A click passes the chip's key to onGenreSelect through a
 * remembered GenreChipClick. A live-indicator chip shows a dot whose red alpha follows pulseAlpha,
 * and other chips show their icon when one is set.
 */
package com.example.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.BrandDarkBg
import com.example.ui.theme.BrandDarkCardBorder
import com.example.ui.theme.BrandDarkSurfaceVariant
import com.example.ui.theme.BrandLiveRed
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.TextPrimary

@Composable
internal fun LazyItemScope.GenreChipItem(
    index: Int,
    items: List<GenreFilterChipData>,
    selectedGenre: String,
    onGenreSelect: (String) -> Unit,
    pulseAlpha: State<Float>
) {
    // items[index] throws when index is outside the list, so the index must come from this same
    // items list.
    val chip = items[index]
    // The match ignores case, so a selectedGenre of "rock" selects a chip keyed "Rock".
    val isSelected = selectedGenre.equals(chip.key, ignoreCase = true)
    val bgColor = animateColorAsState(
        targetValue = if (isSelected) BrandNeonCyan else BrandDarkSurfaceVariant,
        animationSpec = tween(200),
        label = "chipBg"
    )
    val textColor = animateColorAsState(
        targetValue = if (isSelected) BrandDarkBg else TextPrimary,
        animationSpec = tween(200),
        label = "chipTextColor"
    )
    val borderColor = animateColorAsState(
        targetValue = if (isSelected) BrandNeonCyan else BrandDarkCardBorder,
        animationSpec = tween(200),
        label = "chipBorderColor"
    )
    // Keyed on onGenreSelect and chip, so the same click object is reused across recompositions
    // until either one changes.
    val onClick = remember(onGenreSelect, chip) { GenreChipClick(onGenreSelect, chip) }
    // Clip comes before background so the fill follows the 20 dp rounded shape. Clickable comes
    // before padding so the padded area also takes clicks.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(bgColor.value)
            .border(1.dp, borderColor.value, RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp)
            .testTag("genre_chip_${chip.key}")
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The live indicator wins over the icon. When the chip is selected, the dot uses the
            // dark background color and ignores pulseAlpha.
            if (chip.isLiveIndicator) {
                Box(
                    modifier = Modifier
                        .size(7.dp)
                        .clip(CircleShape)
                        .background(
                            if (isSelected) BrandDarkBg
                            else BrandLiveRed.copy(alpha = pulseAlpha.value)
                        )
                )
                Spacer(modifier = Modifier.width(6.dp))
            } else if (chip.icon != null) {
                // The label already names the genre, so the icon has no content description.
                Icon(
                    imageVector = chip.icon,
                    contentDescription = null,
                    tint = textColor.value,
                    modifier = Modifier.size(14.dp)
                )
                Spacer(modifier = Modifier.width(5.dp))
            }
            Text(
                text = chip.label,
                color = textColor.value,
                fontSize = 12.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
            )
        }
    }
}
