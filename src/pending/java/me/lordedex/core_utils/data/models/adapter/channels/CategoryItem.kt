/*
 * Wraps a CategoryEntity with a mutable selection flag that starts unchecked.
 */
package me.lordedex.core_utils.data.models.adapter.channels

import me.lordedex.core_utils.data.models.db.channels.CategoryEntity

data class CategoryItem(
    val categoryEntity: CategoryEntity,
    var isChecked: Boolean = false
)
