/*
 * Prints the address that MainActivity loaded and the title of the page the client serves for it.
 * orEmpty turns an unserved page into an empty one, so its title prints as null.
 */
package moe.zalsatia.tekoki

import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The start command's launcher (`mvn -q test -Dtest=StartApp`): it only does the host's part,
 * starting MainActivity under Robolectric, then prints what the WebView loaded and served.
 */
class StartApp : AppTest() {
    @Test
    fun run() {
        val url = shadowOf(view).lastLoadedUrl
        val page = serve(url)?.data?.readBytes()?.decodeToString().orEmpty()
        println("loaded: $url")
        println("title: " + Regex("<title>(.*)</title>").find(page)?.groupValues?.get(1))
    }
}
