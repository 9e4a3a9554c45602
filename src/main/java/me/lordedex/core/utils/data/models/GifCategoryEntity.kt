/*
 * Holds a GIF category as a plain value that pairs a tag with a name.
 */
package me.lordedex.core.utils.data.models

data class GifCategoryEntity(

    val tag: String,
    val name: String,

) {

}
