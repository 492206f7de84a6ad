package moe.zalsatia.tekoki.view

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

class ChromeClient : WebChromeClient() {

    // Opens the address that a new window asks for in an external app
    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        // The new window's first load carries the requested address; it is caught there and the
        // window is never shown. Without a window to hand back, nothing is opened.
        val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false
        transport.webView = WebView(view.context)
        transport.webView.webViewClient = object : WebViewClient() {
            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(window: WebView, data: String): Boolean {
                val uri = Uri.parse(data)
                // Schemes are compared in lowercase, so "HTTPS" links pass; any other scheme is not
                // opened.
                val scheme = uri.scheme?.lowercase() ?: return true
                if (scheme != "http" && scheme != "https") {
                    return true
                }
                val context = view.context
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = uri
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Clearing component and selector leaves the target to be resolved only from the action,
                // category and URI.
                intent.component = null
                intent.selector = null
                context.startActivity(intent)
                return true
            }
        }
        resultMsg.sendToTarget()
        return true
    }

}
