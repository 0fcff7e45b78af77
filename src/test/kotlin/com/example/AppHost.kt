package com.example

import android.app.Activity
import android.provider.Settings
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.startup.InitializationProvider
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helper: starts the app, runs the main looper for a while and reads the activity's Compose semantics. */
object AppHost {
    /**
     * Starts the app as Android does: the manifest's startup provider first (it initializes
     * WorkManager), then MainActivity, run to resumed.
     */
    fun launch(): MainActivity {
        // A new process: the splash shows again.
        MainActivity::class.java.getDeclaredField("hasShownSplashInProcess").apply { isAccessible = true }.setBoolean(null, false)
        // Animations off, as a device's developer setting does: the top bar's pulse would
        // otherwise ask for frames without end, and the looper would never be idle.
        Settings.Global.putFloat(
            RuntimeEnvironment.getApplication().contentResolver,
            Settings.Global.ANIMATOR_DURATION_SCALE, 0f
        )
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.example.androidx-startup")
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Runs the app for [millis]: coroutine delays run on real time (kotlinx's default delay), the
     * main looper on Robolectric's clock, so both move on together.
     */
    fun idle(millis: Long) {
        var left = millis
        while (left > 0) {
            val step = minOf(left, 50L)
            Thread.sleep(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        }
    }

    /** Runs the app until [done] holds, at most [timeoutMillis]; returns whether it held. */
    fun runUntil(timeoutMillis: Long = 5000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            if (done()) return true
            idle(50)
        }
        return done()
    }

    fun nodes(activity: Activity): List<SemanticsNode> {
        val root = findRoot(activity.window.decorView) ?: return emptyList()
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out += node
            node.children.forEach(::walk)
        }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    fun hasTag(activity: Activity, tag: String): Boolean =
        nodes(activity).any { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    private fun findRoot(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findRoot(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
