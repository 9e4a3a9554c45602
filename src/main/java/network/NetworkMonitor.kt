package network

import javax.inject.Inject

/**
 * The device's network, handed to the feeds' view models (BaseFeedViewModel); none of them reads it.
 */
class NetworkMonitor @Inject constructor()
