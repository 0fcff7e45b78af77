package com.example.ui.components.movie

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.example.model.movie.MovieItem

/** A title's download portal (the quality picker comes with the downloads part). */
@Composable
fun NhdDownloadPortalDialog(movie: MovieItem, isSeries: Boolean, onDismiss: () -> Unit, onNavigate: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(movie.title) },
        text = { Text(movie.overview) },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Funga") } }
    )
}
