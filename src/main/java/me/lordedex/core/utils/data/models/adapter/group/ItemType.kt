/*
 * Type codes for group items, which MediaItem and UserItem map to layouts.
 */
package me.lordedex.core.utils.data.models.adapter.group

object ItemType {
  const val MEDIA = 0
  const val USER = 1
}
