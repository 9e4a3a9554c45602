/*
 * Integer view-type constants that adapter items return from getType.
 */
package me.lordedex.core_utils.data.models.adapter.contacts

object ItemType {
    const val Contact = 0
    const val Group = 1
}
