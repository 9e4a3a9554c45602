package onboarding

import androidx.annotation.DrawableRes

data class OnboardingItem(@DrawableRes val imgId: Int, val title: String, val text: String)
