/*
 * Holds a contact deserialized from a JSON string with Gson, plus its phone numbers, and derives
 * display text from it. The name comes from the chosen phone number and the name parts, and all
 * numbers are joined by newlines for the preview. Parcelable lets it travel in Android parcels.
 */
package me.lordedex.core_utils.data.models.adapter.contacts

import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

import app.core.common.AppPrefixHelper

import q.a.a

@Parcelize
data class ContactModel(
    @SerializedName("firstName") val firstName: String? = null,
    @SerializedName("lastName") val lastName: String? = null,
    @SerializedName("phoneNumbers") val phoneNumbers: List<PhoneNumbers>? = null,
) : Parcelable {

    @Parcelize
    data class PhoneNumbers(
        @SerializedName("isLordedex") val isLordedex: Boolean = false,
        @SerializedName("phoneNumber") val phoneNumber: String? = null,
        @SerializedName("formattedPhoneNumber") val formattedPhoneNumber: String? = null,
    ) : Parcelable

    /**
     * Passes the display number from resolveDisplayNumber, plus first and last name with null
     * turned into "", to AppPrefixHelper.buildName.
     */
    val name: String
        get() = AppPrefixHelper.buildName(resolveDisplayNumber(), firstName ?: "", lastName ?: "")

    val phoneNumberAsString: String?
        get() = phoneNumbers?.mapNotNull {
            // A non-blank formatted number wins, else the raw number; entries with both null are
            // dropped, so ("", "555") and (null, null) give "555". Null list gives null, empty
            // list "".
            if (it.formattedPhoneNumber?.isBlank()?.not() == true) it.formattedPhoneNumber
            else it.phoneNumber
        }?.joinToString(separator = "\n")


    /**
     * Prefers a non-blank phone number that is marked as registered in the app; otherwise falls back to the first non-blank number.
     * */
    val validPhoneNumberModel: PhoneNumbers?
        get() {
            // Yields null when the list is null or holds no non-blank number.
            return phoneNumbers?.firstOrNull { it.isLordedex && it.phoneNumber?.isBlank()?.not() == true }
                ?: phoneNumbers?.firstOrNull { it.phoneNumber?.isBlank()?.not() == true }
        }

    private fun resolveDisplayNumber(): String {
        val firstValidPhoneNumber =
            validPhoneNumberModel?.run {
                // Only a null formatted number falls back, so a blank one is still used; no valid
                // entry gives "Unknown name".
                formattedPhoneNumber ?: phoneNumber
            } ?: "Unknown name"

        return firstValidPhoneNumber
    }

    companion object {
        fun fromMsgInfo(msgInfo: String?): ContactModel? {
            return msgInfo?.let {
                val contactModel =
                    Gson().fromJson(msgInfo, ContactModel::class.java)
                contactModel
            } ?: run {
                // Reached when msgInfo is null or Gson returns null; malformed JSON throws from
                // Gson instead.
                a.n("-> unable to deserialize string: $msgInfo")
                null
            }
        }

        fun fromMsgInfoAsPreviewText(msgInfo: String?): String? {
            return fromMsgInfo(msgInfo)?.let { model ->
                val previewText = "${model.name}\n${model.phoneNumberAsString ?: ""}"
                previewText
            }
        }
    }
}
