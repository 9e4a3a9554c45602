/*
 * Describes a channel category with an optional parent, a name and a priority that defaults to -1.
 * Two factories build it, one from an int id and fields, the other from a ResponseCategory.
 */
package me.lordedex.core_utils.data.models.db.channels

import me.lordedex.core_utils.data.models.server.http.channels.ResponseCategory

data class CategoryEntity(
    val categoryId: Long,
    val parentId: Int? = null,
    val name: String = "",
    var priority: Int = -1
) {
    companion object {
        /**
         * Widens the int id to Long and always leaves parentId null.
         */
        fun fromFields(categoryId: Int, name: String, priority: Int = -1): CategoryEntity {
            return CategoryEntity(categoryId.toLong(), null, name, priority)
        }

        /**
         * The response supplies no priority, so it stays at -1.
         */
        fun fromResponseCategory(responseCategory: ResponseCategory): CategoryEntity {
            return CategoryEntity(
                categoryId = responseCategory.id,
                parentId = responseCategory.categoryId,
                name = responseCategory.name,
            )
        }
    }
}
