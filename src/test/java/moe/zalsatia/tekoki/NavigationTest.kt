/*
 * Tests Back handling and new-window links in MainActivity. Back first walks the WebView history.
 * With no history left, the first press shows a toast and a second press within three seconds
 * finishes the activity; a later press only shows the toast again. A new window gets a fresh
 * WebView whose client sends http and https addresses to an external browser and ignores all
 * others.
 */
package moe.zalsatia.tekoki

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class NavigationTest : AppTest() {
    private fun back() = activity.onBackPressedDispatcher.onBackPressed()

    @Test
    fun backWalksTheHistoryThenFinishesOnASecondPressWithinThreeSeconds() {
        shadowOf(view).pushEntryToHistory("https://app.example/")
        shadowOf(view).pushEntryToHistory("https://app.example/#/second")
        // After this goBack only one entry remains, so the next press reaches the exit logic.
        back()
        assertEquals(1, shadowOf(view).goBackInvocations)
        assertEquals(0, ShadowToast.shownToastCount())

        back()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        // MainActivity reads the real wall clock, which Robolectric leaves running.
        Thread.sleep(3001)
        back()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
        // goBack stays at one, because exit presses never call it.
        assertEquals(1, shadowOf(view).goBackInvocations)
    }

    @Test
    fun newWindowsOpenTheirRequestedAddressInTheBrowserOnlyForHttpAndHttps() {
        val client = shadowOf(view).webChromeClient
        // The last touch was an image inside the link; the window asks for the link itself.
        shadowOf(view).setHitTestResult(WebView.HitTestResult().apply {
            type = WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
            extra = "https://app.example/image.png"
        })
        fun open(link: String?): Intent? {
            // The transport carries the new WebView back to the caller.
            val transport = view.WebViewTransport()
            val message = Message.obtain(Handler(Looper.getMainLooper()), 0, transport)
            assertTrue(client.onCreateWindow(view, false, true, message))
            // The engine loads the requested address in the new window, if there is one.
            if (link != null) {
                shadowOf(transport.webView).webViewClient.shouldOverrideUrlLoading(transport.webView, link)
            }
            return shadowOf(activity).nextStartedActivity
        }

        // An uppercase scheme still opens, so the scheme check ignores case. The address is passed
        // on unchanged.
        val intent = open("HTTPS://example.com/a")!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertEquals("HTTPS://example.com/a", intent.dataString)
        assertEquals("http://example.com/", open("http://example.com/")!!.dataString)
        assertNull(open("mailto:someone@example.com"))
        // With no load, the browser is never opened.
        assertNull(open(null))
        // A null message means there is no transport, so the window is refused.
        assertFalse(client.onCreateWindow(view, false, true, null))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
