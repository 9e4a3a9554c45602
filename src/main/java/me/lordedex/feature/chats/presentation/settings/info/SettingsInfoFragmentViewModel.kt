/*
 * Builds the version details when loadInfo is called and passes them to the fragment through a
 * conflated channel. receiveAsFlow hands each value to only one collector, and conflation keeps
 * only the newest unreceived value.
 */
package me.lordedex.feature.chats.presentation.settings.info

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import engine.EngineRepository
import javax.inject.Inject
import version.VersionInfoInteractor
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsInfoFragmentViewModel @Inject constructor(
    private val versionInfoInteractor: VersionInfoInteractor,
    private val engineRepository: EngineRepository,
) : ViewModel() {
    private val stateChanel = Channel<DialogModes>(Channel.CONFLATED)
    val stateFlow = stateChanel.receiveAsFlow()

    fun loadInfo() {
        viewModelScope.launch {
            // With a conflated channel, send never suspends.
            stateChanel.send(DialogModes.Loaded(
                versionInfoInteractor.versionCode(),
                versionInfoInteractor.ciVersion(),
                engineRepository.versionName()
            ))
        }
    }
}
