package imagepicker

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import cache.CacheInteractor
import dialogs.DialogData
import kotlinx.coroutines.CoroutineScope
import me.lordedex.core.utils.arch.Event
import repository.AvatarType
import repository.MessageRepository

/**
 * A screen whose avatar is picked (camera or gallery), stored in the cache and uploaded before it
 * is used; domain.AvatarHandler does the work and reports back through these callbacks.
 */
interface ImageBehaviour {

    /** The gallery's pick. */
    fun onImageUriPicked(uri: Uri)

    /** The picked image was stored as a file at the path. */
    suspend fun onImageSaved(path: String)

    /** A taken or cropped picture to become the avatar. */
    fun onBitmapPicked(bitmap: Bitmap?)

    fun onImageError(message: String?)

    fun onAvatarEditRequested()

    /** Prepares where the camera writes, or clears the picked image. */
    fun prepareImageUri(clear: Boolean)

    /** The avatar dialogs the screen shows. */
    fun dialogLiveData(): MutableLiveData<Event<DialogData>>

    /** Uploads the image: its file id, else null and the error's text. */
    suspend fun resolveUpload(path: String, repository: MessageRepository): Pair<String?, String?>

    /** A copy of the picked image in the avatar cache; null when it can't be copied. */
    fun cacheAvatar(avatarType: AvatarType, pickedPath: String, cacheInteractor: CacheInteractor, sourceId: Any): String?

    /** Stores the bitmap as a file and hands it to imageBehaviour's onImageSaved, or reports the error. */
    fun processBitmap(bitmap: Bitmap?, cacheInteractor: CacheInteractor, imageBehaviour: ImageBehaviour, viewModelScope: CoroutineScope)
}
