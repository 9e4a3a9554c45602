/*
 * Pairs a Category with a mutable checked flag that starts false.
 */
package me.lordedex.core.utils.data.models.adapter.channels

import me.lordedex.core.utils.data.models.Category

data class CategoryItem(
    val category: Category,
    var isChecked: Boolean = false
)
