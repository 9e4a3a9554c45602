package me.lordedex.core.utils.data.models.adapter.chat.base

import me.lordedex.core.utils.data.models.adapter.chat.ServiceType

import results.DataResult

open interface SystemDisplayableChatItem : DisplayableChatItem {
    fun getAuthorIdResult(): DataResult<String>

    fun getMessageDate(): String

    fun getMessageText(): String

    fun getServiceType(): ServiceType

    /**
     * Date and service type can be changed after the item is created.
     */
    fun setMessageDate(str: String)

    fun setServiceType(serviceType: ServiceType)
}
