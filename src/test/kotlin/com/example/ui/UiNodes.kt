package com.example.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.AppHost

/**
 * Test helper: finds Compose nodes by test tag or text and clicks them as a user would. Robolectric
 * draws no frames, and Compose measures changed content (lazy items too) when the window draws,
 * so each look first draws the window (tests using this run with GraphicsMode NATIVE).
 */
internal object UiNodes {
    fun until(activity: Activity, timeoutMillis: Long = 5000, done: () -> Boolean): Boolean =
        AppHost.runUntil(timeoutMillis) { draw(activity); done() }

    /**
     * Ends a test with Compose's queued work run: Robolectric empties the main looper between
     * tests, and a frame Compose had asked for then never comes, which stalls it in later tests.
     */
    fun settle() = AppHost.idle(300)

    private fun draw(activity: Activity) {
        val view = activity.window.decorView
        if (view.width > 0 && view.height > 0) {
            view.draw(Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)))
        }
    }

    fun tags(activity: Activity, prefix: String): List<String> =
        AppHost.nodes(activity).mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }
            .filter { it.startsWith(prefix) }

    fun node(activity: Activity, tag: String): SemanticsNode =
        AppHost.nodes(activity).first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    fun hasText(activity: Activity, text: String): Boolean =
        AppHost.nodes(activity).any { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true
        }

    fun click(activity: Activity, tag: String) {
        draw(activity)
        node(activity, tag).config[SemanticsActions.OnClick].action?.invoke()
        AppHost.idle(100)
    }
}
