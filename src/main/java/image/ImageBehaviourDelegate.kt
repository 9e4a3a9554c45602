package image

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import cache.CacheInteractor
import dialogs.DialogData
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.arch.Event
import okhttp3.OkHttpClient
import repository.AvatarType
import media.MediaUrlUtils

/**
 * The avatar work the screens share: the cache copy, the bitmap file and the upload to the file
 * server (a file is put where it is later fetched, MediaUrlUtils' url of its id).
 */
class ImageBehaviourDelegate : ImageBehaviour {

    private val avatarEvents = MutableLiveData<Event<DialogData>>()

    override fun getAvatarEventLiveData(): MutableLiveData<Event<DialogData>> = avatarEvents

    override fun cacheAvatar(avatarType: AvatarType, pickedPath: String, cacheInteractor: CacheInteractor, sourceId: Any): String? =
        cacheInteractor.copyToAvatarCache(File(pickedPath), "${avatarType.name.lowercase()}_$sourceId")?.absolutePath

    override fun cacheBitmap(bitmap: Bitmap?, cacheInteractor: CacheInteractor, imageBehaviour: ImageBehaviour, scope: CoroutineScope) =
        saveBitmap(bitmap, cacheInteractor, scope, { imageBehaviour.showError(null) }) { imageBehaviour.updateAvatar(it) }

    /** Stores the bitmap as a file, in the scope: the file's path to onSaved, else onError. */
    fun saveBitmap(bitmap: Bitmap?, cacheInteractor: CacheInteractor, scope: CoroutineScope, onError: () -> Unit, onSaved: suspend (String) -> Unit) {
        scope.launch {
            val file = bitmap?.let { withContext(Dispatchers.IO) { cacheInteractor.saveBitmap(it) } }
            if (file == null) onError() else onSaved(file.absolutePath)
        }
    }

    override suspend fun uploadAvatar(avatarPath: String): Pair<String?, String?> = withContext(Dispatchers.IO) {
        val file = File(avatarPath)
        val fileId = UUID.randomUUID().toString() + "." + file.extension.ifEmpty { "jpg" }
        runCatching { MediaUrlUtils.upload(httpClient, file, fileId) }.fold(
            onSuccess = { fileId to null },
            onFailure = {
                Logger.warn(it, "-> avatar upload of %s", avatarPath)
                null to it.message
            }
        )
    }

    private companion object {
        val httpClient by lazy { OkHttpClient() }
    }
}
