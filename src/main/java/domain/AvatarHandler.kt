package domain

import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import cache.CacheInteractor
import dialogs.DialogData
import image.ImageBehaviourDelegate
import imagepicker.ImageBehaviour
import kotlinx.coroutines.CoroutineScope
import me.lordedex.core.utils.arch.Event
import repository.AvatarType
import repository.MessageRepository

/**
 * The avatar work of imagepicker.ImageBehaviour's screens, on the shared ImageBehaviourDelegate
 * (cache copy, upload to the file server).
 */
class AvatarHandler {

    private val delegate = ImageBehaviourDelegate()

    fun dialogEvents(): MutableLiveData<Event<DialogData>> = delegate.getAvatarEventLiveData()

    /** Uploads the image to the file server: its file id, else null and the error's text. */
    suspend fun prepareSource(path: String, repository: MessageRepository): Pair<String?, String?> = delegate.uploadAvatar(path)

    fun cacheAvatar(avatarType: AvatarType, pickedPath: String, cacheInteractor: CacheInteractor, sourceId: Any): String? =
        delegate.cacheAvatar(avatarType, pickedPath, cacheInteractor, sourceId)

    fun processBitmap(bitmap: Bitmap?, cacheInteractor: CacheInteractor, imageBehaviour: ImageBehaviour, scope: CoroutineScope) =
        delegate.saveBitmap(bitmap, cacheInteractor, scope, { imageBehaviour.onImageError(null) }) { imageBehaviour.onImageSaved(it) }
}
