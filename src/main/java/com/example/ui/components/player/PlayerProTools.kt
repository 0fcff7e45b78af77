/*
 * Provides the player's extra tools: a frame grabber that writes the currently rendered video
 * frame to storage as a JPEG, and a Compose dialog for speed, audio boost, sleep timer, screen
 * lock and capture. Capture starts in captureVideoFrameToGallery, which picks a copy strategy by
 * surface type and hands the bitmap to saveBitmap; every outcome reaches the caller only through
 * onResult. The dialog keeps no state of its own: it draws the values it is given and reports
 * choices through callbacks, so the caller must pass new values for a selection to show. ChipRow
 * and ActionTile are the shared building blocks for its option rows and buttons.
 */
package com.example.ui.components.player

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.TextureView
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.media3.ui.PlayerView
import com.example.ui.theme.brandDarkSurface
import com.example.ui.theme.brandDarkSurfaceVariant
import com.example.ui.theme.brandElectricPurple
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.glassBorder
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Player tools:
 *  - Scene snapshot (capture current video frame to Gallery as JPEG)
 *  - Playback speed (0.75x – 2.0x)
 *  - Audio booster (100% – 200%)
 *  - Sleep timer (15 / 30 / 45 / 60 / 90 minutes)
 */

/**
 * Capture whatever frame is currently rendered by the PlayerView's surface
 * and save it as a JPEG (Pictures/DemoCinema via MediaStore on Android 10+,
 * the app's external pictures directory before that).
 *
 * - TextureView/SurfaceView: synchronous + asynchronous (PixelCopy) capture
 * - Reports success/failure via [onResult].
 */
fun captureVideoFrameToGallery(
    context: Context,
    playerView: PlayerView?,
    title: String,
    onResult: (Boolean, String) -> Unit,
) {
    // PixelCopy delivers its result on this handler, so the asynchronous path saves the file and
    // calls onResult on the main thread.
    val mainHandler = Handler(Looper.getMainLooper())
    // The view that actually renders video can be absent, for example before a player is attached,
    // so it is read once and null-checked below.
    val surface = playerView?.videoSurfaceView
    // A zero-sized surface has no frame to copy, and createBitmap would throw on a zero width or
    // height, so this case is rejected up front with a message.
    if (playerView == null || surface == null ||
        surface.width <= 0 || surface.height <= 0
    ) {
        onResult(false, "Picha haiwezi kupigwa sasa. Anza kucheza filamu kwanza.")
        return
    }
    try {
        when (surface) {
            is TextureView -> {
                // Reading the bitmap copies the current frame synchronously; it comes back null
                // when the texture is not ready yet.
                val bmp = surface.bitmap
                if (bmp == null) {
                    onResult(false, "Imeshindikana kupiga picha ya scene.")
                    return
                }
                saveBitmap(context, bmp, title, onResult)
            }
            is SurfaceView -> {
                // The target bitmap is sized to the surface so PixelCopy can fill it one to one.
                val bmp = Bitmap.createBitmap(
                    surface.width, surface.height, Bitmap.Config.ARGB_8888
                )
                // The copy finishes later, so this try block does not cover saveBitmap on this
                // path; saveBitmap catches its own errors.
                PixelCopy.request(surface, bmp, { result ->
                    if (result == PixelCopy.SUCCESS) {
                        saveBitmap(context, bmp, title, onResult)
                    } else {
                        onResult(false, "Imeshindikana kupiga picha ya scene.")
                    }
                }, mainHandler)
            }
            else -> {
                // Any other surface type has no copy strategy here and fails at once.
                onResult(false, "Picha haiwezi kupigwa kwenye player hii.")
            }
        }
    } catch (e: Exception) {
        // Catches errors thrown while starting a copy, such as from bitmap allocation or the
        // PixelCopy request.
        onResult(false, "Imeshindikana kupiga picha: ${e.message ?: ""}")
    }
}

/**
 * Encodes the bitmap as JPEG at quality 95 and reports the result through onResult; any exception
 * becomes a generic failure message.
 */
