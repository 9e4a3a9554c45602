/*
 * Pairs one dial key's digit with its letters, both mutable.
 */
package me.lordedex.core_utils.data.models.adapter

data class DialDigit(var digit: String, var letters: String)
