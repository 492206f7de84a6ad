/*
 * Exposes native actions to the JavaScript of a TekokiView page through methods marked with
 * JavascriptInterface. The page calls these methods off the main thread, so each one launches a
 * coroutine on the activity's lifecycleScope and does its UI or IO work there. Dialog and avatar
 * results go back to the page by evaluating its global callback function with the name the page
 * passed in, so the page has to define callback(name, value). Strings are URL-encoded on the way
 * back, and booleans are sent as bare literals.
 */
package moe.zalsatia.tekoki.rhyinterface

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.webkit.JavascriptInterface
import androidx.lifecycle.LifecycleCoroutineScope
import com.kongzue.dialogx.dialogs.WaitDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moe.zalsatia.tekoki.MainActivity
import moe.zalsatia.tekoki.util.SelectImg
import moe.zalsatia.tekoki.util.Share
import moe.zalsatia.tekoki.view.TekokiView
import java.net.URLEncoder

class Index(
    private val activity: MainActivity,
    internal val tekokiView: TekokiView,
    private val lifecycleScope: LifecycleCoroutineScope
) {

    private suspend fun callback(callbackStr: String, data: Boolean) {
        withContext(Dispatchers.Main) {
            // callbackStr is placed unescaped inside a single-quoted JavaScript literal, so it has
            // to be a plain name without quotes.
            tekokiView.evaluateJavascript("callback('$callbackStr',$data)", null)
        }
    }

    private suspend fun callback(callbackStr: String, data: String) {
        // URL-encode the value (spaces as %20) off the main thread before handing it to the page
        val encodedParam = withContext(Dispatchers.IO) {
            // URLEncoder already encodes a literal plus as %2B, so this replace changes only
            // spaces: "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc", which decodeURIComponent
            // turns back into the original.
            URLEncoder.encode(data, "UTF-8").replace("+", "%20")
        }
        withContext(Dispatchers.Main) {
            tekokiView.evaluateJavascript("callback('$callbackStr','$encodedParam')", null)
        }
    }

    @JavascriptInterface
    fun shareFriend(avatarUrl: String, allSignCount: String, allNoPunchCount: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            Share.getShareImg(activity, allSignCount, allNoPunchCount, avatarUrl)
        }
    }

    @JavascriptInterface
    fun closeApp() {
        // Without a dispatcher, lifecycleScope runs on the main thread, which finish, the wait
        // dialog and the clipboard calls below rely on.
        lifecycleScope.launch {
            activity.finish()
        }
    }

    @JavascriptInterface
    fun loading() {
        lifecycleScope.launch {
            WaitDialog.show("加载中...")
        }
    }

    @JavascriptInterface
    fun loaded() {
        lifecycleScope.launch {
            WaitDialog.dismiss()
        }
    }

    @JavascriptInterface
    fun copy(text: String) {
        lifecycleScope.launch {
            val clipboard: ClipboardManager =
                activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("label", text)
            clipboard.setPrimaryClip(clip)
            Dialog.alert(message = "已复制到剪贴板")
        }
    }

    @JavascriptInterface
    fun setAvatar(callbackStr: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            val avatarSaved = with(SelectImg) {
                activity.startActivityLauncher.selectAvatarImg(activity)
            }
            // Both callback overloads switch to the main thread themselves, so this IO coroutine
            // can call them directly.
            callback(callbackStr, avatarSaved)
        }
    }

    @JavascriptInterface
    fun alert(msg: String, callbackStr: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val result = Dialog.alert(message = msg)
                callback(callbackStr, result)
            } catch (e: Exception) {
                callback(callbackStr, false)
            }
        }
    }

    @JavascriptInterface
    fun confirm(msg: String, callbackStr: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val result = Dialog.confirm(message = msg)
                callback(callbackStr, result)
            } catch (e: Exception) {
                callback(callbackStr, false)
            }
        }
    }

    @JavascriptInterface
    fun prompt(msg: String, defValue: String, callbackStr: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                val result = Dialog.prompt(msg, defValue)
                // A null result and any exception both reach the page as an empty string.
                callback(callbackStr, result ?: "")
            } catch (e: Exception) {
                callback(callbackStr, "")
            }
        }
    }
}
