/*
 * Unpacks a zip archive held in a byte array entirely into memory, mapping each file entry's name
 * to its bytes and a MIME type guessed from the name's extension.
 */
package moe.zalsatia.tekoki.util

import android.webkit.MimeTypeMap
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

object Zip {
    @Throws(IOException::class)
    fun unzipToMemory(bs: ByteArray): Map<String, FileData> {
        val zis = ZipInputStream(bs.inputStream())
        // The linked map keeps entries in archive order; a repeated name overwrites the earlier
        // bytes but keeps its first position.
        val map = linkedMapOf<String, FileData>()
        var entry: ZipEntry? = zis.nextEntry
        while (entry != null) {
            if (!entry.isDirectory) {
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(entry.name)
                // Unknown or missing extensions fall back to application/octet-stream.
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension) ?: "application/octet-stream"
                val outputStream = ByteArrayOutputStream()
                // copyTo stops at the end of the current entry, because ZipInputStream reports end
                // of stream at each entry boundary.
                zis.copyTo(outputStream)
                map[entry.name] = FileData(outputStream.toByteArray(), mimeType)
            }
            entry = zis.nextEntry
        }
        return map
    }
}
