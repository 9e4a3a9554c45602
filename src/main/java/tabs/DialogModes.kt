package tabs

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R

/**
 * The routes of the More tab's entries.
 */
object DialogModes {

    fun actionToProfile(): NavDirections = ActionOnlyNavDirections(R.id.action_tabMore_to_profile)

    fun actionToNumbers(): NavDirections = ActionOnlyNavDirections(R.id.action_tabMore_to_virtualNumbers)

    fun actionToStickers(): NavDirections = ActionOnlyNavDirections(R.id.action_tabMore_to_stickers)

    fun actionToSettings(): NavDirections = ActionOnlyNavDirections(R.id.action_tabMore_to_settings)

    fun actionToBalance(): NavDirections = ActionOnlyNavDirections(R.id.action_tabMore_to_balance)

    fun actionToQrScanner(): NavDirections = ActionOnlyNavDirections(R.id.action_tabMore_to_qrScanner)

    /**
     * The toolbar's edit button opens the profile, as the profile row does.
     */
    fun actionFromToolbar(): NavDirections = actionToProfile()
}
