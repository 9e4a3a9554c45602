/*
 * Logs any coroutine exception that reaches the service's scope, together with the service class
 * name and the failing coroutine's context; the exception is not rethrown.
 */
package com.zalrebex.lordedex.domain.appmanager

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import logging.Logger

class ServiceExceptionHandler(private val service: AppManagerForegroundService) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.error(exception,
            "Class: ${service::class.java.simpleName}\n" +
                "CoroutineContext: $context")
    }
}
