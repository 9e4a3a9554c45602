package me.lordedex.core.utils.arch

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * A scope for background work: IO threads, and one failing child does not cancel the others.
 */
class BaseCoroutineScope(
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO
) : CoroutineScope
