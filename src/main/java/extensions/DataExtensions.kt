package extensions

import android.util.Base64
import java.io.File

/**
 * The bytes of a base64 text; null when it is not valid base64.
 */
fun String.decodeBase64(): ByteArray? = runCatching { Base64.decode(this, Base64.DEFAULT) }.getOrNull()

/**
 * True for a path of a file that exists; with mustBeReadable also only when it can be read.
 */
fun String?.isExistingFile(mustBeReadable: Boolean = true): Boolean {
    if (isNullOrBlank()) return false
    val file = File(this)
    return file.isFile && (!mustBeReadable || file.canRead())
}

/**
 * Long texts (base64 previews ...) shortened for the log: the start and the length.
 */
fun String.toLogString(): String = if (length <= 32) this else take(32) + "...(" + length + ")"

/**
 * The text itself, or null for a null or empty one.
 */
fun CharSequence?.justNotEmpty(): CharSequence? = if (isNullOrEmpty()) null else this
