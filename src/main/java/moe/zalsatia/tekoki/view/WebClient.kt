/*
 * Answers the WebView's requests for one fixed origin from data held in memory and lets every
 * other URL go to the network. shouldInterceptRequest strips the query and maps the origin root
 * and any fragment route to index.html. It turns every other path into a key that
 * getWebResourceResponse looks up in the supplied map. avatar.png is the exception: it comes from
 * the app's files directory, or from the bundled asset when no such file exists.
 */
package moe.zalsatia.tekoki.view

import android.app.Activity
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import moe.zalsatia.tekoki.util.FileData

class WebClient(private val activity: Activity, private val map: Map<String, FileData>) :
    WebViewClient() {

    // Prefers a user-supplied avatar in the files dir over the bundled asset
    private fun getAvatar(fileName: String): InputStream {
        val file = File(activity.filesDir, fileName)
        if(file.exists()) {
            return FileInputStream(file)
        }
        return activity.assets.open(fileName)
    }

    private fun getWebResourceResponse(fileName: String): WebResourceResponse? {
        try {
            if(fileName == "avatar.png") {
                return WebResourceResponse("image/png","utf-8", getAvatar(fileName))
            }
            // A key missing from the map gives null, which lets the WebView load that URL
            // normally.
            val res = map[fileName] ?: return null
            val input: InputStream = ByteArrayInputStream(res.bytes)
            return WebResourceResponse(res.mime, "utf-8", input)
        } catch (e: Exception) {
            // Errors such as a missing avatar asset are printed and end in null rather than
            // failing the request.
            e.printStackTrace()
        }
        return null
    }

    // Serves requests to the app's origin from local data instead of the network
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString().split("?").first()

        if(!url.startsWith("https://app.example/")) {
            return null
        }
        if(url.startsWith("https://app.example/#")) {
            return getWebResourceResponse("index.html")
        }
        return if(url == "https://app.example/") {
            getWebResourceResponse("index.html")
        } else {
            getWebResourceResponse(url.replace("https://app.example/",""))
        }

    }
}
