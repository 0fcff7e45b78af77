package com.example.ui.components

// Selects the genre of the given chip when invoked
internal class GenreChipClick(
    private val onGenreSelect: (String) -> Unit,
    private val chip: GenreFilterChipData
) : () -> Unit {
    /**
     * Selection is made by the chip's key, not its display label.
     */
    override fun invoke() = onGenreSelect(chip.key)
}
