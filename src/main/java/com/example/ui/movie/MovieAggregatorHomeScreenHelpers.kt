/*
 * Supports the movie home screen's list with click and see-all handlers that forward to
 * triggerPlay and openSeeAll, two composables for lazy-list items (a section header and an empty
 * or loading placeholder), and helpers that dismiss the content preview. Screen state arrives as
 * State or MutableState objects and is read or written through small private accessors, so
 * composables that read through them during composition recompose when the values change. Both
 * dismiss helpers hide the preview before clearing its item.
 */
package com.example.ui.movie

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.model.movie.MovieItem
import com.example.ui.i18n.AppStrings
import com.example.ui.i18n.LocalizedAppStrings
import com.example.ui.theme.brandElectricPurple
import com.example.ui.theme.brandNeonCyan
import com.example.ui.theme.textPrimary
import com.example.ui.theme.textSecondary

/**
 * Only reorders the arguments for triggerPlay and adds no other work.
 */
internal fun onMovieClick(
    context: Context,
    onPlay: (MovieItem) -> Unit,
    movie: MovieItem
) = triggerPlay(context, onPlay, movie)

/**
 * Reads the animation list when called, so the see-all view receives whatever list the state holds
 * at tap time, under the fixed title "Animation".
 */
internal fun onAnimationSeeAll(
    animationItems: State<List<MovieItem>>,
    model: MovieAggregatorViewModel,
    viewAllTitle: MutableState<String>,
    viewAllVisible: MutableState<Boolean>
) = openSeeAll(model, viewAllTitle, viewAllVisible, "Animation", readAnimationItems(animationItems))

/**
 * Emitted as one lazy-list item: the active category's label sits at the start of the row and a
 * see-all button at the end.
 */
@Composable
internal fun LazyItemScope.seeAllRow(
    model: MovieAggregatorViewModel,
    items: List<MovieItem>,
    activeCategory: MutableState<String>,
    seeAllTitle: MutableState<String>,
    viewAllVisible: MutableState<Boolean>,
    strings: LocalizedAppStrings
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // activeCategory is read during composition here, so the label recomposes whenever the
        // category changes.
        Text(
            AppStrings.categoryLabel(readActiveCategory(activeCategory)),
            color = textPrimary,
            fontSize = 21.sp,
            fontWeight = FontWeight.ExtraBold
        )
        TextButton(
            onClick = remember(model, items) {
                {
                    openSeeAll(
                        model,
                        seeAllTitle,
                        viewAllVisible,
                        readActiveCategory(activeCategory),
                        items
                    )
                }
            }
        ) {
            Text(
                strings.seeAll,
                color = brandElectricPurple,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge
            )
        }
    }
}

@Composable
internal fun LazyItemScope.emptyOrLoadingBox(isLoading: State<Boolean>) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(40.dp),
        contentAlignment = Alignment.Center
    ) {
        // Reading the flag in composition makes the box recompose when loading starts or ends,
        // swapping the spinner for the empty-list message.
        if (readIsLoading(isLoading)) {
            CircularProgressIndicator(color = brandNeonCyan)
        } else {
            Text("Hakuna filamu kwa sasa. Jaribu tena baadaye.", color = textSecondary, fontSize = 13.sp)
        }
    }
}

/**
 * Calling this when the preview is already dismissed just writes the same values again.
 */
internal fun dismissPreview(
    previewContentVisible: MutableState<Boolean>,
    contentPreviewItem: MutableState<MovieItem?>
) {
    setPreviewVisible(previewContentVisible, false)
    setPreviewMovie(contentPreviewItem, null)
}

/**
 * Runs the same reset as dismissPreview and then runs action, so the action sees the preview
 * hidden and its item null. If action throws, the state has already been cleared.
 */
internal fun dismissAndRun(
    action: () -> Unit,
    previewContentVisible: MutableState<Boolean>,
    contentPreviewItem: MutableState<MovieItem?>
) {
    setPreviewVisible(previewContentVisible, false)
    setPreviewMovie(contentPreviewItem, null)
    action()
}

private fun readMovieItems8(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun readMovieItems9(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun readMovieItems10(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun readMovieItems11(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun readMovieItems12(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun readMovieItems13(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun readMovieItems14(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun readMovieItems15(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun readMovieItems16(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun readMovieItems17(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun readMovieItems18(state: State<List<MovieItem>>): List<MovieItem> = state.value

/**
 * Plain read of the list state, used by onAnimationSeeAll.
 */
private fun readAnimationItems(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun readMovieItems20(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun readFlag21(state: State<Boolean>): Boolean = state.value

private fun readFlag22(state: State<Boolean>): Boolean = state.value

private fun readText23(state: State<String>): String = state.value

/**
 * Passing null clears the preview selection.
 */
private fun setPreviewMovie(state: MutableState<MovieItem?>, item: MovieItem?) {
    state.value = item
}

private fun setText35(state: MutableState<String>, s: String) {
    state.value = s
}

private fun readMovieItems36(state: State<List<MovieItem>>): List<MovieItem> = state.value

private fun readFlag37(state: State<Boolean>): Boolean = state.value

/**
 * Unlike the other setters here, this one is visible across the module and overwrites the state
 * with s.
 */
internal fun setText40(state: MutableState<String>, s: String) {
    state.value = s
}

private fun readMap42(state: State<Map<String, List<MovieItem>>>): Map<String, List<MovieItem>> = state.value

/**
 * Read by emptyOrLoadingBox to choose between the spinner and the message.
 */
private fun readIsLoading(state: State<Boolean>): Boolean = state.value
