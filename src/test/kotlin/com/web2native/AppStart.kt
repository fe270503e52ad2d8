/*
 * Starts MainActivity under Robolectric and prints its node tree, the web view's last URL and
 * whether the web view is shown; nothing is asserted.
 */
package com.web2native

import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start here: MainActivity under Robolectric, printing what its screen holds. */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // setup() drives create, start and resume, so onCreate has composed the screen.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.dataObject.webState.webView
        println(activity.ownerView.root.dump())
        println("web view: ${shadowOf(webView).lastLoadedUrl}, " + if (webView.visibility == View.VISIBLE) "shown" else "hidden")
    }
}
