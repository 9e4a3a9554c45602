/*
 * Holds one category row: its id and name come from Category, while parentId stays null unless set
 * and priority defaults to -1.
 */
package me.lordedex.core.utils.data.models.db.channels

import me.lordedex.core.utils.data.models.Category

data class CategoryEntity(
    override val id: Long,
    val parentId: Long? = null,
    override val name: String,
    val priority: Int = -1
) : Category
