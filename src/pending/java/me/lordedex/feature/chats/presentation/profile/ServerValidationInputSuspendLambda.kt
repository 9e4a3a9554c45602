/*
 * Checks a username with the server, maps the answer to a UsernameState and applies that state on
 * the main dispatcher. A successful result gives VALID. A failed one is classified by comparing
 * its message with localized resource strings, so the match only holds when the text is exactly
 * the same.
 */
package me.lordedex.feature.chats.presentation.profile

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.ui.dialog.username.UsernameState
import com.zalrebex.lordedex.R

internal suspend fun serverValidationInputSuspendLambda (viewModel: ProfileViewModel, username: String)  {

            val result = getProfileRepository(viewModel).validateUsername(username)

            val state = when {
                !result.isOk -> {

                    // A missing server message falls back to ERROR below
                    val usernameState = when (result.message) {
                        // Null maps to null here so the elvis run block can log the input before
                        // returning ERROR; an unknown message goes straight to ERROR with no log.
                        null -> null
                        (getResourceManager(viewModel).getString(R.string.username_already_exist)) -> UsernameState.ALREADY_EXIST
                        (getResourceManager(viewModel).getString(R.string.username_invalid)) -> UsernameState.INVALID
                        else -> UsernameState.ERROR

                    } ?: run {
                        Logger.error("->" + " Server validation error,server message is null or empty input: $username")
                        UsernameState.ERROR
                    }

                    usernameState
                }

                else -> UsernameState.VALID
            }

            // The repository call above runs in the caller's context; only the state update is
            // moved to the main dispatcher.
            withContext(Dispatchers.Main) {
                serverValidationResultSuspendLambda(viewModel, state)
            }
        }
