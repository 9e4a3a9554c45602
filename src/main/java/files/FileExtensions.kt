package files

import java.io.File

/**
 * A path a file can be written to: not blank, in a directory that exists.
 */
fun String.isValidPath(): Boolean = isNotBlank() && File(this).parentFile?.isDirectory == true
