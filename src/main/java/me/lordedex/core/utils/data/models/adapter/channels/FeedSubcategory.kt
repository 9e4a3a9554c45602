/*
 * Holds a subcategory's name, id and channel count; it is unchecked by default.
 */
package me.lordedex.core.utils.data.models.adapter.channels

data class FeedSubcategory(
    override val channelsCount: Long,
    override val name: String,
    override val id: Long,
    override val isChecked: Boolean = false,
) : FeedCategory
