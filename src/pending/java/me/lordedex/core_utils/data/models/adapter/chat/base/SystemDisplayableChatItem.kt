/*
 * Describes service events in a chat, such as room joins or kicks. It exposes a settable
 * ServiceType, an optional text and an author id wrapped in a ResultHolder.
 */
package me.lordedex.core_utils.data.models.adapter.chat.base

import app.main.common.ResultHolder

import me.lordedex.core_utils.data.models.adapter.chat.ServiceType

interface SystemDisplayableChatItem : DisplayableChatItem {
	fun getAuthorIdResult(): ResultHolder<String>
	fun getMessageText(): String?
	fun getServiceType(): ServiceType
	fun setMessageDate(value: String)
	fun setServiceType(value: ServiceType)
	fun getMessageDate(): String
	override fun isSupportShareOut() = super.isSupportShareOut()
}
