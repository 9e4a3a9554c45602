package services

import javax.inject.Inject

/**
 * The handlers' analytics; the message listener holds one and sends its events through
 * AnalyticsTracker.
 */
class AnalyticsService @Inject constructor()
