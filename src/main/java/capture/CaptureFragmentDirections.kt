package capture

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R

/** The capture screen's way out: the preview of what it took (sendImageViewFragment). */
object CaptureFragmentDirections {

    fun actionCaptureFragmentToMediaPreview(
        chatId: String,
        imagePath: String,
        mediaType: Int,
        chatName: String?,
        fromCamera: Boolean,
        isUser: Boolean,
    ): NavDirections = object : NavDirections {
        override val actionId = R.id.sendImageViewFragment
        override val arguments = bundleOf(
            "chatId" to chatId, "imagePath" to imagePath, "mediaType" to mediaType,
            "chatName" to chatName, "fromCamera" to fromCamera, "isGroup" to !isUser,
        )
    }
}
