/*
 * Contract for group list items: each reports its type, its layout resource, and makes a copy.
 */
package me.lordedex.core_utils.data.models.adapter.group

interface DisplayableGroupItem {
    var itemType: Int
    fun getLayout(): Int
    fun copy(): DisplayableGroupItem

}
