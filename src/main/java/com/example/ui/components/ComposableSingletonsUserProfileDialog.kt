/*
 * Holds the fixed button contents of the user profile dialog: logout and login rows that pair a 16
 * dp icon, a 6 dp gap and a bold label, plus a text-only close button and an icon-only close
 * control. Each is an object-level val, so one lambda instance is shared by all callers.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Login
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.theme.BrandLiveRed
import com.example.ui.theme.TextMuted

object ComposableSingletonsUserProfileDialog {

    /**
     * Icon and label share BrandLiveRed, so the logout row reads as one colored unit. The null
     * icon description leaves the label to name the action.
     */
    internal val logoutButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ExitToApp,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = BrandLiveRed
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Toka (Logout)",
            color = BrandLiveRed,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * It uses the same icon, gap and bold label layout as the logout row, but in black.
     */
    internal val loginButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Login,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = Color.Black
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Ingia / Jisajili",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * This content is text only. The RowScope receiver is not used inside, but it lets the lambda
     * fill a Row-based button slot.
     */
    internal val closeButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Funga",
            color = TextMuted
        )
    }

    /**
     * Unlike the rows above, this close control carries a contentDescription, because it has no
     * text to name it.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Funga",
            modifier = Modifier.size(18.dp),
            tint = TextMuted
        )
    }
}
