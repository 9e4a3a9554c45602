/*
 * Holds an optional ServerBonus alongside a map from integer keys to integer values.
 */
package me.lordedex.core.utils.data.models.server

data class ServerUserBonus(
    val bonus: ServerBonus?,
    val dayBonus: HashMap<Int, Int>
)
