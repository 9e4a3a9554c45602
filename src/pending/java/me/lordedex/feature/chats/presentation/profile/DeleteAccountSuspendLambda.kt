/*
 * Deletes the account through the view model's profile repository and returns that ServiceResult
 * unchanged.
 */
package me.lordedex.feature.chats.presentation.profile

import me.lordedex.core.utils.arch.ServiceResult

internal suspend fun deleteAccountSuspendLambda(viewModel: ProfileViewModel): ServiceResult<String>  {

            return getProfileRepository(viewModel).deleteAccount()
        }
