package util

import java.io.File

/** A recorded voice file that can be sent: it exists and holds something. */
fun isValidVoiceFile(file: File): Boolean = file.exists() && file.length() > 0
