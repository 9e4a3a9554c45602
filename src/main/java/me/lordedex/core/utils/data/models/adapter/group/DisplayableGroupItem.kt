/*
 * Common shape of group-screen items: a mutable type code and its layout.
 */
package me.lordedex.core.utils.data.models.adapter.group

interface DisplayableGroupItem {
  var itemType: Int
  val layout: Int
}