private fun saveBitmap(
    context: Context,
    bmp: Bitmap,
    title: String,
    onResult: (Boolean, String) -> Unit,
) {
    try {
        // Every character outside ASCII letters, digits, underscore and hyphen becomes an
        // underscore, then the result is cut to 40 characters; for example "Spider-Man: No Way"
        // becomes "Spider-Man__No_Way".
        val safe = title.replace(Regex("[^A-Za-z0-9_-]"), "_").take(40)
        // Locale.US keeps the timestamp in ASCII digits whatever the device locale, and second
        // precision keeps names distinct between captures.
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val fileName = "DemoCinema_${safe}_$stamp.jpg"
        // From Android 10 the image goes into shared Pictures through MediaStore, where
        // RELATIVE_PATH places it in a subfolder without any file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val cv = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + "/DemoCinema"
                )
            }
            // insert returns null when the entry cannot be created, which ends the save with a
            // failure.
            val uri = context.contentResolver
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv)
                ?: run {
                    onResult(false, "Imeshindikana kuhifadhi picha.")
                    return
                }
            context.contentResolver.openOutputStream(uri)?.use { os ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 95, os)
            }
        } else {
            // Before Android 10 the file goes into the app's own external pictures directory,
            // which is null when external storage is unavailable.
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                ?: run {
                    onResult(false, "Imeshindikana kuhifadhi picha.")
                    return
                }
            val f = File(dir, fileName)
            FileOutputStream(f).use { os ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 95, os)
            }
        }
        // Reached after either branch finishes writing without throwing.
        onResult(true, "📸 Picha ya scene imehifadhiwa kwenye Gallery (Pictures/DemoCinema)")
    } catch (e: Exception) {
        onResult(false, "Imeshindikana kuhifadhi picha.")
    }
}

/**
 * All values arrive as parameters and every choice is reported through callbacks, so the dialog
 * shows a new selection only after the caller passes the updated value back in.
 */
