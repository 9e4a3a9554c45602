/*
 * Pairs a string with a View.OnClickListener as one immutable value.
 */
package me.lordedex.core.utils.data.models.ui.registartion

import android.view.View

data class ClickableSpansData(val string: String, val clickListener: View.OnClickListener)
