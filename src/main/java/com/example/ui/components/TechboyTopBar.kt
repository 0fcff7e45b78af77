/*
 * Draws the app's top header as one composable that owns no data of its own. It has three parts: a
 * brand row with a logo, a search button, a profile avatar and a notifications bell; a search
 * field that shows only while isSearchActive is true, with a recent-search list under it; and a
 * scrolling row of genre chips. The caller holds the query, the selected genre, the search-open
 * flag and the history, and the component only reports taps and typing back through callbacks. A
 * typical flow starts when onSearchClick leads the caller to set isSearchActive, which composes
 * the field and focuses it. One infinite transition drives the pulse on every live chip.
 */
package com.example.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.MovieFilter
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.RocketLaunch
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SportsSoccer
import androidx.compose.material.icons.filled.Theaters
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.local.SearchHistoryEntity
import com.example.ui.theme.BrandDarkBg
import com.example.ui.theme.BrandDarkCardBorder
import com.example.ui.theme.BrandDarkSurfaceVariant
import com.example.ui.theme.BrandElectricPurple
import com.example.ui.theme.BrandLiveRed
import com.example.ui.theme.BrandNeonCyan
import com.example.ui.theme.GlassBorder
import com.example.ui.theme.GlassSurface
import com.example.ui.theme.TextPrimary
import com.example.ui.theme.TextSecondary

/**
 * Fixed chip list for the genre row. Each key is compared with selectedGenre to pick the
 * highlighted chip, is sent to onGenreSelect on tap, and serves as the LazyRow item key, so keys
 * must stay unique. The label is the text shown. With selectedGenre "all" the first chip lights
 * up. Chips marked isLiveIndicator show the pulsing red dot in place of an icon.
 */
val MainGenreChips = listOf(
    GenreFilterChipData("all", "All", Icons.Default.FilterList),
    GenreFilterChipData("Tanzania", "🇹🇿 Tanzania TV", isLiveIndicator = true),
    GenreFilterChipData("Live TV", "Live TV", isLiveIndicator = true),
    GenreFilterChipData("Action", "Action", Icons.Default.FlashOn),
    GenreFilterChipData("Sports", "Michezo", Icons.Default.SportsSoccer),
    GenreFilterChipData("Series", "Series", Icons.Default.Theaters),
    GenreFilterChipData("Sci-Fi", "Sci-Fi", Icons.Default.RocketLaunch),
    GenreFilterChipData("Documentary", "Documentary", Icons.Default.MovieFilter)
)

/**
 * The custom global header for Techboy TV.
 * Glassmorphism styling, neon search field and pulsing live indicators on the genre chips.
 */
