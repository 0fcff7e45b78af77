package com.example

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.core.content.FileProvider
import androidx.startup.InitializationProvider
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Test helper: starts the app, runs the main looper for a while and reads the activity's Compose semantics. */
object AppHost {
    private var running: ActivityController<MainActivity>? = null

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
        wakeComposeDispatcher()
        // FileProvider keeps each authority's folders for the process, and every test gets new
        // ones: they are looked up again.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The user has allowed notifications before, so the start asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS")
        // The activity of an earlier start goes, as it would with its process.
        running?.let { runCatching { it.pause().stop().destroy() } }
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { running = it }.get()
    }

    /** Delivers [intent] to the running MainActivity, as a tapped notification does. */
    fun newIntent(intent: Intent) {
        running!!.newIntent(intent)
    }

    /**
     * Compose's UI dispatcher outlives a test, while Robolectric drops the main looper's queue
     * after each one: a frame the dispatcher had asked for then is lost and it would wait for it
     * for ever. It is told nothing is pending and asked to dispatch again.
     */
    fun wakeComposeDispatcher() {
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        for (flag in listOf("scheduledFrameDispatch", "scheduledTrampolineDispatch")) {
            AndroidUiDispatcher::class.java.getDeclaredField(flag).apply { isAccessible = true }.setBoolean(dispatcher, false)
        }
        dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
    }

    /**
     * Runs the app for [millis]: coroutine delays run on real time (kotlinx's default delay), the
     * main looper on Robolectric's clock, so both move on together.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    fun idle(millis: Long) {
        var left = millis
        while (left > 0) {
            val step = minOf(left, 50L)
            Thread.sleep(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            // A device's display draws every frame, and Compose lays out (and composes lazy lists'
            // items) as it draws; Robolectric draws nothing, so each window is laid out here.
            WindowManagerGlobal.getInstance().windowViews.mapNotNull(::findRoot).forEach { it.measureAndLayoutForTest() }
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

    /** Whether the activity's own window (not its dialogs) shows a node tagged [tag]. */
    fun hasTag(activity: Activity, tag: String): Boolean =
        findRoot(activity.window.decorView)?.let { subtree(it.semanticsOwner.unmergedRootSemanticsNode) }.orEmpty()
            .any { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    /** The views of [type] in [root] and below. */
    fun <T : View> views(root: View, type: Class<T>): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(root) }?.cast(root)) +
            ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), type) } } ?: emptyList())

    /** The views of [type] in every window: the activity's and its dialogs'. */
    fun <T : View> windowViews(type: Class<T>): List<T> = WindowManagerGlobal.getInstance().windowViews.flatMap { views(it, type) }

    /** The nodes of every window: the activity's and its dialogs'. */
    fun nodes(): List<SemanticsNode> =
        WindowManagerGlobal.getInstance().windowViews.mapNotNull(::findRoot)
            .flatMap { subtree(it.semanticsOwner.unmergedRootSemanticsNode) }

    fun subtree(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::subtree)

    fun node(tag: String): SemanticsNode? = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

    fun has(tag: String): Boolean = node(tag) != null

    /** The test tags that start with [prefix], in the order they are shown. */
    fun tags(prefix: String): List<String> =
        nodes().mapNotNull { it.config.getOrNull(SemanticsProperties.TestTag) }.filter { it.startsWith(prefix) }

    /** The text a node and its children show. */
    fun texts(node: SemanticsNode): String =
        subtree(node).mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") }.joinToString("")

    fun text(tag: String): String = node(tag)?.let(::texts) ?: ""

    fun hasText(text: String): Boolean = nodes().any { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == text }

    /** Waits for the node tagged [tag] and clicks it (or the clickable node that holds it). */
    fun click(tag: String) {
        assertTrue("no $tag", runUntil { has(tag) })
        clickable(node(tag)!!).config[SemanticsActions.OnClick].action?.invoke()
        idle(200)
    }

    /** The node itself if it is clickable, else the nearest clickable one that holds it. */
    private fun clickable(node: SemanticsNode): SemanticsNode =
        generateSequence(node) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }

    /** Waits for the text [label] and clicks the clickable node that holds it. */
    fun clickText(label: String) {
        assertTrue("no $label", runUntil { hasText(label) })
        val textNode = nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.joinToString("") == label }
        clickable(textNode).config[SemanticsActions.OnClick].action?.invoke()
        idle(200)
    }

    /** Waits for the field tagged [tag] (or holding one) and types [text] into it. */
    /** Presses the keyboard's action key (search, done) of the text field tagged [tag]. */
    fun submit(tag: String) {
        subtree(node(tag)!!).first { SemanticsActions.OnImeAction in it.config }
            .config[SemanticsActions.OnImeAction].action?.invoke()
    }

    fun type(tag: String, text: String) {
        assertTrue("no $tag", runUntil { has(tag) })
        subtree(node(tag)!!).first { SemanticsActions.SetText in it.config }
            .config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        idle(100)
    }

    private fun findRoot(view: View): ViewRootForTest? {
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) findRoot(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
