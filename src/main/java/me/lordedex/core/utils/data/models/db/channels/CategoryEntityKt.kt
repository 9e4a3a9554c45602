/*
 * Converts the HTTP category models into CategoryEntity by widening their Int ids to Long, and
 * leaves priority at its default of -1.
 */
@file:JvmName("CategoryEntityKt")

package me.lordedex.core.utils.data.models.db.channels

import me.lordedex.core.utils.data.models.server.http.channels.ResponseCategory
import me.lordedex.core.utils.data.models.server.http.channels.SubCategory

/**
 * A null categoryId gives a null parentId.
 */
fun ResponseCategory.toEntity() = CategoryEntity(
    id = this.id.toLong(),
    parentId = this.categoryId?.toLong(),
    name = this.name
)

/**
 * The parent id comes from the caller, not from the SubCategory.
 */
fun SubCategory.toEntity(parentId: Int) = CategoryEntity(
    id = this.id.toLong(),
    parentId = parentId.toLong(),
    name = this.name
)
