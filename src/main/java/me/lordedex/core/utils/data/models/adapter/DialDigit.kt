/*
 * Pairs a dial pad digit with its letters; both fields are mutable.
 */
package me.lordedex.core.utils.data.models.adapter

data class DialDigit(
  var digit: String,
  var letters: String
)
