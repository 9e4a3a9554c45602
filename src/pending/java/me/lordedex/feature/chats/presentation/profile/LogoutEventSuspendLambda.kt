/*
 * Emits one navigation event carrying Unit through the view model's navigation events.
 */
package me.lordedex.feature.chats.presentation.profile

import me.lordedex.core.utils.arch.Event

internal suspend fun logoutEventSuspendLambda (viewModel: ProfileViewModel)  {

                getNavigationEventsOf(viewModel).o(Event(Unit))
            }
