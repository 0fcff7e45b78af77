/*
 * Lists comments for one title and lets the user post one with a 1–5 star rating. Comments, draft
 * text and rating are remembered per tmdbId, so moving to another title reloads the list and
 * resets the draft. Posting hands text, stars and the session user name to
 * MovieCommentsRepository.addComment and replaces the shown list with the list it returns.
 */
package com.example.ui.components.community

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.auth.SessionManager
import com.example.ui.theme.brandDarkSurfaceVariant
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * The same amber is used for the rating picker and for the stars on each comment.
 */
private val starGold = Color(0xFFFBBF24)

/**
 * Viewers' comments on a title with their stars, newest first (two sample comments while it has
 * none), and a field to add one under the signed-in user's name.
 */
@Composable
fun MovieCommentsSection(tmdbId: Int, movieTitle: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // userName is collected from the session, so it follows sign-in and sign-out while this
    // section is shown. A null name is passed on as an empty string.
    val userName by SessionManager.getInstance(context).userName.collectAsState()
    // The list is read from the repository once per tmdbId, not on every recomposition; after that
    // only a send replaces it.
    val comments = remember(tmdbId) { mutableStateOf(MovieCommentsRepository.getCommentsForMovie(context, tmdbId, movieTitle)) }
    val textInput = remember(tmdbId) { mutableStateOf("") }
    // Each title's rating starts at five stars.
    val stars = remember(tmdbId) { mutableIntStateOf(5) }

    Column(modifier = modifier.fillMaxWidth().testTag("movie_comments"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("Maoni ya Wadau (${comments.value.size})", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        // Tapping star n sets the rating to n, and stars 1 to n show filled. For example, tapping
        // 3 gives three filled and two outlined.
        Row {
            (1..5).forEach { n ->
                Icon(
                    if (n <= stars.intValue) Icons.Default.Star else Icons.Default.StarBorder,
                    contentDescription = "$n",
                    tint = starGold,
                    modifier = Modifier.size(26.dp).clickable { stars.intValue = n }.testTag("comment_star_$n")
                )
            }
        }
        OutlinedTextField(
            value = textInput.value,
            onValueChange = { textInput.value = it },
            placeholder = { Text("Andika maoni yako kuhusu filamu hii...", fontSize = 12.sp) },
            modifier = Modifier.fillMaxWidth().testTag("comment_input")
        )
        // Sending is allowed only when the text is not blank. The returned list replaces the shown
        // one, so the new comment appears without a reload. The text is cleared, but the rating is
        // kept for the next comment.
        Button(
            onClick = {
                comments.value = MovieCommentsRepository.addComment(context, tmdbId, movieTitle, userName ?: "", textInput.value, stars.intValue)
                textInput.value = ""
            },
            enabled = textInput.value.isNotBlank(),
            colors = ButtonDefaults.buttonColors(containerColor = brandNeonCyan, contentColor = Color.Black),
            modifier = Modifier.testTag("comment_send")
        ) { Text("Tuma Maoni", fontWeight = FontWeight.Bold) }
        // The comments are drawn in a plain loop, not lazily, and each item's position is in its
        // test tag.
        comments.value.forEachIndexed { index, comment ->
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = brandDarkSurfaceVariant,
                modifier = Modifier.fillMaxWidth().testTag("comment_item_$index")
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(comment.author, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        // One star character per rating point, for example 4 gives "★★★★". repeat
                        // requires a count of zero or more.
                        Text("★".repeat(comment.stars), color = starGold, fontSize = 12.sp)
                    }
                    Text(comment.text, color = textSecondary, fontSize = 12.5.sp)
                    Text(comment.timestampStr, color = textSecondary, fontSize = 10.5.sp)
                }
            }
        }
    }
}
