package me.lordedex.core.utils.data.models.server.http.channels

/**
 * Carries the input for creating a channel. Only name, link and avatar lack defaults, and both
 * category ids default to -1.
 */
data class CreateChannelData(
    val name: String,
    val description: String = "",
    val age: Int = 0,
    val link: String,
    val categoryId: Int? = -1,
    val subcategoryId: Int? = -1,
    val isPaid: Boolean = false,
    val isPublic: Boolean = false,
    val avatar: String?,
    val chatWithOwnerEnabled: Boolean = false,
    val callToOwnerEnabled: Boolean = false,
    val country: String? = null
)
