package selection

import android.widget.Toast
import presentation.BaseFragment
import presentation.UiData

/**
 * The frame of the people pickers: the state's progress and error are shown, and each error
 * shown is handed to onErrorContent.
 */
abstract class BaseUsersFragment : BaseFragment() {

    open fun close() = navigateBack()

    open fun onErrorContent(errorContent: String) = Unit

    fun onBind(uiData: UiData) = renderUiData(uiData)

    override fun showError(errorContent: String) = onErrorContent(errorContent)

    override fun showErrorContent(errorContent: String) {
        Toast.makeText(requireContext(), errorContent, Toast.LENGTH_LONG).show()
    }
}
