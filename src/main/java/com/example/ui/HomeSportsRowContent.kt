/*
 * Draws one entry of the sports row as a channel card. It serves as the item-content function,
 * receiving a scope, an index, the composer and a change mask. invoke skips the body when the mask
 * and composer allow it. Otherwise it looks up items[index], asks isBookmarked with its id and
 * passes the result plus both callbacks to ChannelCard.
 */
package com.example.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.example.model.MediaItem
import com.example.ui.components.ChannelCard

/** Renders the item at a given index of [items] as a channel card. */
class HomeSportsRowContent(val items: List<MediaItem>, val onWatchItem: (MediaItem) -> Unit, val isBookmarked: (String) -> Boolean, val onBookmarkToggle: (MediaItem) -> Unit) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // When the caller's scope bits are zero, the scope's state is learned from the composer: 4
        // if it changed, 2 if not.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip recomposition when neither the scope nor the index changed
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // The trace start here is paired with traceEventEnd at the end, and both are guarded by
        // the same check so that no unmatched event is recorded.
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        val item = items[index]
        composer.startReplaceGroup(639571853)
        sourceInformation(composer, "C*576@24366L289:TechboyTvScreen.kt#naom5h")
        // Passes onWatchItem and onBookmarkToggle through untouched, so taps on the card reach the
        // caller's handlers directly.
        ChannelCard(item, onWatchItem, isBookmarked(item.id), onBookmarkToggle, null, composer, 0, 16)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
