package me.lordedex.feature.chats.presentation.register.via_phone

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R

/**
 * Directions of the registration-by-number screen (nav_graph_chats).
 */
object RegisterFragmentDirections {

    fun toValidation(phone: String, useCalls: Boolean = false): NavDirections = ToValidation(phone, useCalls)

    fun toCountrySelection(): NavDirections = ActionOnlyNavDirections(R.id.action_registerFragment_to_countrySelection)

    private data class ToValidation(val phone: String, val useCalls: Boolean) : NavDirections {
        override val actionId: Int = R.id.action_registerFragment_to_validation
        override val arguments: Bundle
            get() = Bundle().apply {
                putString("phone", phone)
                putBoolean("isCall", useCalls)
            }
    }
}
