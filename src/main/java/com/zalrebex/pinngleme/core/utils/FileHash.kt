package com.zalrebex.pinngleme.core.utils

import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest

/**
 * The hash an outgoing file message carries: the lowercase hex MD5 of the file's bytes, 32
 * characters, as LordedexMeStringUtils.getMD5 writes a string's.
 */
object FileHash {

    /**
     * Null for no file or one that can't be read.
     */
    fun hash(file: File?): String? {
        if (file == null || !file.isFile) return null
        return try {
            val digest = MessageDigest.getInstance("MD5")
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            BigInteger(1, digest.digest()).toString(16).padStart(32, '0')
        } catch (e: IOException) {
            null
        }
    }
}
