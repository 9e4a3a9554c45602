/*
 * Loads the profile in order: set the loading flag, fetch the profile, then its details, refresh
 * the UI through doProfileOf, then clear the flag.
 */
package me.lordedex.feature.chats.presentation.profile

internal suspend fun getProfileDataSuspendLambda(viewModel: ProfileViewModel)  {

                setLoadingFlag(viewModel, true)

                val repository = getProfileRepository(viewModel)
                repository.fetchProfile()
                repository.fetchProfileDetails()

                doProfileOf(viewModel)

                setLoadingFlag(viewModel, false)

            }
