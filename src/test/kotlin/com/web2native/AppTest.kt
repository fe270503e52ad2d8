/*
 * Drives MainActivity under Robolectric through the splash's life: it shows over the hidden web
 * view, goes once the page finishes or the longest time passes, and is absent when loadingStyle is
 * 0, with effect jobs and the SplashEffects log tracking what runs.
 */
package com.web2native

import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import app.ui.ComposeBlock
import data.AppData
import kotlinx.coroutines.job
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import platform.ComposableContent
import platform.OwnerView
import splash.StartupTask
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * JUnit makes a fresh instance for each test, so each test gets its own started activity.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val screen = activity.ownerView.root.children
    private val webView = activity.dataObject.webState.webView
    /**
     * A getter, so each read lists the scope's live child jobs anew.
     */
    private val jobs get() = activity.ownerView.scope.coroutineContext.job.children.toList()
    private val cleanups get() = ShadowLog.getLogsForTag("SplashEffects")

    @Test
    fun splashShowsUntilThePageHasFinished() {
        // The web view node comes first and the splash box second.
        val box = screen[1]
        assertEquals("background(#ff1565c0 on RectShape) then fillMaxSize(1.0)", box.modifier.toString())
        assertEquals(R.drawable.splashimg, shadowOf(box.children.single().painter as Drawable).createdFromResId)
        assertEquals("https://example.com/", shadowOf(webView).lastLoadedUrl)
        assertEquals(View.INVISIBLE, webView.visibility)
        // Kept so the test can check later that the same effect jobs are still running.
        val running = jobs

        shadowOf(webView).webViewClient.onPageFinished(webView, "https://example.com/")
        // Idling lets the loading change recompose the screen.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(webView), screen.map { it.view })
        assertEquals(View.VISIBLE, webView.visibility)
        // The splash leaving neither cancels the running effects nor runs the cleanup; destroying
        // the activity does both, and the cleanup runs once.
        assertEquals(running, jobs)
        assertTrue(cleanups.isEmpty())

        controller.destroy()
        assertTrue(running.all { it.isCancelled })
        assertEquals(1, cleanups.size)
    }

    @Test
    fun splashEndsAfterTheLongestTime() {
        // Running the main looper past the splash delay marks loading done, though the page never
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StartupTask.MAX_SPLASH_MILLIS))
        assertEquals(true, activity.dataObject.webState.loading.value)
        assertEquals(1, screen.size)
    }

    @Test
    fun loadingStyleZeroSkipsTheSplash() {
        val appData = AppData(activity, 0)
        val view = OwnerView(activity).apply { setContent(ComposableContent(ComposeBlock(16, appData))) }
        // Style 0 marks loading done while composing, so no splash node is added and exactly one
        // job is launched.
        assertEquals(true, appData.webState.loading.value)
        assertTrue(view.root.children.isEmpty())
        assertEquals(1, view.scope.coroutineContext.job.children.count())
    }
}
