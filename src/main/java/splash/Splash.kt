package splash

import android.util.Log
import android.view.View
import data.AppData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import screens.SplashScreens
import snapshots.State

/** The splash's longest time: after it, loading is marked done if the page has not finished. */
class StartupTask(private val appData: AppData, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(MAX_SPLASH_MILLIS)
        if (appData.webState.loading.value != true) SplashScreens.skipSplash(appData)
    }

    companion object {
        const val MAX_SPLASH_MILLIS = 5000L
    }
}

/** Keeps the web view hidden while loadingState reads false and shows it once it reads true. */
class LoadingWatcher(private val appData: AppData, private val loadingState: State<*>, continuation: Any?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        appData.webState.webView.visibility = if (loadingState.getValue() == true) View.VISIBLE else View.INVISIBLE
    }
}

object SplashEffects {
    /** Nothing to set up; when the splash leaves the composition, it tells that it is cleaned up. */
    @JvmField val cleanup: () -> () -> Unit = { { Log.i("SplashEffects", "splash cleaned up") } }
}
