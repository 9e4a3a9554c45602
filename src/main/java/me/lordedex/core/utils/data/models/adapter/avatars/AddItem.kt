/*
 * List item whose type defaults to ItemType.ADD but can be overridden.
 */
package me.lordedex.core.utils.data.models.adapter.avatars


data class AddItem(val typeInt: Int = ItemType.ADD) : ListItem {
    override val type: Int
        get() = typeInt
}
