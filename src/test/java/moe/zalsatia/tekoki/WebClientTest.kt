/*
 * Tests how the WebView client intercepts requests. The app origin is served from the unzipped
 * bundle, ignoring the fragment and query, and the bare origin gives the same page as index.html.
 * Other hosts and missing files fall through as null. avatar.png comes from filesDir when that
 * file exists, otherwise from the bundled asset. The second test builds its own zip in memory to
 * check MIME types by extension.
 */
package moe.zalsatia.tekoki

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import moe.zalsatia.tekoki.util.Zip
import moe.zalsatia.tekoki.view.WebClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class WebClientTest : AppTest() {
    private fun text(url: String) = serve(url)!!.data.readBytes().decodeToString()

    @Test
    fun servesTheAppOriginFromTheZipAndTheAvatar() {
        val page = text("https://app.example/")
        assertEquals("text/html", serve("https://app.example/")!!.mimeType)
        assertEquals(page, text("https://app.example/#/me?tab=1"))
        assertEquals(page, text("https://app.example/index.html?v=2"))
        assertNull(serve("https://app.example/missing.js"))
        assertNull(serve("https://other.example/index.html"))

        val bundled = activity.assets.open("avatar.png").readBytes()
        assertArrayEquals(bundled, serve("https://app.example/avatar.png?t=1")!!.data.readBytes())
        File(activity.filesDir, "avatar.png").writeBytes(byteArrayOf(1, 2, 3))
        assertArrayEquals(byteArrayOf(1, 2, 3), serve("https://app.example/avatar.png")!!.data.readBytes())
    }

    @Test
    fun zipEntriesKeepTheMimeOfTheirExtension() {
        val zip = ByteArrayOutputStream()
        ZipOutputStream(zip).use {
            // A directory entry, which must not be served.
            it.putNextEntry(ZipEntry("css/"))
            it.putNextEntry(ZipEntry("css/app.css"))
            it.write("body{}".toByteArray())
            // An entry with no body and an extension that has no known MIME type.
            it.putNextEntry(ZipEntry("data.unknownext"))
        }
        val client = WebClient(activity, Zip.unzipToMemory(zip.toByteArray()))
        fun mime(url: String) = client.shouldInterceptRequest(view, request(url))?.mimeType

        assertEquals("text/css", mime("https://app.example/css/app.css"))
        assertEquals("application/octet-stream", mime("https://app.example/data.unknownext"))
        // A directory entry gives null, as a missing file does.
        assertNull(mime("https://app.example/css/"))
    }
}
