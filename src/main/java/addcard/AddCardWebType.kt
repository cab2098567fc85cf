/*
 * Holds a single WebView. setUrlString only stores the address; loadPage loads it, and does
 * nothing while no address is set.
 */
package addcard

import android.content.Context
import android.webkit.WebView
import android.widget.FrameLayout

/**
 * Shows a page of the payment gate.
 */
class AddCardWebType(context: Context) : FrameLayout(context) {

    var listener: AddCardWebTypeListener? = null

    private val webView = WebView(context)
    private var urlString: String? = null

    init {
        addView(webView)
    }

    fun setUrlString(url: String?) {
        urlString = url
    }

    fun loadPage() {
        urlString?.let { webView.loadUrl(it) }
    }

    interface AddCardWebTypeListener
}
