/*
 * Keeps one process-wide list of chat listeners and hands each chat-update Intent to every
 * registered listener on the main thread. updateChat calls the listeners at once when it is
 * already on the main looper. Otherwise it posts a single batch through a main-looper Handler.
 */
package com.zalrebex.pinngleme.core.services

import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.zalrebex.pinngleme.core.utils.LordedexMeLog

object UpdateChatService {
    val listeners: MutableList<UpdateChatListener> = ArrayList()
    val handler:Handler = Handler(Looper.getMainLooper())

    public fun addListener(updateChatListener: UpdateChatListener)  {
        LordedexMeLog.d("CHAT_UPDATE_LOG ", "addListener before" + listeners.size)
        this.listeners.add(updateChatListener)
        LordedexMeLog.d("CHAT_UPDATE_LOG ", "addListener after" + listeners.size)
    }

    public fun removeListener(updateChatListener: UpdateChatListener)  {
        LordedexMeLog.d("CHAT_UPDATE_LOG ", "removeListenersize before" + listeners.size)
        this.listeners.remove(updateChatListener)
        LordedexMeLog.d("CHAT_UPDATE_LOG ", " removeListener size after" + listeners.size)
    }

    public fun updateChat(intent: Intent) {
        if (android.os.Looper.myLooper() == Looper.getMainLooper()) {
            // Iterates over a copy, so a listener that removes itself during its callback does not
            // disturb the loop.
            for (listener in listeners.toList()) {
                listener.updateChat(intent)
                LordedexMeLog.d("UPDATE_CHAT_THREAD","is UI thread")
            }
        } else {
            // Listeners are always notified on the main thread
            handler.post {
                // The snapshot is taken when the posted block runs, not when updateChat was
                // called, so listeners registered in between are included.
                for (listener in listeners.toList()) {
                    listener.updateChat(intent)
                    LordedexMeLog.d("UPDATE_CHAT_THREAD","was not main thread")
                }
            }
        }
    }

}
