/*
 * Draws a card shown when there is no content to list: a round cloud icon, a title, a short
 * message and a gradient button that calls onRefresh. A Card holds one centered Column whose
 * children stack from the top in a fixed order: icon, spacer, title, message, then button. All
 * colours come from theme constants. The two test tags let UI tests find the card and its refresh
 * button.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudDone
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.brandDarkCardBorder
import com.example.ui.theme.brandDarkSurfaceVariant
import com.example.ui.theme.brandElectricPurple
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * onRefresh has no default, so each caller must supply it. The caller's modifier comes first in
 * the card's chain, so its own settings apply before the width, padding, border and test tag added
 * here.
 */
@Composable
fun EmptyStateCard(
    visible: Boolean = true,
    onClick: () -> Unit = {},
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The border and the card shape both use a 20.dp corner radius. If only one of them changes,
    // the outline stops following the card's rounded edges. The 16.dp padding comes before the
    // border in the chain, so it adds space outside the visible card.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp)
            .border(1.dp, brandDarkCardBorder, RoundedCornerShape(20.dp))
            .testTag("supabase_empty_state_card"),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = brandDarkSurfaceVariant)
    ) {
        // The 24.dp padding keeps the content that far inside the card edge. Every child is
        // centered horizontally, and Arrangement.Top packs the children from the top.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Circle icon
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(CircleShape)
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                brandNeonCyan.copy(alpha = 0.2f),
                                brandElectricPurple.copy(alpha = 0.2f)
                            )
                        )
                    )
                    .border(1.dp, brandNeonCyan.copy(alpha = 0.5f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // contentDescription is null, so accessibility services skip the icon and the
                // title carries the meaning. A 32.dp icon inside the 64.dp circle leaves 16.dp of
                // gradient on each side.
                Icon(
                    imageVector = Icons.Default.CloudDone,
                    contentDescription = null,
                    tint = brandNeonCyan,
                    modifier = Modifier.size(32.dp)
                )
            }

            // This sets a fixed 14.dp gap between the icon circle and the title.
            Spacer(modifier = Modifier.height(14.dp))

            // The title is a literal string and is not taken from AppStrings. It therefore stays
            // the same whatever language AppLocaleManager applies.
            Text(
                text = "Karibu Sample Stream",
                color = textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            // The padding of 6.dp above and 18.dp below sets the gaps to the title and the button.
            // A lineHeight of 17.sp on 12.sp text spaces out the wrapped lines. Like the title,
            // this message is a literal string and does not follow the chosen language.
            Text(
                text = "Maudhui ya Filamu, Tamthilia, Michezo na Live TV yanaonekana hapa. Bofya kitufe hapa chini kupakia upya maudhui.",
                modifier = Modifier.padding(top = 6.dp, bottom = 18.dp),
                color = textSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                lineHeight = 17.sp
            )

            // Gradient button
            Button(
                onClick = onRefresh,
                modifier = Modifier
                    .background(
                        brush = Brush.horizontalGradient(
                            colors = listOf(brandNeonCyan, brandElectricPurple)
                        ),
                        shape = RoundedCornerShape(12.dp)
                    )
                    .testTag("supabase_empty_state_refresh_btn"),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                // The container is transparent so its gradient background shows through.
                content = ComposableSingletonsEmptyStateCard.reloadButtonContent
            )
        }
    }
}
