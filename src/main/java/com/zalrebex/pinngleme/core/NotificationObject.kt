/*
 * Pairs an observer with its optional callback; the observer field is compared for matching.
 */
package com.zalrebex.pinngleme.core

class NotificationObject(observer: Any, completition: ((Any?) -> Unit)? = null) {
    val observer = observer
    val completition: ((Any?) -> Unit)?

    init {
        this.completition = completition
    }
}
