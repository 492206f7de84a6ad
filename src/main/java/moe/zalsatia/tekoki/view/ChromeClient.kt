package moe.zalsatia.tekoki.view

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView

class ChromeClient : WebChromeClient() {

    // Opens the link behind a new-window request in an external app
    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        val result = view.hitTestResult
        // extra holds the link URL only when the hit test found one; otherwise nothing is opened.
        val data = result.extra ?: return false
        val uri = Uri.parse(data)
        // Schemes are compared in lowercase, so "HTTPS" links pass; any other scheme is not
        // opened.
        val scheme = uri.scheme?.lowercase() ?: return false
        if (scheme != "http" && scheme != "https") {
            return false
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
        return false
    }

}
