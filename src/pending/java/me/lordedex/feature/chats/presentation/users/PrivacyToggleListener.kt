/*
 * Relays ToggleView changes into the view model, posting a copy of the current UI state with only
 * the changed privacy flag replaced.
 */
package me.lordedex.feature.chats.presentation.users

import views.ToggleView

// Writes each toggle change into the UI state.
class PrivacyToggleListener internal constructor(private val viewModel: MultipleSelectUsersViewModel) : ToggleView.Listener {
        override fun onSignalModeChanged(isSignal: Boolean) {
            // postValue may be called from any thread; the copy starts from uiStateOf as read at
            // call time.
            viewModel.uiLiveDataOf.postValue(viewModel.uiStateOf.copy(
                privacySignalMode = isSignal,
            ))
        }

        override fun onAppModeChanged(isApp: Boolean) {
            viewModel.uiLiveDataOf.postValue(viewModel.uiStateOf.copy(
                privacyAppMode = isApp,
            ))
        }
    }
