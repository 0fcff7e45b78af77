package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README): MainActivity in Robolectric, run to resumed and past the splash; the
 * window is saved as target/screen.png. -Dlaunch.millis sets how long the app runs first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
class AppLauncher {
    @Test
    fun launch() {
        val activity = AppHost.launch()
        AppHost.idle(System.getProperty("launch.millis")?.toLongOrNull() ?: 3000L)
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Robolectric draws no frames of its own: this first drawing starts the images'
        // cross-fades, which have ended by the drawing saved.
        view.draw(Canvas(bitmap))
        AppHost.idle(500)
        view.draw(Canvas(bitmap))
        val out = File("target/screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${out.absolutePath} (${view.width}x${view.height})")
    }
}