@Composable
fun PlayerToolsDialog(
    isAvailable: Boolean,
    speed: Float,
    boost: Int,
    sleepTimerEndMillis: Long,
    onSpeedChange: (Float) -> Unit,
    onBoostChange: (Int) -> Unit,
    onSleepTimerSet: (Int) -> Unit,
    onLockScreen: () -> Unit,
    onCaptureScene: () -> Unit,
    onDismiss: () -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = brandDarkSurface,
            border = BorderStroke(1.dp, brandNeonCyan.copy(alpha = 0.45f))
        ) {
            Column(
                Modifier
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState())
            ) {
                Text(
                    "⚙️ Zana za Player",
                    color = Color.White,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                Spacer(Modifier.height(14.dp))

                // --- Playback speed ---
                SectionTitle("⚡ Kasi ya Kucheza (Speed)")
                // A chip is highlighted only when speed equals one of these values exactly; 1.0f
                // gets its own label, and the others render as "0.75x" up to "2.0x".
                val speeds = listOf(0.75f, 1.0f, 1.25f, 1.5f, 2.0f)
                ChipRow(
                    items = speeds,
                    selected = speed,
                    label = { if (it == 1.0f) "Kawaida" else "${it}x" },
                    onSelect = onSpeedChange,
                )
                Spacer(Modifier.height(14.dp))

                // --- Volume booster ---
                SectionTitle("🔊 Ongeza Sauti (Audio Booster)")
                // The boost chips appear only when isAvailable is true; otherwise a hint takes
                // their place.
                if (isAvailable) {
                    val boosts = listOf(100, 125, 150, 175, 200)
                    ChipRow(
                        items = boosts,
                        selected = boost,
                        label = { "$it%" },
                        onSelect = onBoostChange,
                    )
                    Text(
                        "Tumia 150%+ kwa spika ndogo au mahali penye kelele.",
                        color = textSecondary,
                        fontSize = 10.5.sp,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                } else {
                    UnavailableHint()
                }

                Spacer(Modifier.height(14.dp))

                // --- Sleep timer ---
                SectionTitle("😴 Kipima Muda cha Kulala (Sleep Timer)")
                // The time is read during composition, so the remaining minutes refresh only when
                // the dialog recomposes.
                val now = System.currentTimeMillis()
                // Adding one rounds up, so a running timer never shows zero: 59 seconds left gives
                // 0 + 1 = 1 minute, and 90 seconds gives 1 + 1 = 2.
                val remainingMin = if (sleepTimerEndMillis > now) {
                    ((sleepTimerEndMillis - now) / 60000L + 1).toInt()
                } else 0
                val sleepOptions = listOf(0, 15, 30, 45, 60, 90)
                // Passing -1 matches no option, so no sleep chip is ever highlighted; the
                // countdown text below shows the active timer instead.
                ChipRow(
                    items = sleepOptions,
                    selected = -1,
                    label = { if (it == 0) "Zima" else "Dak $it" },
                    onSelect = onSleepTimerSet,
                )
                // Shown only while the end time is still in the future.
                if (remainingMin > 0) {
                    Text(
                        "⏳ Filamu itasimama baada ya dakika $remainingMin",
                        color = brandNeonCyan,
                        fontSize = 11.sp,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }

                Spacer(Modifier.height(16.dp))

                // --- Misc actions ---
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    ActionTile(
                        "🔒 Funga Skrini",
                        Modifier.weight(1f),
                        onLockScreen
                    )
                    // Capture is disabled when isAvailable is false, while the lock tile is always
                    // enabled.
                    ActionTile(
                        "📸 Piga Picha",
                        Modifier.weight(1f),
                        onCaptureScene,
                        isAvailable
                    )
                }

                // Explains why the booster and capture are missing when the player cannot offer
                // them.
                if (!isAvailable) {
                    Text(
                        "Picha ya scene & Audio Booster vinapatikana kwenye ExoPlayer au filamu zilizopakuliwa.",
                        color = textSecondary,
                        fontSize = 10.5.sp,
                        modifier = Modifier.padding(top = 6.dp)
                    )
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(s: String) {
    Text(
        s,
        color = textPrimary,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(bottom = 6.dp),
    )
}

@Composable
private fun UnavailableHint() {
    Text(
        "Haipatikani kwenye seva hii ya Web player.",
        color = textSecondary,
        fontSize = 11.sp
    )
}

/**
 * Draws a horizontally scrolling row of chips for any value type; the selected chip is found by
 * equality with selected and gets a purple fill, a cyan border and heavier text.
 */
@Composable
private fun <T> ChipRow(
    items: List<T>,
    selected: T,
    label: (T) -> String,
    onSelect: (T) -> Unit,
) {
    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        items(items) { item ->
            val sel = item == selected
            // The whole chip is the click target, and it passes its own item to onSelect.
            Surface(
                onClick = { onSelect(item) },
                shape = RoundedCornerShape(18.dp),
                color = if (sel) brandElectricPurple else brandDarkSurfaceVariant,
                border = BorderStroke(
                    1.dp,
                    if (sel) brandNeonCyan else glassBorder
                )
            ) {
                Text(
                    label(item),
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = if (sel) FontWeight.ExtraBold else FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                )
            }
        }
    }
}

/**
 * Draws a rounded button with centered text that fills the width its modifier gives it.
 */
@Composable
private fun ActionTile(
    label: String,
    modifier: Modifier,
    onClick: () -> Unit,
    enabled: Boolean = true,
) {
    val shape = RoundedCornerShape(12.dp)
    // With enabled false the Surface ignores clicks, and the tile switches to the neutral fill,
    // border and dimmed text.
    Surface(
        onClick = onClick,
        enabled = enabled,
        modifier = modifier,
        shape = shape,
        color = if (enabled) brandNeonCyan.copy(alpha = 0.14f) else brandDarkSurfaceVariant,
        border = BorderStroke(
            1.dp,
            if (enabled) brandNeonCyan.copy(alpha = 0.6f) else glassBorder
        )
    ) {
        Row(
            Modifier.padding(vertical = 12.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                label,
                color = if (enabled) Color.White else textSecondary,
                fontSize = 12.5.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
