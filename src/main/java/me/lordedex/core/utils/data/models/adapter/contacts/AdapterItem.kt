package me.lordedex.core.utils.data.models.adapter.contacts

/**
 * An item of the contacts list; getType() returns one of ItemType's values.
 */
interface AdapterItem {
    fun getType(): Int
}
