/*
 * Declares a callback that receives a chat-update Intent; by default it does nothing.
 */
package com.zalrebex.pinngleme.core.services

import android.content.Intent

interface UpdateChatListener {
    fun updateChat(intent:Intent) {

    }
}
