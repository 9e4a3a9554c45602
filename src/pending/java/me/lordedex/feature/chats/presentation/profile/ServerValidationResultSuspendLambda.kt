/*
 * Applies a server validation outcome by storing the given UsernameState on the view model.
 */
package me.lordedex.feature.chats.presentation.profile

import me.lordedex.core.utils.ui.dialog.username.UsernameState

internal suspend fun serverValidationResultSuspendLambda (viewModel: ProfileViewModel, state: UsernameState)  {

                setUsernameState(viewModel, state)
            }
