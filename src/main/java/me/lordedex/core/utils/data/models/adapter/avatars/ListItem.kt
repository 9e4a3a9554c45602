package me.lordedex.core.utils.data.models.adapter.avatars

/**
 * An item of the profile's avatar list; type is one of ItemType's values.
 */
interface ListItem {
    val type: Int
}
