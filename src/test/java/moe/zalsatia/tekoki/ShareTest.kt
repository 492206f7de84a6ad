/*
 * Tests sharing. shareFriend draws a card over the bundled background with a round avatar, saves
 * it as share.png in the cache and offers it in a chooser through a FileProvider content URI.
 * shareToIntent offers plain text instead. Native graphics mode gives real bitmap decoding and
 * drawing, so the test can compare pixels.
 */
package moe.zalsatia.tekoki

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import moe.zalsatia.tekoki.util.Share
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest : AppTest() {
    /** The intent inside the chooser that the app started, once it has started one. */
    private fun shared(): Intent {
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    /** The card's pixel at the centre of the avatar, and its background's. */
    private fun avatarAndBackground(): Pair<Int, Int> {
        val png = File(activity.cacheDir, "share.png").readBytes()
        val card = BitmapFactory.decodeByteArray(png, 0, png.size)
        val background = BitmapFactory.decodeStream(activity.assets.open("original_image.png"))
        // The card must have the background's full size.
        assertEquals(background.width to background.height, card.width to card.height)
        return card.getPixel(180, 1110) to background.getPixel(180, 1110)
    }

    // One test: FileProvider keeps the roots that it first read, and each test has its own cache.
    @Test
    fun shareFriendSharesACardWithTheRoundAvatarOrWithoutOneItCannotRead() {
        index.shareFriend("avatar.png?t=1", "12", "3")
        val send = shared()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/*", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals("moe.zalsatia.tekoki.fileprovider", uri.authority)
        val (avatar, background) = avatarAndBackground()
        // The pixel differs from the background's there, so an avatar was drawn.
        assertNotEquals(background, avatar)

        // Nothing listens on localhost port 1, so the avatar cannot be read. The card is still
        // shared, just without the avatar.
        index.shareFriend("http://localhost:1/avatar.png", "12", "3")
        assertEquals("image/*", shared().type)
        assertEquals(background, avatarAndBackground().first)
    }

    @Test
    fun shareToIntentOffersTheText() {
        Share.shareToIntent(activity, "hello")
        val send = shared()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
