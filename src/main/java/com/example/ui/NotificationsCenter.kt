/*
 * Tracks which notification-center entries have been read and draws the center's dialog. Read
 * state is one string set in private preferences, holding "d_" plus a download id and "m_" plus a
 * tmdb id. Both the unread count and the mark-all step build those same strings, so the two
 * functions must keep the format in step. The dialog lists finished downloads first and new titles
 * after, and it reports taps through callbacks only: marking everything read is left to the
 * caller's onMarkAllRead.
 */
package com.example.ui

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.example.data.download.MovieDownloadItem
import com.example.model.movie.MovieItem
import com.example.ui.i18n.LocalizedAppStrings
import com.example.ui.theme.BrandDarkBg
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.TextMuted
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

/**
 * Preferences file shared by the count and mark-all functions below; both read and write the
 * "read" key in it.
 */
private const val READ_PREFS = "techboy_notifications_center"

/** The center's entries not yet marked read: finished downloads by id, new titles by tmdb id. */
internal fun unreadNotificationCount(context: Context, downloads: List<MovieDownloadItem>, movies: List<MovieItem>): Int {
    // orEmpty() turns a missing set into an empty one, so with nothing stored every entry counts
    // as unread.
    val read = context.getSharedPreferences(READ_PREFS, Context.MODE_PRIVATE).getStringSet("read", emptySet()).orEmpty()
    // For example, downloads with ids 5 and 7, a read set holding only "d_5", and one new title
    // still unread gives 1 + 1 = 2.
    return downloads.count { "d_${it.id}" !in read } + movies.count { "m_${it.tmdbId}" !in read }
}

internal fun markAllNotificationsRead(context: Context, downloads: List<MovieDownloadItem>, movies: List<MovieItem>) {
    val prefs = context.getSharedPreferences(READ_PREFS, Context.MODE_PRIVATE)
    // Builds a new set as a union instead of changing the set returned by getStringSet, which
    // Android says must not be modified. Ids already present collapse, and nothing is ever removed
    // from the set.
    val read = prefs.getStringSet("read", emptySet()).orEmpty() + downloads.map { "d_${it.id}" } + movies.map { "m_${it.tmdbId}" }
    // apply() saves asynchronously, so a count taken right after still reads the in-memory set
    // that this edit has updated.
    prefs.edit().putStringSet("read", read).apply()
}

/** The bell's list: finished downloads (they open the Downloads tab) and new titles (they play). */
@Composable
internal fun MovieNotificationsCenter(
    downloads: List<MovieDownloadItem>,
    movies: List<MovieItem>,
    strings: LocalizedAppStrings,
    onPlayMovie: (MovieItem) -> Unit,
    onOpenDownloadsTab: () -> Unit,
    onMarkAllRead: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Everything sits inside a Dialog whose height is capped at 560dp, so a long list scrolls
    // inside the LazyColumn.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = 560.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(BrandDarkBg)
                .padding(14.dp)
                .testTag("notifications_center")
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(strings.notificationsTitle, color = TextPrimary, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
                TextButton(onClick = onMarkAllRead, modifier = Modifier.testTag("notifications_mark_all_read")) {
                    Text(strings.markAllRead, color = BrandNeonCyan)
                }
            }
            // The empty message is shown in place of rows; the LazyColumn below is still composed,
            // with zero items.
            if (downloads.isEmpty() && movies.isEmpty()) {
                Text(strings.noNotifications, color = TextMuted, modifier = Modifier.padding(vertical = 24.dp))
            }
            LazyColumn(contentPadding = PaddingValues(vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Neither items call passes a key, so rows are identified by position: downloads
                // take the first indexes and titles follow them.
                items(downloads.size) { index -> NotificationDownloadItem(downloads, index, onOpenDownloadsTab, strings) }
                // `with` supplies the NotificationMovieItem as the receiver, so its
                // LazyItemScope.invoke extension can be called with the row's LazyItemScope. A new
                // instance is created each time the row composes.
                items(movies.size) { index -> with(NotificationMovieItem(movies, onPlayMovie, strings)) { invoke(index) } }
            }
        }
    }
}

/** The "new" badge of a title's row. */
@Composable
internal fun NotificationBadge(strings: LocalizedAppStrings) {
    // Plain padded text; whatever background it gets comes from the caller.
    Text(strings.statusNew, color = TextPrimary, fontSize = 10.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp))
}

/** A finished download's row: its poster, title and quality, and the "ready" badge. */
@Composable
internal fun NotificationDownloadCardContent(item: MovieDownloadItem, strings: LocalizedAppStrings) {
    // The test tag includes the download id, so each row can be found on its own.
    Row(Modifier.padding(10.dp).testTag("notification_download_${item.id}"), verticalAlignment = Alignment.CenterVertically) {
        // A blank poster URL skips the image, but the 12dp spacer after it still stays, so the
        // text is indented by that spacer alone.
        if (item.posterUrl.isNotEmpty()) {
            AsyncImage(
                model = item.posterUrl,
                contentDescription = item.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(width = 44.dp, height = 62.dp).clip(RoundedCornerShape(8.dp))
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(item.title, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(item.quality, color = TextSecondary, fontSize = 11.5.sp)
        }
        Spacer(Modifier.width(8.dp))
        // The "ready" badge is the same on every download row; only its text comes from strings.
        Surface(shape = RoundedCornerShape(6.dp), color = BrandNeonCyan) {
            Box(Modifier.padding(horizontal = 7.dp, vertical = 3.dp)) {
                Text(strings.statusReady, color = BrandDarkBg, fontSize = 10.sp, fontWeight = FontWeight.Black)
            }
        }
    }
}
