package cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import logging.Logger

/**
 * Files the app keeps in its cache directory.
 */
class CacheInteractor @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * A new file for the camera to write a photo into.
     */
    fun createCameraFile(): File = File(context.cacheDir, "camera_${System.currentTimeMillis()}.jpg")

    /** A new file for the capture screen's camera: a photo (JPEG) or a video (MP4). */
    fun getCaptureFile(isPhoto: Boolean): File =
        File(context.cacheDir, "capture_${System.currentTimeMillis()}.${if (isPhoto) "jpg" else "mp4"}")

    /** The capture screen's zoom, 0 (none) to 1: it takes no zoom of its own, so none. */
    fun zoomLevel(): Float = 0f

    /**
     * The content Uri under which the app's file provider hands the file to another app.
     */
    fun getCameraUri(file: File): Uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)

    /**
     * Copies the content behind the Uri into a cache file; null when it can't be read.
     */
    fun copyToCache(uri: Uri): File? = runCatching {
        File(context.cacheDir, "picked_${System.currentTimeMillis()}").also { file ->
            context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        }
    }.onFailure { Logger.error(it, "-> copy %s", uri) }.getOrNull()

    /**
     * Writes the bitmap as a JPEG file in the cache; null when it can't be written.
     */
    fun saveBitmap(bitmap: Bitmap): File? = runCatching {
        File(context.cacheDir, "image_${System.currentTimeMillis()}.jpg").also { file ->
            file.outputStream().use { output -> bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output) }
        }
    }.onFailure { Logger.error(it, "-> save bitmap") }.getOrNull()

    /**
     * Copies the file into the avatar cache under the name; null when it can't be copied.
     */
    fun copyToAvatarCache(source: File, name: String): File? = runCatching {
        File(context.cacheDir, "avatars").apply { mkdirs() }.resolve("$name.${source.extension.ifEmpty { "jpg" }}").also { file ->
            source.copyTo(file, overwrite = true)
        }
    }.onFailure { Logger.error(it, "-> copy %s", source) }.getOrNull()

    /**
     * The avatar cache's files of the profile (named after it, as copyToAvatarCache was given); null when there are none.
     */
    fun getAvatarFiles(profileId: String): List<File>? =
        File(context.cacheDir, "avatars").listFiles { file -> file.nameWithoutExtension.endsWith("_$profileId") }?.toList()?.takeIf { it.isNotEmpty() }

    /** Keeps the group's avatar in the avatar cache, named after the group; the copy's path. */
    fun saveAvatar(groupId: String, path: String, fileName: String): String? =
        copyToAvatarCache(File(path), "group_$groupId")?.absolutePath

    /** The group's avatar as the avatar cache keeps it, if it does. */
    fun getCachedFile(groupId: String, sourcePath: String): File? = getAvatarFiles(groupId)?.firstOrNull()

    /**
     * The file the camera writes a picked avatar into; the same file each time.
     */
    fun getImageFile(): File = File(context.cacheDir, "camera_avatar.jpg")

    fun getImageUri(): Uri = getCameraUri(getImageFile())

    fun getTempDirPath(): String = File(context.cacheDir, "temp").apply { mkdirs() }.absolutePath

    /**
     * Copies the file into the directory under the name: the copy's path, null when it can't be copied.
     */
    fun saveFile(path: String, name: String, directory: String): String? = runCatching {
        val target = File(directory, name)
        if (target.absolutePath != File(path).absolutePath) File(path).copyTo(target, overwrite = true)
        target.absolutePath
    }.onFailure { Logger.error(it, "-> save %s", path) }.getOrNull()

    /**
     * A downloaded file's bytes kept in the cache under its file id and name: its path, empty when
     * it can't be written.
     */
    fun saveFile(name: String, fileId: String, body: ByteArray): String = runCatching {
        File(context.cacheDir, "files/$fileId").apply { mkdirs() }.resolve(name).apply { writeBytes(body) }.absolutePath
    }.onFailure { Logger.error(it, "-> save %s", fileId) }.getOrDefault("")

    /** A new name for a temporary file; clear deletes the files of such names. */
    fun getTempName(): String = "$TEMP_PREFIX${System.currentTimeMillis()}"

    fun createFile(name: String): File? = runCatching { File(context.cacheDir, name).apply { createNewFile() } }.getOrNull()

    /**
     * The picture at the path scaled down to at most MAX_SIDE pixels a side, as a JPEG cache file
     * named after both names; null when it can't be read.
     */
    fun resize(name: String, path: String, fileName: String): String? = runCatching {
        val bitmap = BitmapFactory.decodeFile(path)!!
        val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height))
        val scaled = Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
        File(context.cacheDir, "${name}_$fileName").also { file ->
            file.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }.absolutePath
    }.onFailure { Logger.error(it, "-> resize %s", path) }.getOrNull()

    /** Deletes the temporary files. */
    fun clear() {
        context.cacheDir.listFiles { file -> file.name.startsWith(TEMP_PREFIX) }?.forEach { it.delete() }
    }

    private companion object {
        const val TEMP_PREFIX = "temp_"
        const val MAX_SIDE = 1024
    }
}
