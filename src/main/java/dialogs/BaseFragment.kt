package dialogs

import android.content.Intent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import presentation.UiData

/**
 * The frame of the call's dialog screens on the chats screens' frame: the state is observed once
 * the view exists, and the screen hands the app on to another screen through the navigation
 * broadcast (the activities' BaseActivityNavigationImpl).
 */
abstract class BaseFragment : presentation.BaseFragment() {

    abstract fun wrapContentView(view: View): View?

    abstract fun observeState()

    abstract fun navigateToMain()

    override fun findContentView(view: View): View? = wrapContentView(view)

    override fun observeViewModel() = observeState()

    fun bindState(state: UiData) = renderUiData(state)

    fun navigate(direction: String, from: String) {
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(
            Intent("navigation").putExtra("direction", direction).putExtra("from", from)
        )
    }
}
