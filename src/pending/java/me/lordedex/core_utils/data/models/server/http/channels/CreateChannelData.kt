/*
 * Carries the settings for creating a channel; only name, link and avatar have no defaults, so
 * they must be passed, avatar possibly as null.
 */
package me.lordedex.core_utils.data.models.server.http.channels

data class CreateChannelData(val name: String,
                             val description: String = "",
                             val age: Int = 0,
                             val link: String,
                             val categoryId: Int = -1,
                             val subcategoryId: Int = -1,
                             /** Является ли платным. По умолчанию false*/
                             val isPaid: Boolean = false,
                             val isPublic: Boolean = false,
                             val avatar: String?,
                             val chatWithOwnerEnabled: Boolean = false,
                             val callToOwnerEnabled: Boolean = false,
                             val country: String? = null)
