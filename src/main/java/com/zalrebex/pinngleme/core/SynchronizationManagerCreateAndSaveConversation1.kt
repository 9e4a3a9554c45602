package com.zalrebex.pinngleme.core

import kotlin.jvm.internal.Lambda

// Tells whether the given id is numeric
internal object SynchronizationManagerCreateAndSaveConversation1 : Lambda<Boolean>(1), Function1<String, Boolean> {
    /**
     * "12345" gives true; "12a" or an empty string gives false.
     */
    operator override fun invoke(str: String): Boolean {
        return str.toLongOrNull() != null
    }
}
