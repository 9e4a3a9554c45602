/*
 * Logs any coroutine exception that reaches the application scope, together with the application
 * class name and the failing coroutine's context; the exception is not rethrown.
 */
package com.zalrebex.lordedex

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import logging.Logger

class LordedexExceptionHandler(private val application: LordedexApplication) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.error(exception,
            "Class: ${application::class.java.simpleName}\n" +
                "CoroutineContext: $context")
    }
}
