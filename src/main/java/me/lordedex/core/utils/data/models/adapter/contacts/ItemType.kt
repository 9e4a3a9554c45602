/*
 * Integer codes that getType returns to tell group rows from contact rows.
 */
package me.lordedex.core.utils.data.models.adapter.contacts

object ItemType {
  const val Group = 1
  const val Contact = 0
}
