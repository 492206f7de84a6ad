/*
 * Holds raw file bytes together with their MIME type, with equality and hashing both based on the
 * array's content rather than its reference.
 */
package moe.zalsatia.tekoki.util

data class FileData(val bytes: ByteArray, val mime: String) {
    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileData

        if (!bytes.contentEquals(other.bytes)) return false
        if (mime != other.mime) return false

        return true
    }

    override fun hashCode(): Int {
        // Must stay content-based to agree with equals, or equal instances would land in different
        // hash buckets.
        var result = bytes.contentHashCode()
        result = 31 * result + mime.hashCode()
        return result
    }
}