@Composable
fun TechboyTopBar(
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
    selectedGenre: String,
    onGenreSelect: (String) -> Unit,
    onNotificationClick: () -> Unit,
    isSearchActive: Boolean = false,
    onSearchClick: () -> Unit = {},
    onSearchClose: () -> Unit = {},
    searchHistory: List<SearchHistoryEntity> = emptyList(),
    onHistoryItemClick: (String) -> Unit = {},
    onHistoryDelete: (String) -> Unit = {},
    onHistoryClear: () -> Unit = {},
    onSearchSubmit: (String) -> Unit = {},
    userName: String? = null,
    isLoggedIn: Boolean = false,
    onProfileClick: () -> Unit = {},
    onMenuClick: () -> Unit = {},
    showBrandLogo: Boolean = true,
    notificationCount: Int = 0,
    brandBadge: @Composable () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Read once per composition so the keyboard's search action can drop focus from the text field
    // after a submit.
    val focusManager = LocalFocusManager.current

    // Animated pulsing glow for LIVE indicators
    val infiniteTransition = rememberInfiniteTransition(label = "topBarLivePulse")
    // A single value shared by all live dots, so every dot fades in step. It rises from 0.35 to
    // 1.0 over 750 ms with FastOutSlowIn easing, then RepeatMode.Reverse runs it back down, so one
    // full bright-dim cycle takes 1500 ms.
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.35f,
        targetValue = 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(750, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseAlpha"
    )

    // The four colours are spread evenly down the header, running from fully opaque at the top to
    // transparent at the bottom, so content scrolling under the lower edge shows through. The
    // background is applied before statusBarsPadding, so the gradient also paints behind the
    // status bar while the children start below it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        BrandDarkBg, // Opaque base
                        BrandDarkBg.copy(alpha = 0.96f), // Strong collapsed dark alpha
                        Color(0xDD07090E), // Translucent near-black tint
                        Color.Transparent // Clean fade
                    )
                )
            )
            .statusBarsPadding()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .testTag("techboy_top_bar")
    ) {
        // --- 1. Brand Header & Avatar Row ---
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Left: Logo
            // Toggled by tapping the logo
            var showLogoMenu by remember { mutableStateOf(false) }
            // Left group of the brand row. The parent's SpaceBetween places this group at the left
            // edge, the search orb in the middle and the profile/notification group at the right.
            Row(
                modifier = Modifier
                    .testTag("brand_header"),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Gradient logo button
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.linearGradient(
                                listOf(BrandNeonCyan, BrandElectricPurple)
                            )
                        )
                        .clickable { showLogoMenu = !showLogoMenu },
                    contentAlignment = Alignment.Center
                ) {
                    // The icon is tinted with the dark background colour so it stands out against
                    // the cyan-to-purple gradient circle.
                    Icon(
                        imageVector = Icons.Default.PlayCircle,
                        contentDescription = "Techboy TV Logo",
                        modifier = Modifier.size(22.dp),
                        tint = BrandDarkBg
                    )
                }
                // Caller-supplied slot drawn right after the logo circle; the default empty lambda
                // draws nothing and takes no space.
                brandBadge()

                // Revealed when the logo is tapped
                AnimatedVisibility(
                    visible = showLogoMenu
                ) {

                }
            }

            // Right: Quick Search Orb & User profile
            // Center Action: Search Orb Button
            IconButton(
                onClick = onSearchClick,
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(GlassSurface)
                    .border(1.dp, GlassBorder, CircleShape)
                    .testTag("search_orb_button")
            ) {
                // The tint switches to cyan whenever a query is set, even while the field is
                // hidden, so the orb shows that a search is still in effect.
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = "Tafuta",
                    modifier = Modifier.size(20.dp),
                    tint = if (searchQuery.isNotEmpty()) BrandNeonCyan else TextPrimary
                )
            }

            // The profile and notification buttons sit together with an 8 dp gap as the right-hand
            // child of the SpaceBetween row.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // User Profile Indicator / Login shortcut
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape)
                        .background(GlassSurface)
                        .border(1.dp, GlassBorder, CircleShape)
                        .clickable { onProfileClick() }
                        .testTag("topbar_user_profile_btn"),
                    contentAlignment = Alignment.Center
                ) {
                    // The avatar needs both flags: a logged-in user whose name is null, empty or
                    // only whitespace still gets the generic icon. Once isNullOrBlank is false the
                    // compiler smart-casts userName to non-null, and first() reads from a
                    // non-empty string.
                    if (isLoggedIn && !userName.isNullOrBlank()) {
                        // Initials avatar if logged in
                        Box(
                            modifier = Modifier
                                .size(30.dp)
                                .clip(CircleShape)
                                .background(
                                    Brush.linearGradient(listOf(BrandNeonCyan, BrandElectricPurple))
                                ),
                            contentAlignment = Alignment.Center
                        ) {
                            // Only the first character is shown, upper-cased, so a name "zed"
                            // renders as "Z".
                            Text(
                                text = userName.first().uppercase(),
                                color = BrandDarkBg,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    } else {
                        // Placeholder profile icon if guest
                        Icon(
                            imageVector = Icons.Default.AccountCircle,
                            contentDescription = "Ingia",
                            modifier = Modifier.size(22.dp),
                            tint = BrandNeonCyan
                        )
                    }
                }

                // Notifications Button
                BadgedBox(
                    badge = {
                        // Show notifications count badge
                        if (notificationCount > 0) {
                            // The badge appears only for a count above zero, so zero or a negative
                            // count shows a bare bell.
                            Badge(
                                containerColor = BrandLiveRed,
                                contentColor = Color.White
                            ) {
                                // The whole number is printed as is, so a count of 120 shows "120"
                                // in the badge.
                                Text(
                                    text = notificationCount.toString(),
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                    }
                ) {
                    // The button carries its own clip, background and border, and BadgedBox lays
                    // the badge over its corner.
                    IconButton(
                        onClick = onNotificationClick,
                        modifier = Modifier
                            .size(38.dp)
                            .clip(CircleShape)
                            .background(GlassSurface)
                            .border(1.dp, GlassBorder, CircleShape)
                            .testTag("notifications_button")
                    ) {
                        // The bell icon keeps the primary text colour whatever the count, since
                        // the badge alone signals unread items.
                        Icon(
                            imageVector = Icons.Default.Notifications,
                            contentDescription = "Arifa",
                            modifier = Modifier.size(22.dp),
                            tint = TextPrimary
                        )
                    }
                }
            }
        }

        // --- 2. Expandable Search Field ---
        if (isSearchActive) {
            // The requester is remembered inside the isSearchActive branch, so a new one is made
            // each time the field enters composition and is dropped when the field leaves.
            val textFieldFocusRequester = remember { FocusRequester() }
            // This whole block is composed only while isSearchActive is true, so the effect starts
            // once each time the field appears and not on every recomposition. Effects run after
            // composition is applied, so the focusRequester modifier below is already attached
            // when requestFocus is called.
            LaunchedEffect(isSearchActive) {
                if (isSearchActive) {
                    textFieldFocusRequester.requestFocus()
                }
            }

            // The frame's border turns cyan as soon as the query holds any text, matching the
            // search orb's tint.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp)
                    .clip(MaterialTheme.shapes.medium)
                    .background(BrandDarkSurfaceVariant)
                    .border(
                        width = 1.dp,
                        color = if (searchQuery.isNotEmpty()) BrandNeonCyan else BrandDarkCardBorder,
                        shape = MaterialTheme.shapes.medium
                    )
            ) {
                // The field is controlled: it shows searchQuery, and every keystroke only goes to
                // onSearchQueryChange, so the text changes on screen only after the caller feeds
                // the new value back. The IME search key submits only a query that is not blank (a
                // query of three spaces is not sent), but it clears focus in both cases. The
                // trailing button just calls onSearchClose, and the field goes away only when the
                // caller sets isSearchActive to false.
                TextField(
                    value = searchQuery,
                    onValueChange = onSearchQueryChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(textFieldFocusRequester)
                        .testTag("global_search_input"),
                    placeholder = {
                        Text(
                            text = "Tafuta filamu, vipindi au michezo...",
                            color = TextSecondary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = "Tafuta",
                            modifier = Modifier.size(20.dp),
                            tint = BrandNeonCyan
                        )
                    },
                    trailingIcon = {
                        IconButton(
                            onClick = onSearchClose,
                            modifier = Modifier.testTag("close_search_button")
                        ) {
                            // The close glyph is a little smaller than the leading search icon and
                            // uses the muted secondary colour.
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = "Funga Utafutaji",
                                modifier = Modifier.size(18.dp),
                                tint = TextSecondary
                            )
                        }
                    },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = androidx.compose.ui.text.input.ImeAction.Search),
                    keyboardActions = KeyboardActions(
                        onSearch = {
                            if (searchQuery.isNotBlank()) onSearchSubmit(searchQuery)
                            focusManager.clearFocus()
                        }
                    ),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent
                    )
                )
            }

            // Recent searches under the field, newest first: a tap searches one again, its cross
            // removes it, and "Futa Zote" clears them all.
            if (searchHistory.isNotEmpty()) {
                // The history block, with its header and clear-all link, is composed only when at
                // least one entry exists, so an empty history leaves no stray heading under the
                // field.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp)
                        .testTag("search_history_list")
                ) {
                    // The header row pins the title to the left and the clear-all link to the
                    // right.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text(
                            text = "Historia ya Utafutaji",
                            color = TextSecondary,
                            style = MaterialTheme.typography.labelMedium
                        )
                        // clickable comes before padding, so the 4 dp padding is part of the tap
                        // area and makes the small text link easier to hit.
                        Text(
                            text = "Futa Zote",
                            color = BrandNeonCyan,
                            style = MaterialTheme.typography.labelMedium,
                            modifier = Modifier
                                .clickable { onHistoryClear() }
                                .padding(4.dp)
                                .testTag("search_history_clear")
                        )
                    }
                    // The entries are laid out eagerly with forEach rather than lazily, so all of
                    // them compose at once. Each row and delete button is identified only by
                    // entry.query: taps send the query string back, and the test tags are built
                    // from it, so two entries with the same text would share tags.
                    searchHistory.forEach { entry ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onHistoryItemClick(entry.query) }
                                .testTag("search_history_item_${entry.query}"),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The history glyph is decorative (null description) because the query
                            // text beside it carries the meaning.
                            Icon(
                                imageVector = Icons.Default.History,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = TextSecondary
                            )
                            // Fixed gap between the history glyph and the query text.
                            Spacer(modifier = Modifier.width(8.dp))
                            // weight(1f) makes the text take all the space left in the row, which
                            // pushes the delete button to the far end whatever the query's length.
                            Text(
                                text = entry.query,
                                color = TextPrimary,
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.weight(1f)
                            )
                            // This button sits inside the clickable row. A tap on it is taken by
                            // the button, so it deletes the entry without also re-running the
                            // search through onHistoryItemClick.
                            IconButton(
                                onClick = { onHistoryDelete(entry.query) },
                                modifier = Modifier
                                    .size(32.dp)
                                    .testTag("search_history_delete_${entry.query}")
                            ) {
                                // The 14 dp cross inside a 32 dp button keeps the touch target
                                // much larger than the glyph.
                                Icon(
                                    imageVector = Icons.Default.Close,
                                    contentDescription = "Ondoa",
                                    modifier = Modifier.size(14.dp),
                                    tint = TextSecondary
                                )
                            }
                        }
                    }
                }
            }
        }

        // --- 3. Category Filters Bar (Genre Chips) ---
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp)
                .testTag("genre_filter_chips_row"),
            contentPadding = PaddingValues(end = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Keying by chip.key keeps each chip's animated colour state tied to that chip and not
            // to its position in the list.
            items(MainGenreChips, key = { it.key }) { chip ->
                val isSelected = selectedGenre == chip.key
                // The three colours are animated separately with the default spring. When the
                // selection moves, the old chip fades back to glass while the new one turns cyan
                // at the same time.
                val containerColor by animateColorAsState(
                    targetValue = if (isSelected) BrandNeonCyan else GlassSurface,
                    label = "chipContainer"
                )
                // The content colour flips to the dark background on a selected chip so the icon
                // and label stay readable on cyan.
                val contentColor by animateColorAsState(
                    targetValue = if (isSelected) BrandDarkBg else TextPrimary,
                    label = "chipContent"
                )
                // A selected chip's border matches its fill, so the outline disappears into the
                // cyan pill.
                val borderColor by animateColorAsState(
                    targetValue = if (isSelected) BrandNeonCyan else GlassBorder,
                    label = "chipBorder"
                )
                // clip comes first so the background, border and ripple follow the pill shape.
                // clickable is placed before padding, so the whole pill, including its 14 by 8 dp
                // inset, reacts to taps.
                Row(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(containerColor)
                        .border(1.dp, borderColor, CircleShape)
                        .clickable { onGenreSelect(chip.key) }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // A live chip always shows the dot, so any icon set on it is never drawn.
                    if (chip.isLiveIndicator) {
                        // Pulsing live dot
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(BrandLiveRed.copy(alpha = pulseAlpha))
                        )
                    } else {
                        // A non-live chip with no icon falls through and shows its label alone.
                        chip.icon?.let {
                            // The chip icon uses the animated content colour, so it changes colour
                            // together with the label.
                            Icon(
                                imageVector = it,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = contentColor
                            )
                        }
                    }
                    // The label is the chip's display text, not its key, so "Sports" shows as
                    // "Michezo" while "Sports" is still what onGenreSelect receives.
                    Text(
                        text = chip.label,
                        color = contentColor,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }
    }
}
