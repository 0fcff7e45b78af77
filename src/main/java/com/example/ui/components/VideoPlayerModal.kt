/*
 * Shows a full-height bottom sheet that plays one media item's stream in a Media3 ExoPlayer, then
 * lists the item's title, subtitle, watchlist and share buttons, and description. The player is
 * built once, on first composition. It is shown through an embedded PlayerView whose own
 * controller is off, and Compose buttons drive seeking, play/pause, mute and video quality. The
 * playing flag flows back from the player through a listener into Compose state, which picks the
 * play/pause icon and decides whether the poster covers the video. Watchlist and share only hand
 * the item back to the caller, and the watchlist look comes from the isInWatchlist argument.
 */
package com.example.ui.components

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.VolumeMute
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil.compose.AsyncImage
import com.example.model.MediaItem
import com.example.ui.theme.brandDarkBg
import com.example.ui.theme.brandDarkSurfaceVariant
import com.example.ui.theme.brandElectricPurple
import com.example.ui.theme.brandLiveRed
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.glassBorder
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * The caller owns the watchlist state and what dismissal means. This function releases the player
 * before each onDismiss call it makes, so the caller must not reuse the player afterwards.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VideoPlayerModal(
    mediaItem: MediaItem,
    isInWatchlist: Boolean,
    onDismiss: () -> Unit,
    onBookmarkToggle: (MediaItem) -> Unit,
    onShare: (MediaItem) -> Unit,
    modifier: Modifier = Modifier
) {
    // With the partially expanded state skipped, the sheet opens straight to full height and has
    // no half-open resting position.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The context is needed to build the ExoPlayer, and it is captured only once, inside the
    // remember block below.
    val context = LocalContext.current

    // Playback and mute state for the custom controls
    val isPlayingState = remember { mutableStateOf(true) }
    // Muting is tracked here rather than read back from the player. The toggle flips this flag
    // first and then derives the player volume from the new value.
    val isMutedState = remember { mutableStateOf(false) }
    // This controls whether the quality dropdown is open. The settings button sets it, and picking
    // an item or dismissing the menu clears it.
    val showQualityMenu = remember { mutableStateOf(false) }
    
    // The remember call has no keys, so the player and its stream are fixed by the mediaItem seen
    // on first composition. Passing a different item later does not reload the stream.
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            // Load stream or default to a public HLS test sample if missing
            val streamUri = if (mediaItem.streamUrl.isNotBlank()) mediaItem.streamUrl else "https://sample-videos.com/video321/hls/sample-m3u8/playlist.m3u8"
            // The Media3 type is written out in full because the app's own
            // com.example.model.MediaItem is imported under the same simple name.
            setMediaItem(androidx.media3.common.MediaItem.fromUri(Uri.parse(streamUri)))
            // prepare starts loading the media. Together with playWhenReady, playback begins by
            // itself once enough is buffered, which matches the initial true in isPlayingState.
            prepare()
            playWhenReady = true
        }
    }

    // Listen to playback states so our custom play buttons reflect correctly
    DisposableEffect(player) {
        // Only isPlaying is mirrored into Compose state. Seeks, buffering and errors do not update
        // the controls. Until the first change, the state keeps its initial true. During the first
        // buffering the Pause icon shows and the poster stays hidden.
        val listener = VideoPlayerListener(isPlayingState)
        // The listener is registered before the effect's dispose handler is built, so the handler
        // can remove exactly this listener instance.
        player.addListener(listener)
        // Keyed on player, so the listener is added once per player instance; when this leaves
        // composition the listener is removed and the player released, however the modal went.
        VideoPlayerDisposeEffect(player, listener)
    }

    // System back button closure (disabled)
    BackHandler(
        onBack = {
            player.release()
            onDismiss()
        },
        enabled = false
    )

    // Swiping the sheet down or tapping outside it arrives here. The player is released first, and
    // then control passes to the caller.
    ModalBottomSheet(
        onDismissRequest = {
            player.release()
            onDismiss()
        },
        modifier = modifier.testTag("video_player_modal"),
        sheetState = sheetState,
        containerColor = brandDarkBg
    ) {
        // The column scrolls as a whole, so the 260 dp player scrolls away with the metadata when
        // the content is taller than the sheet.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {
            // Player wrapper
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(260.dp)
                    .background(Color.Black)
            ) {
                // Embed exoPlayer UI via AndroidView
                AndroidView(
                    factory = { ctx ->
                        PlayerView(ctx).apply {
                            // The view shares the same remembered player that the Compose buttons
                            // control, so both act on one playback.
                            this.player = player
                            this.useController = false // Compose controls are drawn over the view
                            // With this mode, the view's spinner appears only while buffering with
                            // playWhenReady set, not while buffering in a paused state.
                            this.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )

                // Poster shown while playback is not running
                if (!isPlayingState.value && mediaItem.posterUrl.isNotBlank()) {
                    // Children of a Box draw in order, so the poster covers the video surface, and
                    // the gradient and controls below are drawn on top of it. It is hidden again
                    // as soon as isPlayingState turns true.
                    AsyncImage(
                        model = mediaItem.posterUrl,
                        contentDescription = mediaItem.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                }

                // Gradient overlay behind the custom controls
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            brush = Brush.verticalGradient(
                                colorStops = *arrayOf(
                                    0.0f to Color(0x99000000),
                                    0.2f to Color.Transparent,
                                    0.7f to Color(0x66000000),
                                    1.0f to Color(0xEE07090E)
                                )
                            )
                        )
                )

                // Top info header (Close button and live flag)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(14.dp)
                        .align(Alignment.TopCenter),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The close button releases the player itself, because it does not go through
                    // the sheet's onDismissRequest.
                    IconButton(
                        onClick = {
                            player.release()
                            onDismiss()
                        },
                        modifier = Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(Color(0x80000000))
                            .testTag("player_close_button")
                    ) {
                        // The close button is the first child of a SpaceBetween row, so it sits at
                        // the left edge, and the badge row sits at the right.
                        ComposableSingletonsVideoPlayerModal.closeIcon()
                    }

                    // Live badge
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The badge appears only for live items. When an item is not live, the
                        // right side of the header stays empty.
                        if (mediaItem.isLive) {
                            Box(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(brandLiveRed)
                                    .padding(horizontal = 8.dp, vertical = 4.dp)
                            ) {
                                // The text is fixed and not localized, unlike the other labels in
                                // this sheet.
                                Text(text = "LIVE", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Black)
                            }
                        }
                    }
                }

                // Middle Controls: Play / Pause, Skip, Rewind
                Row(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalArrangement = Arrangement.spacedBy(20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Rewind 10s
                    IconButton(
                        onClick = { player.seekTo((player.currentPosition - 10000).coerceAtLeast(0)) },
                        modifier = Modifier.size(44.dp).clip(CircleShape).background(Color(0x66000000))
                    ) {
                        // The rewind seek subtracts 10000 ms and clamps at zero. For example, at
                        // 4000 ms it seeks to 0 rather than to -6000.
                        ComposableSingletonsVideoPlayerModal.rewindIcon()
                    }

                    // Play / Pause
                    IconButton(
                        onClick = {
                            if (player.isPlaying) player.pause() else player.play()
                        },
                        modifier = Modifier
                            .size(64.dp)
                            .clip(CircleShape)
                            .background(Brush.linearGradient(listOf(brandNeonCyan, brandElectricPurple)))
                            .testTag("player_play_pause_button")
                    ) {
                        // The icon reads the Compose state rather than player.isPlaying, because
                        // only state reads trigger recomposition. The click handler above reads
                        // the player directly, so it always acts on the real playback state.
                        Icon(
                            imageVector = if (isPlayingState.value) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                            contentDescription = if (isPlayingState.value) "Simamisha" else "Cheza",
                            modifier = Modifier.size(36.dp),
                            tint = brandDarkBg
                        )
                    }

                    // Fast Forward 10s
                    IconButton(
                        onClick = { player.seekTo((player.currentPosition + 10000).coerceAtMost(if (player.duration == C.TIME_UNSET) Long.MAX_VALUE else player.duration)) },
                        modifier = Modifier.size(44.dp).clip(CircleShape).background(Color(0x66000000))
                    ) {
                        // The seek above moves forward 10000 ms, capped at the duration once it is
                        // known. For example, 55000 ms in a 60000 ms item seeks to 60000.
                        ComposableSingletonsVideoPlayerModal.fastForwardIcon()
                    }
                }

                // Bottom alignment: Mute and Quality
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This spacer fills the start slot of the SpaceBetween row, which pushes the
                    // mute and quality controls to the end edge.
                    Spacer(modifier = Modifier.width(1.dp))

                    // The mute and quality buttons are grouped in this inner row so that
                    // SpaceBetween treats them as one block.
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Mute Toggle
                        IconButton(
                            onClick = {
                                isMutedState.value = !isMutedState.value
                                player.volume = if (isMutedState.value) 0f else 1f
                            },
                            modifier = Modifier.size(32.dp)
                        ) {
                            // Volume switches only between 0f and 1f. Unmuting always restores
                            // full player volume, not any earlier level.
                            Icon(
                                imageVector = if (isMutedState.value) Icons.Filled.VolumeMute else Icons.Filled.VolumeUp,
                                contentDescription = "Sauti",
                                modifier = Modifier.size(20.dp),
                                tint = textPrimary
                            )
                        }

                        // This sets a fixed 12 dp gap between the mute and quality buttons.
                        Spacer(modifier = Modifier.width(12.dp))

                        // Quality Switcher: the stream's video tracks, or Auto
                        Box {
                            // The Box wrapper gives the DropdownMenu an anchor, so the menu opens
                            // next to this button.
                            IconButton(
                                onClick = { showQualityMenu.value = true },
                                modifier = Modifier.size(32.dp).testTag("player_quality_button")
                            ) {
                                // This icon only opens the menu, and the chosen quality is not
                                // shown on the button.
                                Icon(
                                    imageVector = Icons.Filled.Settings,
                                    contentDescription = "Ubora",
                                    modifier = Modifier.size(20.dp),
                                    tint = textPrimary
                                )
                            }
                            // The menu content is composed when the menu opens, so the track list
                            // reflects player.currentTracks at that moment. Before the tracks
                            // load, only Auto appears.
                            DropdownMenu(expanded = showQualityMenu.value, onDismissRequest = { showQualityMenu.value = false }) {
                                // Clearing the video overrides hands video track choice back to
                                // the player's track selector. Audio and other track types are
                                // left untouched.
                                DropdownMenuItem(text = { Text("Auto") }, onClick = {
                                    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                                        .clearOverridesOfType(C.TRACK_TYPE_VIDEO).build()
                                    showQualityMenu.value = false
                                })
                                // Each video track in each video group becomes its own menu item,
                                // labeled by format height. Two tracks with the same height
                                // therefore show the same label.
                                player.currentTracks.groups.filter { it.type == C.TRACK_TYPE_VIDEO }.forEach { group ->
                                    for (track in 0 until group.length) {
                                        // setOverrideForType replaces any earlier video override,
                                        // so selecting one quality undoes a previously chosen one.
                                        // The override forces this single track index within its
                                        // group.
                                        DropdownMenuItem(text = { Text("${group.getTrackFormat(track).height}p") }, onClick = {
                                            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                                                .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, track)).build()
                                            showQualityMenu.value = false
                                        })
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Detailed metadata description and Actions column
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp)
            ) {
                // The title and subtitle are shown as given, with no blank check, unlike the
                // description below.
                Text(
                    text = mediaItem.title,
                    color = textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold
                )

                // The subtitle keeps its 12 dp bottom padding even when the text is blank, so the
                // gap above the buttons stays the same.
                Text(
                    text = mediaItem.swahiliSubtitle,
                    color = brandNeonCyan,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(top = 2.dp, bottom = 12.dp)
                )

                // Show Actions Row: Watchlist & Share buttons
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Watchlist Toggle
                    Button(
                        onClick = { onBookmarkToggle(mediaItem) },
                        modifier = Modifier
                            .weight(1f)
                            .height(44.dp)
                            .border(1.dp, if (isInWatchlist) brandLiveRed else glassBorder, RoundedCornerShape(10.dp))
                            .testTag("player_watchlist_toggle"),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (isInWatchlist) brandLiveRed.copy(alpha = 0.2f) else brandDarkSurfaceVariant
                        )
                    ) {
                        // The icon, border, container and label all depend on isInWatchlist.
                        // Clicking does not change them directly; they update only when the caller
                        // passes a new value after onBookmarkToggle.
                        Icon(
                            imageVector = if (isInWatchlist) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = if (isInWatchlist) brandLiveRed else brandNeonCyan
                        )
                        // This 6 dp spacer separates the heart icon from the label inside the
                        // button's content row.
                        Spacer(modifier = Modifier.width(6.dp))
                        // The label switches between two fixed strings according to the watchlist
                        // state passed in by the caller.
                        Text(
                            text = if (isInWatchlist) "❤️ Kwenye Watchlist" else "Hifadhi (Watchlist)",
                            color = textPrimary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Social Share Button
                    Button(
                        onClick = { onShare(mediaItem) },
                        modifier = Modifier
                            .weight(1f)
                            .height(44.dp)
                            .border(1.dp, glassBorder, RoundedCornerShape(10.dp)),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = brandDarkSurfaceVariant)
                    ) {
                        // The Button's RowScope is passed on, so the shared content lays out in
                        // the same row as the button's other children would.
                        ComposableSingletonsVideoPlayerModal.shareButtonContent(this)
                    }
                }

                // This spacer is always present, so the 16 dp gap remains below the buttons even
                // when no description follows.
                Spacer(modifier = Modifier.height(16.dp))

                // Extended Description body
                if (mediaItem.description.isNotBlank()) {
                    // The heading appears only together with a non-blank description, so an item
                    // without a description shows neither line.
                    Text(
                        text = "Kuhusu Kipindi",
                        color = textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(bottom = 6.dp)
                    )
                    // The 20 sp line height gives long descriptions more vertical room than the
                    // default for a 13 sp font.
                    Text(
                        text = mediaItem.description,
                        color = textSecondary,
                        fontSize = 13.sp,
                        lineHeight = 20.sp
                    )
                }
            }
        }
    }
}
