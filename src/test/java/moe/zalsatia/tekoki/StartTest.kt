/*
 * Checks startup: the bridge is registered, the bundled page loads at the app origin and is
 * served, and destroying the activity destroys the WebView. It also checks that md5's hex output
 * keeps its leading zeros and that decrypt returns null when the key is wrong.
 */
package moe.zalsatia.tekoki

import moe.zalsatia.tekoki.util.Crypto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    @Test
    fun startLoadsTheBundledPageAndDestroyFreesTheView() {
        assertNotNull(index)
        assertEquals("https://app.example/", shadowOf(view).lastLoadedUrl)
        val page = serve("https://app.example/")!!.data.readBytes().decodeToString()
        assertTrue(page.contains("<title>Tekoki</title>"))

        controller.destroy()
        assertTrue(shadowOf(view).wasDestroyCalled())
    }

    @Test
    fun theKeyKeepsLeadingZerosAndAWrongKeyDecryptsNothing() {
        val key = Crypto.md5("Notifications")
        assertEquals("a274f4d4670213a9045ce258c6c56b80", key)
        assertNull(Crypto.decrypt(activity.assets.open("assets.so").readBytes(), key))
    }
}
