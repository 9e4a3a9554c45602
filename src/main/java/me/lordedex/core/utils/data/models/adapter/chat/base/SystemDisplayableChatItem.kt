/*
 * Adds an author id wrapped in Result, plain text, and mutable date and service subtype for system
 * chat items.
 */
package me.lordedex.core.utils.data.models.adapter.chat.base

import me.lordedex.core.utils.data.models.adapter.chat.ServiceType

open interface SystemDisplayableChatItem : DisplayableChatItem {
    val authorIdResult: Result<String>

    val messageText: String

    var messageDate: String

    var serviceType: ServiceType
}
