/*
 * Binds one genre to the suggestion callback, giving a no-argument action that passes that genre
 * on when invoked.
 */
package com.example.ui

private class SearchEmptyStateSuggestionAction(
    private val onSelectSuggestion: (String) -> Unit,
    private val genre: String
) : () -> Unit {
    override fun invoke() {
        onSelectSuggestion(genre)
    }
}
