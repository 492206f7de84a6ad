/*
 * Lets the user pick a gallery image, crops it to a square with uCrop, and keeps the result in the
 * app's files directory. selectAvatarImg drives the flow: it launches the pick intent, builds crop
 * options and launches uCrop with its output in cacheDir. saveCroppedImg then copies that cache
 * file into filesDir under the same name and deletes the cache copy. The call returns false if the
 * pick is not RESULT_OK, no image Uri comes back, or the crop does not finish with RESULT_OK and
 * data.
 */
package moe.zalsatia.tekoki.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.ActivityResult
import androidx.core.app.ActivityCompat
import com.dylanc.activityresult.launcher.StartActivityLauncher
import com.dylanc.activityresult.launcher.launchForResult
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.File
import moe.zalsatia.tekoki.R

object SelectImg {
    /**
     * Returns true only when the crop finished with RESULT_OK and non-null data, and the cache
     * file is deleted in both branches.
     */
    private fun saveCroppedImg(c: Activity, cropResult: ActivityResult, path: String): Boolean{
        val cachePath = File(c.cacheDir, path)
        return if(cropResult.resultCode == Activity.RESULT_OK && cropResult.data != null){
            //将裁剪的临时文件的数据复到文件中，并删除缓存文件
            val internalPath = File(c.filesDir, path)
            // writeBytes replaces any earlier file of the same name, so a new crop overwrites a
            // previous avatar.png.
            internalPath.writeBytes(cachePath.readBytes())
            if (cachePath.exists()) {
                cachePath.delete()
            }
            true
        } else {
            if (cachePath.exists()) {
                cachePath.delete()
            }
            false
        }
    }

    private fun getUCrop(c: Activity, img: Uri, out: String): UCrop {
        // uCrop writes its output to this cacheDir file, which saveCroppedImg later reads back.
        return UCrop.of(img, Uri.fromFile(File(c.cacheDir, out)))
    }

    private fun option(c: Context): UCrop.Options {
        return UCrop.Options().apply {
            setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL)
            setHideBottomControls(true)
            setToolbarColor(ActivityCompat.getColor(c, R.color.skyBlue))
            setToolbarWidgetColor(ActivityCompat.getColor(c, R.color.white))
            setStatusBarColor(ActivityCompat.getColor(c, R.color.skyBlue))
            setFreeStyleCropEnabled(false)
            setShowCropGrid(false)
        }
    }

    private fun selectImgUri(result: ActivityResult): Uri? {
        return if(result.resultCode == Activity.RESULT_OK){
            result.data?.data
        } else {
            null
        }
    }

    private fun pickImgIntent(): Intent {
        return Intent().apply {
            setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            action = Intent.ACTION_PICK
        }
    }

    suspend fun StartActivityLauncher.selectAvatarImg(activity: Activity): Boolean {
        val intent = pickImgIntent()
        val result = launchForResult(intent)
        if (result.resultCode == Activity.RESULT_OK) {
            val sourceUri = selectImgUri(result) ?: return false
            val options = option(activity).apply {//压缩500*500,正方形
                withAspectRatio(1f, 1f)
                // Larger crops are scaled down so neither side exceeds 500 pixels, so with the 1:1
                // ratio a 2000x2000 crop comes back as 500x500.
                withMaxResultSize(500, 500)
                setToolbarTitle("裁剪头像")
                setCircleDimmedLayer(true)
            }
            // The target name must match the one given to saveCroppedImg, which reads it back from
            // cacheDir.
            val intent = getUCrop(activity, sourceUri, "avatar.png").withOptions(options).getIntent(activity)
            val res = launchForResult(intent)
            return saveCroppedImg(activity, res, "avatar.png")
        }
        return false
    }
}
