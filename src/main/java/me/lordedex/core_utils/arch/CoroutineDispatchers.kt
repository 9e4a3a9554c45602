/*
 * Bundles the dispatchers for database, disk, network, main and default work behind one type.
 * Database and disk each default to their own single-thread executor, so tasks on each run one at
 * a time, and every constructor call using the defaults creates new executors.
 */
package me.lordedex.core_utils.arch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

data class CoroutineDispatchers(
    val database: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher(),
    val disk: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher(),
    val network: CoroutineDispatcher = Dispatchers.IO,
    val main: CoroutineDispatcher = Dispatchers.Main,
    val default: CoroutineDispatcher = Dispatchers.Default
)
