/*
 * Pairs a string with an Int color resource id as one immutable value.
 */
package me.lordedex.core.utils.data.models.ui.registartion

data class ColorizeTextWithColorResourceIdData(val string: String, val colorResourceId: Int)
