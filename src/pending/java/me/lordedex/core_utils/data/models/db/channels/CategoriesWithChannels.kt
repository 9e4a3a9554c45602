package me.lordedex.core_utils.data.models.db.channels

/**
 * Despite the name, this holds only the category; no channels are carried here.
 */
data class CategoriesWithChannels(
    val categoryEntity: CategoryEntity
)
