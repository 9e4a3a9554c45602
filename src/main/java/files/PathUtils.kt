package files

import java.io.File

/**
 * A path is valid when it names a file that can be created or already exists in an existing folder.
 */
fun String.isPathValid(): Boolean = isNotBlank() && File(this).parentFile?.isDirectory == true
