/*
 * Empty view model that CallActivity obtains through viewModels.
 */
package me.lordedex.feature.chats.presentation.call

import androidx.lifecycle.ViewModel

class CallActivityViewModel : ViewModel() {
}
