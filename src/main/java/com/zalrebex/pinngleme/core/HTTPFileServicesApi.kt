/*
 * Retrofit interface that HTTPFileServices turns into a proxy; it declares no endpoints.
 */
package com.zalrebex.pinngleme.core

interface HTTPFileServicesApi {
}
