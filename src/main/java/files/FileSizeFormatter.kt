package files

import java.util.Locale

/**
 * A file's size as a chat row shows it: bytes up to 1023, then KB, MB and GB with one decimal.
 */
object FileSizeFormatter {

    private val UNITS = listOf("KB", "MB", "GB")

    fun format(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        var value = bytes / 1024.0
        var unit = 0
        while (value >= 1024 && unit < UNITS.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit])
    }
}
