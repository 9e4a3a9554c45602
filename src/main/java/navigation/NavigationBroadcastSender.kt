package navigation

import android.os.Bundle

interface NavigationBroadcastSender {

    fun sendNavigationBroadcast(direction: String, from: String, bundle: Bundle = Bundle())
}
