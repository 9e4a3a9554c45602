package me.lordedex.feature.chats.presentation.users

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

// Reports whether the first emitted query is non-blank, then cancels the collecting scope.
suspend fun workBySearchCollector(
    flow: Flow<String>,
    coroutineScope: CoroutineScope,
    body: (Boolean) -> Unit
) =
    flow.collectLatest { query ->
        body(query.isNotBlank())
        // Without this, body would run again for every later query.
        coroutineScope.cancel("collectOnce")
    }
