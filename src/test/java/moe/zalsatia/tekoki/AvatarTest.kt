/*
 * Tests the avatar flow that index.setAvatar starts. The app picks an image and hands it to uCrop.
 * On success it moves the cropped file from the cache to filesDir, answers the page true and
 * serves the file at the app origin's avatar.png. The test answers each started activity itself
 * through receiveResult, so each request must be taken off the queue before it is answered. A
 * cancel at either step must answer false and remove the cache file.
 */
package moe.zalsatia.tekoki

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AvatarTest : AppTest() {
    private val picked = Intent().setData(Uri.parse("content://media/external/images/media/7"))

    /** The next intent that the app started for a result, once it has started one. */
    private fun startedForResult(): Intent {
        // until lets queued main-thread work run, so a launch that setAvatar posts is still seen.
        until { shadowOf(activity).peekNextStartedActivityForResult() != null }
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    private fun answer(request: Intent, resultCode: Int, data: Intent?) =
        shadowOf(activity).receiveResult(request, resultCode, data)

    @Test
    fun thePickedImageIsCroppedSquareAndStoredAsTheAvatar() {
        index.setAvatar("avatar")
        val pick = startedForResult()
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals("image/*", pick.type)
        answer(pick, Activity.RESULT_OK, picked)

        val crop = startedForResult()
        assertEquals(UCropActivity::class.java.name, crop.component!!.className)
        assertEquals(picked.data, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI))
        // Checks the ratio, not each value, so any square ratio such as 1:1 or 2:2 passes.
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f) / crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f))
        assertEquals(500, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0))
        assertEquals(500, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0))
        assertEquals("裁剪头像", crop.getStringExtra(UCrop.Options.EXTRA_UCROP_TITLE_TEXT_TOOLBAR))
        val output = crop.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
        val cache = File(activity.cacheDir, "avatar.png")
        assertEquals(cache.path, output.path)

        // The test writes the crop output itself, because the started crop activity never runs
        // here.
        val cropped = byteArrayOf(9, 8, 7)
        cache.writeBytes(cropped)
        answer(crop, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        assertEquals("callback('avatar',true)", callback("avatar"))
        assertArrayEquals(cropped, File(activity.filesDir, "avatar.png").readBytes())
        // The cache copy must be gone, so the file was moved or deleted after copying.
        assertFalse(cache.exists())
        // The served avatar is now the cropped file, not the bundled asset.
        assertArrayEquals(cropped, serve("https://app.example/avatar.png")!!.data.readBytes())
    }

    @Test
    fun aCancelAtEitherStepAnswersFalseAndLeavesNoFile() {
        index.setAvatar("cancelledPick")
        answer(startedForResult(), Activity.RESULT_CANCELED, null)
        assertEquals("callback('cancelledPick',false)", callback("cancelledPick"))

        index.setAvatar("cancelledCrop")
        answer(startedForResult(), Activity.RESULT_OK, picked)
        val crop = startedForResult()
        // A cache file left over from the crop step must be removed on cancel too.
        File(activity.cacheDir, "avatar.png").writeBytes(byteArrayOf(1))
        answer(crop, Activity.RESULT_CANCELED, null)
        assertEquals("callback('cancelledCrop',false)", callback("cancelledCrop"))
        assertFalse(File(activity.cacheDir, "avatar.png").exists())
        assertFalse(File(activity.filesDir, "avatar.png").exists())
    }
}
