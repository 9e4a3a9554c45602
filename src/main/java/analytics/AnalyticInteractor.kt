package analytics

import android.content.Context
import javax.inject.Inject

class AnalyticInteractor @Inject constructor() {

    fun initialize(context: Context) {
        AnalyticsTracker.initialize(context)
    }
}
