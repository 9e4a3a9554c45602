package utils

import extensions.isExistingFile
import java.io.File

/** True for a path of a file that exists. */
fun fileExists(path: String?): Boolean = path.isExistingFile(mustBeReadable = false)

/** True for a file that exists and can be read. */
fun isFileReadable(file: File): Boolean = file.path.isExistingFile(mustBeReadable = true)
