/*
 * Decides once, 700 ms after creation, whether the feed welcome should be shown, and stores that
 * it was shown so later instances report false.
 */
package me.lordedex.feature.chats.presentation.feed

import androidx.core.content.edit
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.lordedex.core.utils.ui.base.BaseViewModel
import android.content.SharedPreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import remoteconfig.RemoteConfig

@HiltViewModel
class TabFeedViewModel @Inject constructor(
    private val remoteConfig: RemoteConfig,
    private val preferences: SharedPreferences,
) : BaseViewModel<BaseViewModel.Effect>() {

    /**
     * Read from remote config only on first access, then kept for the life of this view model.
     */
    private val featureFlag by lazy {
        remoteConfig.isWelcomeFeatureEnabled
    }
    val welcomeVisibility = MutableLiveData<Boolean>()

    init {
        viewModelScope.launch {
            delay(700)
            // True only when the stored flag is unset and the feature flag is on; for example,
            // stored false and flag true gives true.
            welcomeVisibility.value = !preferences.getBoolean(FEED_SCREEN_PREF_KEY, false) && featureFlag
        }
    }

    fun markWelcomeShown() {
        welcomeVisibility.value = false
        // With the default arguments, edit applies the change asynchronously, while
        // welcomeVisibility is updated at once.
        preferences.edit {
            putBoolean(FEED_SCREEN_PREF_KEY, true)
        }
    }

    private companion object {
        const val FEED_SCREEN_PREF_KEY = "WELCOME_FEED_SCREEN_SHOWN"
    }
}
