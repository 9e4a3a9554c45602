package chats

import android.net.Uri

/**
 * What the recipient picker is about to send, as its preview shows it.
 */
sealed class ContentState {
    class Text(val text: String) : ContentState()
    class Images(val uris: List<Uri>) : ContentState()
    class File(val name: String) : ContentState()
}
