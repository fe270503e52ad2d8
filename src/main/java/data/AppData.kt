package data

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import com.web2native.R

/** The app's data; its settings come from the app's resources. */
class AppData(
    @JvmField val context: Context,
    @JvmField val loadingStyle: Int = context.resources.getInteger(R.integer.loading_style),
) {
    @JvmField val webState = WebState(context, context.getString(R.string.start_url))
}

/** The web page: loading reads false until the page has finished loading. */
class WebState(context: Context, url: String) {
    @JvmField val loading = MutableLiveData<Boolean>().apply { value = false }
    @JvmField val webView = WebView(context)

    init {
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                loading.value = true
            }
        }
        webView.loadUrl(url)
    }
}
