/*
 * Describes anything that has a numeric id and a name, both read-only.
 */
package me.lordedex.core.utils.data.models

interface Category {

    val id: Long
    val name: String
}
