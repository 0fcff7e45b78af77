/*
 * Supplies fixed composable pieces for the hero carousel: a per-slide background, previous and
 * next arrow icons, and the content of the watch button. The background lambda has an
 * AnimatedContentScope receiver and takes a HeroSlide, so it runs as the content of an
 * AnimatedContent block keyed by slides. It stacks three full-size layers in order: the picture or
 * a fallback gradient, then a vertical scrim, then a faint cyan radial glow. Each later layer
 * paints over the earlier ones. Every lambda is an object-level val, so it is built once and
 * shared.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.model.HeroSlide
import com.example.ui.theme.BrandDarkBg
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.TextPrimary

object ComposableSingletonsHeroCarousel {

    // Slide background: remote image, local drawable or a gradient fallback, with overlays on top.
    internal val slideBackground: @Composable AnimatedContentScope.(HeroSlide) -> Unit = { slide ->
        Box(modifier = Modifier.fillMaxSize()) {
            // The backdrop is preferred, and the poster is used only when the backdrop is blank.
            // For example, a whitespace-only backdropUrl with posterUrl "p.jpg" gives "p.jpg". If
            // both are blank, imageUrl is blank too and the drawable branch is tried next.
            val imageUrl = if (slide.backdropUrl.isBlank()) slide.posterUrl else slide.backdropUrl
            // isBlank also rejects whitespace-only URLs, so such a value never reaches AsyncImage.
            if (!imageUrl.isBlank()) {
                // Crop scales the image to fill the whole box, keeps its aspect ratio and cuts off
                // whatever overflows.
                AsyncImage(
                    model = imageUrl,
                    contentDescription = slide.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else if (slide.drawableRes != null) {
                // The drawable is used only when no usable URL exists. The null check on
                // drawableRes is what lets painterResource receive a non-null id.
                Image(
                    painter = painterResource(id = slide.drawableRes),
                    contentDescription = slide.title,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // This is the last fallback when there is neither a URL nor a drawable, so the
                // slide area is never left bare. The linear gradient runs by default from the
                // top-left to the bottom-right and ends in BrandDarkBg.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.linearGradient(
                                colors = listOf(
                                    Color(0xFF1E1035),
                                    Color(0xFF0F172A),
                                    BrandDarkBg
                                )
                            )
                        )
                )
            }
            // A scrim is drawn over whichever picture branch ran. It is transparent at the top,
            // changes at stops placed at 35% and 70% of the height, and ends in BrandDarkBg at the
            // bottom edge.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            0.0f to Color.Transparent,
                            0.35f to Color(0x5507090E),
                            0.7f to Color(0xDD07090E),
                            1.0f to BrandDarkBg
                        )
                    )
            )
            // Drawn last, this glow tints every layer beneath it. With no center given,
            // radialGradient centers on the box and fades from cyan at 14% alpha to transparent
            // over a 900 px radius.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.radialGradient(
                            colors = listOf(
                                BrandNeonCyan.copy(alpha = 0.14f),
                                Color.Transparent
                            ),
                            radius = 900f
                        )
                    )
            )
        }
    }

    /**
     * This icon-only content carries a contentDescription, since nothing else in the lambda gives
     * the control a name.
     */
    internal val previousSlideIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Slide Iliyopita",
            modifier = Modifier.size(20.dp),
            tint = TextPrimary
        )
    }

    /**
     * The AutoMirrored arrow flips in right-to-left layouts, so next and previous keep pointing
     * along the reading direction.
     */
    internal val nextSlideIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = "Slide Inayofuata",
            modifier = Modifier.size(20.dp),
            tint = TextPrimary
        )
    }

    /**
     * Icon and label both use BrandDarkBg. The icon's null contentDescription leaves the label as
     * the accessible name. The RowScope receiver fits it into a Row-based button slot.
     */
    internal val watchButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = BrandDarkBg
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = "Tazama",
            color = BrandDarkBg,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
