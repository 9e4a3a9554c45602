/*
 * Integer codes stored in itemType; both item classes map them to layouts in getLayout.
 */
package me.lordedex.core_utils.data.models.adapter.group

object ItemType {
    const val MEDIA = 0
    const val USER = 1
}
