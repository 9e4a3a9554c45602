/*
 * Callback interface whose onFinish defaults to a no-op, so implementers override it only if
 * needed.
 */
package com.zalrebex.pinngleme.core

interface OnFinishGroupOrChannelLoadingListener {
    fun onFinish() {}
}
