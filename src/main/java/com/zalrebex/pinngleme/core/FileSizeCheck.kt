package com.zalrebex.pinngleme.core

/**
 * Accepts a synced message's fileSize string only when it holds a whole number.
 */
object FileSizeCheck {
    operator fun invoke(fileSize: String): Boolean {
        return fileSize.toLongOrNull() != null
    }
}
