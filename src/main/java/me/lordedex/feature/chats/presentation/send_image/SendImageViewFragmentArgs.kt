package me.lordedex.feature.chats.presentation.send_image

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of sendImageViewFragment in nav_graph_chats: the chat the image goes to and the image.
 */
class SendImageViewFragmentArgs(private val bundle: Bundle) : NavArgs {

    fun chatId(): String = bundle.getString("chatId").orEmpty()

    fun imagePath(): String = bundle.getString("imagePath").orEmpty()

    fun chatName(): String? = bundle.getString("chatName")

    fun isGroup(): Boolean = bundle.getBoolean("isGroup")

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = SendImageViewFragmentArgs(bundle)
    }
}
