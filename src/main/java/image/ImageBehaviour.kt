package image

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import cache.CacheInteractor
import dialogs.DialogData
import kotlinx.coroutines.CoroutineScope
import me.lordedex.core.utils.arch.Event
import repository.AvatarType

/**
 * A screen that lets the user pick, crop and upload an avatar (profile, group, channel). The
 * screen answers the callbacks it needs; ImageBehaviourDelegate does the caching and uploading.
 */
interface ImageBehaviour {

    /** The user picked an image; its Uri. */
    fun onImageUriSelected(uri: Uri) {}

    /** A cropped or captured image to become the avatar. */
    fun saveAvatarBitmap(bitmap: Bitmap?) {}

    /** The image was stored as a file at the path. */
    suspend fun updateAvatar(pickedPath: String) {}

    fun showError(text: String? = null) {}

    fun showAvatarDialog() {}

    /** Prepares where the camera writes, or clears the avatar. */
    fun setAvatarUri(canBeClear: Boolean) {}

    /** The avatar dialogs the screen shows. */
    fun getAvatarEventLiveData(): MutableLiveData<Event<DialogData>>

    /** A copy of the picked image in the avatar cache, named after whose avatar it is; null when it can't be copied. */
    fun cacheAvatar(avatarType: AvatarType, pickedPath: String, cacheInteractor: CacheInteractor, sourceId: Any): String?

    /** Stores the bitmap as a file and hands it to imageBehaviour's updateAvatar, or reports the error. */
    fun cacheBitmap(bitmap: Bitmap?, cacheInteractor: CacheInteractor, imageBehaviour: ImageBehaviour, scope: CoroutineScope)

    /** Uploads the image to the file server: its file id, else null and the error's text. */
    suspend fun uploadAvatar(avatarPath: String): Pair<String?, String?>
}
