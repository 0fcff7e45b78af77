/*
 * Draws a full-width, tappable banner card on a dark surface, with a pink heart icon beside a bold
 * heading and a smaller body line. The whole card is one click target, and it passes each tap
 * unchanged to the caller's callback.
 */
package com.example.ui.components.donation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.brandDarkSurfaceVariant
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/** The home's banner asking for server support; a tap asks [onExplainClick] to explain (the donation dialog). */
@Composable
fun ServerSupportBannerCard(onExplainClick: () -> Unit) {
    // Because the Surface takes onClick, the entire card is clickable. The half-alpha pink border
    // matches the icon tint, and the test tag lets UI tests find the banner.
    Surface(
        onClick = onExplainClick,
        shape = RoundedCornerShape(16.dp),
        color = brandDarkSurfaceVariant,
        border = BorderStroke(1.dp, Color(0xFFEC4899).copy(alpha = 0.5f)),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp).testTag("server_support_banner")
    ) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon's contentDescription is null, so accessibility services skip the heart and
            // read only the two texts.
            Icon(Icons.Filled.Favorite, contentDescription = null, tint = Color(0xFFEC4899), modifier = Modifier.size(26.dp))
            Spacer(Modifier.width(12.dp))
            Column {
                Text("Saidia Seva za Techboy TV", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                // The body line uses a fractional 11.5 sp, so it sits visibly below the 14 sp
                // heading, and it wraps freely because it sets no maxLines.
                Text(
                    "Changia kuanzia TZS 1,000 kwa simu, pakua filamu bila matangazo. Bofya kujua zaidi.",
                    color = textSecondary,
                    fontSize = 11.5.sp
                )
            }
        }
    }
}
