/*
 * Builds a WebView whose three constructors each let the superclass finish and then apply the same
 * settings: JavaScript that may open windows on its own, DOM storage and database, default
 * caching, file and content access, multiple windows, mixed content always allowed, and focus and
 * long-click handling. Any change to these settings has to be made in all three constructors. The
 * view also overrides window visibility so that the superclass never sees its window as hidden.
 */
package moe.zalsatia.tekoki.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView

class TekokiView : WebView {
    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context) : super(context) {
        settings.setJavaScriptEnabled(true)
        // Together with setSupportMultipleWindows below, this makes window.open calls reach the
        // chrome client's onCreateWindow instead of loading the new address in this view.
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadWithOverviewMode = true
        settings.blockNetworkImage = false
        settings.databaseEnabled = true
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT

        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.setSupportMultipleWindows(true)
        setFocusable(true)

        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        // requestFocusFromTouch can also take focus while the device is in touch mode, where plain
        // requestFocus may not.
        requestFocus()
        requestFocusFromTouch()
        isLongClickable = true
    }

    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        settings.setJavaScriptEnabled(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadWithOverviewMode = true
        settings.blockNetworkImage = false
        settings.databaseEnabled = true
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT

        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.setSupportMultipleWindows(true)
        setFocusable(true)

        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        requestFocus()
        requestFocusFromTouch()
        isLongClickable = true
    }

    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        settings.setJavaScriptEnabled(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadWithOverviewMode = true
        settings.blockNetworkImage = false
        settings.databaseEnabled = true
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT

        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.setSupportMultipleWindows(true)
        setFocusable(true)

        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        requestFocus()
        requestFocusFromTouch()
        isLongClickable = true
    }

    // Always report the window as visible so the page keeps running
    override fun onWindowVisibilityChanged(visibility: Int) {
        // The superclass always gets VISIBLE, whatever value arrives; for example, GONE when the
        // window is hidden is passed on as VISIBLE.
        super.onWindowVisibilityChanged(View.VISIBLE)
    }
}
