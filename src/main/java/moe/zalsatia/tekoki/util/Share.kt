/*
 * Builds a share card image and hands text or that image to the system share chooser. getShareImg
 * decodes a bundled background asset and paints two count strings onto a copy of it. It then loads
 * an avatar either from local storage or over HTTP, shrinks it, crops it to a circle with a white
 * ring and draws it on the card. The finished card is written as a PNG into the cache directory
 * and shared through a FileProvider content URI. Decoding, network access and file writing run on
 * the IO dispatcher, while the drawing runs in the caller's coroutine context.
 */
package moe.zalsatia.tekoki.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Typeface
import androidx.core.content.FileProvider
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object Share {
    /**
     * Returns a new ARGB bitmap the size of the source that shows only the part of the source
     * inside a circle, with a white ring drawn on the circle's edge.
     */
    private fun getRoundedBitmap(srcBitmap: Bitmap): Bitmap {
        val destBitmap = Bitmap.createBitmap(srcBitmap.width, srcBitmap.height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(destBitmap)
        val paint = Paint()
        paint.isAntiAlias = true

        // The circle is centred at (width/2, width/2) with radius width/2, so for a 140-pixel
        // square it touches all four edges.
        val radius = (srcBitmap.width / 2).toFloat()
        canvas.drawCircle(radius, radius, radius, paint)

        // SRC_IN keeps source pixels only where the circle has already painted opaque alpha, so
        // the circle must be drawn before the bitmap.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(srcBitmap, 0f, 0f, paint)

        drawWhiteCircle(canvas, srcBitmap)

        return destBitmap
    }

    private fun drawWhiteCircle(canvas: Canvas, bitmap: Bitmap) {
        val paint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            strokeWidth = 6f
        }
        val radius = bitmap.width / 2f
        // The radius is pulled in by half the stroke width, 3 pixels, so the 6-pixel stroke lies
        // fully inside the bitmap instead of being clipped at its edge.
        canvas.drawCircle(radius, bitmap.height / 2f, radius - paint.strokeWidth / 2, paint)
    }

    private fun scaleBitmap(bitmap: Bitmap): Bitmap {
        // Scales so the shorter side becomes about 140 pixels and outputs a square of that size;
        // for example, a 300x400 image gives a scale of 140/300 and a size of 140.
        val originalWidth = bitmap.width.coerceAtMost(bitmap.height).toFloat()
        val scale = 140f / originalWidth
        val size = (originalWidth * scale).toInt()
        return Bitmap.createScaledBitmap(bitmap, size, size, true)
    }

    /**
     * Downloads and decodes an image on the IO dispatcher; any exception, such as a malformed URL
     * or a failed connection, is printed and yields null.
     */
    private suspend fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            try {
                val url = URL(imageUrl)
                val connection = url.openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                connection.inputStream.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    private fun getAvatar(bitmap: Bitmap): Bitmap = getRoundedBitmap(scaleBitmap(bitmap))

    /**
     * A file of the same name in the app's files directory takes precedence over the bundled
     * asset; the caller must close the returned stream.
     */
    private fun getLocalAvatar(context: Context, fileName: String): InputStream {
        val cacheFile = File(context.filesDir, fileName)
        return if (cacheFile.exists()) {
            cacheFile.inputStream()
        } else {
            context.assets.open(fileName)
        }
    }

    suspend fun getShareImg(context: Context, allSignCount: String, allNoPunchCount: String, avatarUrl: String) {
        val originalBitmap = withContext(Dispatchers.IO) {
            context.assets.open("original_image.png").use { BitmapFactory.decodeStream(it) }
        }
        val resultBitmap = Bitmap.createBitmap(originalBitmap.width, originalBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        canvas.drawBitmap(originalBitmap, 0f, 0f, null)
        val textPaint = Paint().apply {
            color = Color.rgb(48, 51, 56)
            textSize = 80f
            isAntiAlias = true
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
        }
        // Each count is right-aligned so that its text ends 10 pixels before x=565 or x=800 on the
        // baseline y=1165; for example, a string measuring 90 pixels starts at 565 - 90 - 10 =
        // 465.
        canvas.drawText(allSignCount, 565f - textPaint.measureText(allSignCount) - 10f, 1165f, textPaint)
        canvas.drawText(allNoPunchCount, 800f - textPaint.measureText(allNoPunchCount) - 10f, 1165f, textPaint)

        // Any value beginning with avatar.png is treated as the local avatar rather than as a URL.
        val logoBitmap = if (avatarUrl.startsWith("avatar.png")) {
            getLocalAvatar(context, "avatar.png").use { BitmapFactory.decodeStream(it) }
        } else {
            val avatarUrlHttps = avatarUrl.replace("http://", "https://")
            getBitmapFromUrl(avatarUrlHttps)
        }
        // When the avatar can't be loaded, the card is still saved and shared without it.
        if (logoBitmap != null) canvas.drawBitmap(getAvatar(logoBitmap), 110f, 1040f, null)
        withContext(Dispatchers.IO) {
            // share.png is overwritten on each call, and the stream is closed before the file is
            // shared, so the PNG is complete.
            File(context.cacheDir, "share.png").outputStream().use { ostream ->
                resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream)
            }
            shareImgToIntent(context, File(context.cacheDir, "share.png"))
        }
    }

    fun shareToIntent(context: Context, msg: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "分享到")
            putExtra(Intent.EXTRA_TEXT, msg)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(Intent.createChooser(shareIntent, "分享到"))
    }

    private fun shareImgToIntent(context: Context, imageFile: File) {
        // The authority must match a FileProvider declared as packageName.fileprovider, and the
        // file must lie in a path that provider exposes; otherwise getUriForFile throws.
        val contentUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", imageFile)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, contentUri)
        }
        context.startActivity(Intent.createChooser(shareIntent, "分享到"))
    }
}
