/*
 * Shows one hero slide at a time over an animated background, advancing on a timer and through
 * previous and next arrows. The index of the current slide is remembered state shared by the timer
 * effect and both arrow buttons. Each of them writes it modulo the slide count, and reading it
 * wraps too, so a shrinking list never indexes out of range. The slide's text overlay is rebuilt
 * from whichever slide the index picks.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.HeroSlide
import com.example.model.MediaItem
import com.example.ui.theme.BrandElectricPurple
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary
import kotlinx.coroutines.delay

/**
 * The featured slides, one at a time, moving on every [autoScrollIntervalMs] or by the arrows;
 * "Tazama" hands the slide's item to [onWatchClick].
 */
@Composable
fun HeroCarousel(
    slides: List<HeroSlide>,
    onWatchClick: (MediaItem) -> Unit,
    modifier: Modifier = Modifier,
    autoScrollIntervalMs: Long = 6000L
) {
    // Returning before any state is remembered means an empty list draws nothing and starts no
    // timer.
    if (slides.isEmpty()) return
    var current by remember { mutableIntStateOf(0) }
    // Wrapping on read covers a list that shrank after the index was set; for example, index 4
    // with 3 slides shows slide 1.
    val slide = slides[current % slides.size]
    // The effect is keyed on the count, so the timer restarts when slides are added or removed,
    // and it loops until the effect is cancelled. An arrow tap does not reset the wait, and with
    // one slide each tick writes 0 again.
    LaunchedEffect(slides.size) {
        while (true) {
            delay(autoScrollIntervalMs)
            current = (current + 1) % slides.size
        }
    }
    Box(modifier = modifier.fillMaxWidth().height(400.dp).testTag("tv_hero_carousel")) {
        // AnimatedContent animates whenever the picked slide changes. The text column after it is
        // drawn on top of it at the bottom start.
        AnimatedContent(targetState = slide, label = "heroSlide", content = ComposableSingletonsHeroCarousel.slideBackground)
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp)
                .testTag("tv_hero_slide_${slide.id}")
        ) {
            if (slide.tagBadge.isNotBlank()) {
                Text(
                    slide.tagBadge,
                    color = TextPrimary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(BrandElectricPurple).padding(horizontal = 8.dp, vertical = 3.dp)
                )
            }
            Text(slide.title, color = TextPrimary, fontSize = 26.sp, fontWeight = FontWeight.Black, maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (slide.subtitle.isNotBlank()) Text(slide.subtitle, color = BrandNeonCyan, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            // Blank parts are dropped before joining; for example, genre "Drama", rating "" and
            // duration "1h 40m" give "Drama  •  1h 40m".
            Text(
                listOf(slide.genre, slide.rating, slide.duration).filter { it.isNotBlank() }.joinToString("  •  "),
                color = TextSecondary,
                fontSize = 12.sp
            )
            Text(slide.description, color = TextSecondary, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.height(10.dp))
            // The button passes the slide's own media item, not the slide.
            Button(
                onClick = { onWatchClick(slide.mediaItem) },
                colors = ButtonDefaults.buttonColors(containerColor = BrandNeonCyan),
                modifier = Modifier.testTag("tv_hero_watch"),
                content = ComposableSingletonsHeroCarousel.watchButtonContent
            )
        }
        // The arrows appear only when there is more than one slide to move between.
        if (slides.size > 1) {
            // Adding the size before the modulo keeps the index non-negative; for example, with 3
            // slides, index 0 goes back to 2.
            IconButton(
                onClick = { current = (current - 1 + slides.size) % slides.size },
                modifier = Modifier.align(Alignment.TopStart).padding(12.dp).clip(CircleShape).background(Color(0x66000000)).size(36.dp),
                content = ComposableSingletonsHeroCarousel.previousSlideIcon
            )
            // Next wraps the same way; for example, with 3 slides, index 2 moves to 0.
            IconButton(
                onClick = { current = (current + 1) % slides.size },
                modifier = Modifier.align(Alignment.TopEnd).padding(12.dp).clip(CircleShape).background(Color(0x66000000)).size(36.dp),
                content = ComposableSingletonsHeroCarousel.nextSlideIcon
            )
        }
    }
}
