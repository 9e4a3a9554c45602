package registration

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.ui.RegisterState

/**
 * The PIN screen's state: which way the code comes (SMS, call, mail), its countdowns and the PIN
 * the user typed.
 */
data class RegisterUiState(
    val mode: RegisterState = RegisterState.Start,
    val isLoading: Boolean = true,
    val errorText: String? = null,
    val title: String? = null,
    val pin: String? = null,
    @ColorRes val pinTextColor: Int = R.color.pin_default,
    val isPinError: Boolean = false,
    val isPinFocused: Boolean = false,
    val phone: String? = null,
    val mail: String? = null,
    val isPhoneMode: Boolean = false,
    val isMailMode: Boolean = false,
    val isSmsMode: Boolean = false,
    val isCallMode: Boolean = false,
    val isSmsEnabled: Boolean = false,
    val isCallEnabled: Boolean = true,
    val isSmsReady: Boolean = false,
    val isFinished: Boolean = false,
    val smsAlpha: Float = 0.4f,
    val callAlpha: Float = 0.4f,
    @ColorRes val smsColor: Int = inactiveColor(),
    @ColorRes val callColor: Int = inactiveColor(),
) {

    fun title(): String? = title

    fun pinText(): String? = pin

    /**
     * A PIN the server refused is cleared so that the user types it again.
     */
    fun isClearPin(): Boolean = isPinError

    fun isFocusable(): Boolean = !isLoading

    /**
     * A request that failed for another reason than the PIN: the screen offers to try again.
     */
    fun isFailed(): Boolean = errorText != null && !isPinError && !isLoading

    /**
     * Once the SMS countdown ran out without a code, the user may skip.
     */
    fun isSkipVisible(): Boolean = isSmsMode && isSmsReady

    fun isMailVisible(): Boolean = isMailMode

    @DrawableRes
    fun mailIcon(): Int = R.drawable.ic_register_mail

    fun mailText(): String? = mail

    fun isMailNotReceivedVisible(): Boolean = isMailMode && isFinished

    fun isPhoneAuthVisible(): Boolean = isCallMode

    fun phoneAuthAlpha(): Float = callAlpha

    fun phoneAuthNumber(): String? = phone

    @DrawableRes
    fun phoneAuthIcon(): Int = if (callColor == activeColor()) R.drawable.ic_register_call_active else R.drawable.ic_register_call

    fun isSmsVisible(): Boolean = isSmsMode

    fun isSmsNotReceivedVisible(): Boolean = isSmsMode && isSmsReady

    fun smsAlpha(): Float = smsAlpha

    @DrawableRes
    fun smsIcon(): Int = if (smsColor == activeColor()) R.drawable.ic_register_sms_active else R.drawable.ic_register_sms

    fun isCountdownHidden(): Boolean = isSmsReady || isFinished

    fun isChangeNumberVisible(): Boolean = isPhoneMode

    companion object {
        @ColorRes
        fun activeColor(): Int = R.color.register_active

        @ColorRes
        fun inactiveColor(): Int = R.color.register_inactive
    }
}
