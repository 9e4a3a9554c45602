/*
 * Holds a category's numeric id, optional string id and display name, defaulting name to empty.
 */
package com.zalrebex.lordedex.v2.model

data class CategoryEntity(
    val categoryId: Long,
    val stringId: String? = null,
    val name: String = ""
) {
    companion object {
        fun fromFields(id: Int, name: String) = CategoryEntity(
            categoryId = id.toLong(),
            name = name
        )
    }
}
