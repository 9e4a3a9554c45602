/*
 * Callback interface whose onSyncReceived defaults to a no-op, so implementers override it only if
 * needed.
 */
package com.zalrebex.pinngleme.core

interface OnSyncListener {
    fun onSyncReceived() {}
}
