/*
 * Shows the view model's default error and does nothing else.
 */
package me.lordedex.feature.chats.presentation.profile

internal suspend fun logoutSuspendLambda (viewModel: ProfileViewModel)  {

                showDefaultError(viewModel)

            }
