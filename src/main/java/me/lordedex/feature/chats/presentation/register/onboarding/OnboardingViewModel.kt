/*
 * Builds the fixed onboarding pages from string and drawable resources and tracks which page is
 * showing. The page list is posted once, wrapped in Event, when the instance is created. The
 * button label is posted again on every page change. onPageSelected sets the last-page flag, and
 * trackFinish reads it to choose between a finish and a skip analytics event, so page changes must
 * arrive before the button is handled.
 */
package me.lordedex.feature.chats.presentation.register.onboarding

import analytics.AnalyticsTracker
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import logging.logE
import me.lordedex.core.utils.arch.Event
import onboarding.OnboardingItem
import res.R
import resources.ResourceManager

@HiltViewModel
class OnboardingViewModel @Inject constructor(
    private val resourceManager: ResourceManager
) : ViewModel() {

    private val onboardingItems = MutableLiveData<Event<ArrayList<OnboardingItem>>>()
    private val skipButtonText = MutableLiveData<String>()
    /**
     * True only while page index 2 is selected. It starts false, so a tap before any page callback
     * is logged as a skip.
     */
    private var isLastPage = false

    init {
        // Posted before any observer exists. LiveData gives its latest value to an observer when
        // that observer becomes active, so the fragment still receives the pages.
        onboardingItems.postValue(buildItems())

        AnalyticsTracker.logEvent("onboarding_start")
    }

    private fun buildItems(): Event<ArrayList<OnboardingItem>> {
        val items = arrayListOf<OnboardingItem>()

        // 1
        items.add(
            OnboardingItem(
                imgId = R.drawable.img_onboarding_1,
                title = resourceManager.getString(R.string.onboarding_title_1),
                text = resourceManager.getString(R.string.onboarding_text_1)
            )
        )

        // 2
        items.add(
            OnboardingItem(
                imgId = R.drawable.img_onboarding_2,
                title = resourceManager.getString(R.string.onboarding_title_2),
                text = resourceManager.getString(R.string.onboarding_text_2)
            )
        )

        // 3
        items.add(
            OnboardingItem(
                imgId = R.drawable.img_onboarding_3,
                title = resourceManager.getString(R.string.onboarding_title_3),
                text = resourceManager.getString(R.string.onboarding_text_3)
            )
        )

        // Three items are added, so valid page indexes run from 0 to 2.
        return Event(items)
    }

    fun getOnboardingItems(): LiveData<Event<ArrayList<OnboardingItem>>> = onboardingItems

    fun onPageSelected(position: Int) {
        // Index 2 is the last of the three pages built above. Adding or removing a page means this
        // number must change too.
        if (position == 2) {
            isLastPage = true
            skipButtonText.postValue(resourceManager.getString(R.string.onboarding_finish))
        } else {
            isLastPage = false
            skipButtonText.postValue(resourceManager.getString(R.string.onboarding_skip))
        }
    }

    fun getSkipButtonText(): LiveData<String> = skipButtonText

    fun logError(errorContent: String) {
        logE("-> args: errorContent: $errorContent")
    }

// ====================================== Analytics Tracker ================================================================================================

    fun trackBack() {
        AnalyticsTracker.logEvent("onboarding_back")
    }

    fun trackFinish() {
        // With isLastPage true after selecting index 2, this logs the finish event. Otherwise it
        // logs the skip event.
        if (isLastPage) AnalyticsTracker.logEvent("onboarding_finish")
        else AnalyticsTracker.logEvent("onboarding_skip")
    }
}
