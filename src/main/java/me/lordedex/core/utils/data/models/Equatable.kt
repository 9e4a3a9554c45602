/*
 * Requires every implementer to supply its own equals override.
 */
package me.lordedex.core.utils.data.models

interface Equatable {

    override fun equals(other: Any?): Boolean
}
