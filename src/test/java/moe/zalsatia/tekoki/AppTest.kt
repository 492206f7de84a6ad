/*
 * Base class for the app's Robolectric tests. Each test starts a fresh MainActivity in start() and
 * calls the page bridge through index. until() drives the main looper while background work runs.
 * The tests then read what the app did: the last evaluated callback script, the started intents,
 * DialogX's floating window and the responses served by the WebView client. The getters look up
 * activity, view and index again on every use, so they always follow the controller that start()
 * built.
 */
package moe.zalsatia.tekoki

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import com.kongzue.dialogx.util.DialogXFloatingWindowActivity
import moe.zalsatia.tekoki.rhyinterface.Index
import moe.zalsatia.tekoki.view.TekokiView
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts MainActivity as the host does and plays the page's part: it calls the object registered
 * as `index` and reads the `callback(...)` scripts that the app evaluates.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val view: TekokiView get() = activity.findViewById(R.id.TekokiView)
    /**
     * Throws if nothing of type Index is registered under that name.
     */
    val index: Index get() = shadowOf(view).getJavascriptInterface("index") as Index

    @Before
    fun start() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Runs the main looper, while the app's background work goes on, until [done] holds. */
    fun until(done: () -> Boolean) {
        // Ten-second deadline, after which check throws "timed out". The sleep lets other threads
        // make progress between looper passes.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The `callback(...)` script that the app hands the page for the call named [id]. */
    fun callback(id: String): String {
        // Matching on the id makes each call wait for its own script rather than return an earlier
        // call's. Only the last evaluated script is seen, so a script that is replaced within one
        // pass is missed.
        until { shadowOf(view).lastEvaluatedJavascript?.startsWith("callback('$id',") == true }
        return shadowOf(view).lastEvaluatedJavascript
    }

    /** The next intent that the app started, once it has started one. */
    fun started(): Intent {
        // peek waits without consuming the intent. The next line then takes it off the queue, so a
        // later call sees the following one.
        until { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /** Builds the floating activity that DialogX started, in which its dialogs show. */
    fun dialogWindow(): DialogXFloatingWindowActivity =
        Robolectric.buildActivity(DialogXFloatingWindowActivity::class.java, started()).setup().get()

    fun DialogXFloatingWindowActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
    }

    /**
     * A fixed main-frame GET with no headers; only the URL varies.
     */
    fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Gives null when the client does not intercept, so callers use !! where they expect content.
     */
    fun serve(url: String) = shadowOf(view).webViewClient.shouldInterceptRequest(view, request(url))
}
