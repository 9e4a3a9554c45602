package registration

import android.net.Uri
import me.lordedex.core.utils.arch.Event

/**
 * The profile step's state: the chosen birth date, an error string id (-1 for none), progress,
 * and a request to pick an image (Uri.EMPTY for the gallery, else the camera's target file).
 */
data class FinishRegistrationState(
    val date: String? = null,
    val errorResId: Int = -1,
    val isLoading: Boolean = false,
    val pickImageEvent: Event<Uri>? = null,
)
