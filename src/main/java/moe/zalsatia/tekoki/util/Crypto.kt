/*
 * Hashes a string to its lowercase hex MD5 digest, and decrypts AES/CBC/PKCS5 data with an IV and
 * key cut from such a 32-character digest. The output of md5 is the kind of string that decrypt
 * expects as its md5 argument. decrypt returns null instead of throwing on any failure.
 */
package moe.zalsatia.tekoki.util

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object Crypto {
    fun decrypt(encrypted: ByteArray, md5: String): ByteArray?{
        try {
            // md5 needs at least 32 chars: the first 16 form the IV and the next 16 the AES key
            // bytes. Shorter input throws and yields null.
            val iv = IvParameterSpec(md5.substring(0, 16).toByteArray(StandardCharsets.UTF_8))
            // Hex digests are ASCII, so 16 characters give 16 bytes, which is a 128-bit AES key.
            val keySpec = SecretKeySpec(
                md5.substring(16, 32).toByteArray(StandardCharsets.UTF_8),
                "AES"
            )
            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv)
            // A wrong key or bad padding also throws here and returns null.
            return cipher.doFinal(encrypted)
        }
        catch (e: Exception){
            e.printStackTrace()
            return null
        }
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    fun md5(data: String): String {
        val re_md5 = StringBuilder()
        try {
            val md = MessageDigest.getInstance("md5")
            val bytes = md.digest(data.toByteArray(StandardCharsets.UTF_8))
            for (byte in bytes) {
                // toUByte keeps bytes from 0x80 up positive, so -1 gives "ff" and not "-1".
                // padStart turns 0x0a into "0a", so a 16-byte digest always gives 32 characters.
                re_md5.append(byte.toUByte().toString(16).padStart(2, '0'))
            }
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return re_md5.toString()
    }
}
