/*
 * Holds the fixed pieces of a donation dialog as stored composable lambdas: a close icon, a reward
 * banner, field labels and a placeholder, and the contents of the dialog's buttons. Each value is
 * a parameterless lambda, so its text, sizes and colors are fixed here, and every read of a
 * property returns the same instance. Members typed with a RowScope receiver can only be invoked
 * where a RowScope is in effect. Nothing here holds state or needs its members called in any
 * order.
 */
package com.example.ui.components.donation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.textSecondary

/**
 * Because these are object properties, each lambda is created once when the object is first
 * accessed, not on each read, so changing any wording or styling means editing it here.
 */
internal object ComposableSingletonsServerDonationDialog {
    /**
     * This icon passes a contentDescription, so accessibility services announce it; the Star and
     * Favorite icons below pass null and are skipped as decorative.
     */
    val closeIcon: @Composable () -> Unit = {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "Funga",
                        modifier = Modifier.size(18.dp),
                        tint = textSecondary
                    )
                }
    
    /**
     * The star tint and the heading text share the same color literal, so a color change must edit
     * both.
     */
    val vipRewardBanner: @Composable () -> Unit = {
                // VIP reward banner
                Row(
                    modifier = Modifier.padding(12.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // At 26dp, this icon is larger than the 18dp icons used elsewhere in this
                    // object.
                    Icon(
                        imageVector = Icons.Filled.Star,
                        contentDescription = null,
                        modifier = Modifier.size(26.dp),
                        tint = Color(0xFFFBBF24)
                    )
                    // Keeps a fixed 10dp gap between the icon and the text column.
                    Spacer(modifier = Modifier.width(10.dp))
                    // Arrangement.Top and Alignment.Start match Column's defaults, so these
                    // arguments do not change the layout.
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // The heading is 12sp ExtraBold, and the body below is 11sp with a 15sp
                        // line height to space its wrapped lines.
                        Text(
                            text = "👑 Zawadi za VIP Mdau (Siku 30):",
                            color = Color(0xFFFBBF24),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                        // The figure 1,000 also appears in amountLabel and donateButtonContent. No
                        // shared constant links these strings, so a change to the amount must edit
                        // all three.
                        Text(
                            text = "Ukishachangia hata TZS 1,000 unapakua filamu zote MOJA KWA MOJA bila kusubiri tangazo la sekunde 6 + Beji ya VIP Mdau!",
                            color = Color.White.copy(alpha = 0.9f),
                            fontSize = 11.sp,
                            lineHeight = 15.sp
                        )
                    }
                }
            }
    
    /**
     * No color is set here, so the text takes its color from the surrounding style and content
     * color rather than textSecondary.
     */
    val amountLabel: @Composable () -> Unit = {
                Text(
            text = "Kiasi (TZS - kuanzia 1,000 na kuendelea)",
            fontSize = 12.sp
        )
            }
    
    val phonePlaceholder: @Composable () -> Unit = {
                    Text(
                text = "Mfano: 0754000111 au 0655000222",
                color = textSecondary,
                fontSize = 12.sp
            )
                }
    
    val nameLabel: @Composable () -> Unit = {
                // Label for the optional donor name field
                Text(
                    text = "Jina Lako (Hiari - Mfano: Mdau wa Nyota)",
                    fontSize = 12.sp
                )
            }
    
    /**
     * The RowScope receiver is not used inside this lambda, but it still limits where the lambda
     * can be invoked.
     */
    val changeNumberLabel: @Composable RowScope.() -> Unit = {
                                    Text("Badili Namba", color = textSecondary, fontSize = 12.sp)
                                }
    
    /**
     * The white bold text stands out more than changeNumberLabel, which uses textSecondary.
     */
    val pinEnteredLabel: @Composable RowScope.() -> Unit = {
                                    Text("Nimeshaweka PIN", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                }
    
    /**
     * Black text at 14sp ExtraBold, the largest text size in this object.
     */
    val doneButtonContent: @Composable RowScope.() -> Unit = {
                    Text("Endelea Kufurahia Filamu (VIP)", color = Color.Black, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                }
    
    /**
     * The icon, the 8dp spacer and the text sit side by side because the enclosing RowScope lays
     * them out horizontally.
     */
    val donateButtonContent: @Composable RowScope.() -> Unit = {
                        Icon(imageVector = Icons.Filled.Favorite, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text("Changia Seva Kidogo (Kuanzia TZS 1,000)", color = Color.White, fontSize = 13.5.sp, fontWeight = FontWeight.ExtraBold)
                    }
    
    /**
     * At 12.5sp SemiBold in textSecondary, this text is smaller and lighter than the donate
     * button's 13.5sp ExtraBold white.
     */
    val laterButtonContent: @Composable RowScope.() -> Unit = {
                    Text("Wakati Mwingine (Endelea Kutazama)", color = textSecondary, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold)
                }
}
