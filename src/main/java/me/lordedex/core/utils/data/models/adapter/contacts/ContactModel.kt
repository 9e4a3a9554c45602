/*
 * Holds a contact card that travels as JSON text inside a message and between Android components
 * as a Parcel. Numbers and the fallback name are derived on demand from the phone-number list:
 * validPhoneNumberModel picks one entry for defaultName and getName, while allPhoneNumbers feeds
 * getFirstPhone and the preview text. fromMsgInfo parses through a lenient ContactModelJsonAdapter
 * built once in the companion, while toJson builds a new Moshi on each call. The byte layout
 * written by writeToParcel must stay in step, field for field, with CREATOR.createFromParcel,
 * including the flag written before the list.
 */
package me.lordedex.core.utils.data.models.adapter.contacts

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

import logging.Logger

import me.lordedex.core.utils.data.models.db.profile.ProfileNamePriority

import utils.JidUtils

@JsonClass(generateAdapter = true)
@Keep
data class ContactModel(
    @Json(name = "firstName") val firstName: String? = null,
    @Json(name = "lastName") val lastName: String? = null,
    @Json(name = "phoneNumbers") val phoneNumbers: List<PhoneNumbers>? = null,
    val profileId: String? = null,
    val nickName: String? = null,
    val hasRealNumber: Boolean = false
) : Parcelable {

    /**
     * Takes the formatted number when it is non-blank, else the raw number; entries with both null
     * are dropped, but a blank raw number is kept. Example: [{formatted " ", phone "123"}, {null,
     * null}] gives ["123"]. A null list gives null and an empty list gives an empty list.
     */
    private val allPhoneNumbers: List<String>?
        get() {
            val phoneNumbers = phoneNumbers ?: return null

            return phoneNumbers.mapNotNull { phoneNumberEntry ->
                phoneNumberEntry.formattedPhoneNumber?.takeIf { it.isNotBlank() }
                    ?: phoneNumberEntry.phoneNumber
            }
        }

    /**
     * Falls back in order: the chosen entry's formatted number if non-null, its raw number,
     * nickName, then the fixed placeholder, so the result is never null.
     */
    private val defaultName: String
        get() {
            return validPhoneNumberModel?.formattedPhoneNumber
                ?: validPhoneNumberModel?.phoneNumber
                ?: nickName
                ?: "Unknown name"
        }

    /**
     * Returns the first entry of allPhoneNumbers, so the formatted form when one is present; null
     * when the list is missing or empty.
     */
    fun getFirstPhone(): String? {
        return allPhoneNumbers?.getOrNull(0)
    }

    /**
     * Puts one number on each line; an empty list gives an empty string rather than null.
     */
    val phoneNumberAsString: String?
        get() = allPhoneNumbers?.joinToString("\n")

    /**
     * An isLordedex entry with a non-blank number wins over earlier entries. Otherwise the first
     * non-blank number is used. Null when there is no list or no entry has a number.
     */
    val validPhoneNumberModel: PhoneNumbers?
        get() {
            val phoneNumbers = phoneNumbers ?: return null
            return phoneNumbers.firstOrNull { it.isLordedex && !it.phoneNumber.isNullOrBlank() }
                ?: phoneNumbers.firstOrNull { !it.phoneNumber.isNullOrBlank() }
        }

    /**
     * The display-name rules live in JidUtils.buildDisplayName; null first or last names are
     * passed as empty strings, and defaultName goes in as the fallback.
     */
    fun getName(): String {
        return JidUtils.buildDisplayName(
            idProfile = defaultName,
            firstName = firstName.orEmpty(),
            lastName = lastName.orEmpty(),
            priority = ProfileNamePriority.CONTACT_BOOK
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order is firstName, lastName, a 1/0 flag for whether the list exists, then its size and
     * each entry, then profileId, nickName and hasRealNumber as 1/0. The flag keeps a null list
     * apart from an empty one.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(firstName)
        out.writeString(lastName)
        val phoneNumbers = phoneNumbers
        if (phoneNumbers == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(phoneNumbers.size)
            for (phoneNumber in phoneNumbers) {
                phoneNumber.writeToParcel(out, flags)
            }
        }
        out.writeString(profileId)
        out.writeString(nickName)
        out.writeInt(if (hasRealNumber) 1 else 0)
    }

    /**
     * The shared contactModelAdapter in the companion is used only for parsing; this path builds
     * its own Moshi on every call.
     */
    fun toJson(): String? {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(ContactModel::class.java)
        return jsonAdapter.toJson(this)
    }

    @JsonClass(generateAdapter = true)
    data class PhoneNumbers(
        @Json(name = "isLordedex") val isLordedex: Boolean = false,
        @Json(name = "phoneNumber") val phoneNumber: String? = null,
        @Json(name = "formattedPhoneNumber") val formattedPhoneNumber: String? = null
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Read back in this same order by CREATOR below. isLordedex is stored as 1 or 0.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(if (isLordedex) 1 else 0)
            out.writeString(phoneNumber)
            out.writeString(formattedPhoneNumber)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PhoneNumbers> = object : Parcelable.Creator<PhoneNumbers> {
                override fun createFromParcel(parcel: Parcel): PhoneNumbers {
                    // Arguments are read in the order writeToParcel wrote them; any nonzero int
                    // becomes true.
                    return PhoneNumbers(parcel.readInt() != 0, parcel.readString(), parcel.readString())
                }

                override fun newArray(size: Int): Array<PhoneNumbers?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        /**
         * Built once, when the companion is initialised; lenient so fromMsgInfo also accepts
         * relaxed JSON syntax.
         */
        private val contactModelAdapter: JsonAdapter<ContactModel> =
            ContactModelJsonAdapter(
                Moshi.Builder()
                    .build()
            )
                .lenient()

        @JvmField
        val CREATOR: Parcelable.Creator<ContactModel> = object : Parcelable.Creator<ContactModel> {
            override fun createFromParcel(parcel: Parcel): ContactModel {
                val firstName = parcel.readString()
                val lastName = parcel.readString()
                // A 0 flag means a null list; otherwise a count comes next, followed by that many
                // entries.
                val phoneNumbers = if (parcel.readInt() == 0) {
                    null
                } else {
                    val readInt = parcel.readInt()
                    val createTypedArrayList = ArrayList<PhoneNumbers>(readInt)
                    for (i in 0 until readInt) {
                        createTypedArrayList.add(PhoneNumbers.CREATOR.createFromParcel(parcel))
                    }
                    createTypedArrayList
                }
                val profileId = parcel.readString()
                val nickName = parcel.readString()
                val hasRealNumber = parcel.readInt() != 0
                return ContactModel(firstName, lastName, phoneNumbers, profileId, nickName, hasRealNumber)
            }

            override fun newArray(size: Int): Array<ContactModel?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * A null msgInfo fails requireNotNull inside runCatching, so it is logged and returns
         * null, the same as any malformed input.
         */
        fun fromMsgInfo(msgInfo: String?): ContactModel? {
            return runCatching {
                contactModelAdapter.fromJson(requireNotNull(msgInfo))
            }.onFailure {
                Logger.error(it, "-> unable to parse string: $msgInfo")
            }.getOrNull()
        }

        /**
         * Gives the getName() result, a newline, then the numbers one per line; with no list the
         * text ends in that newline.
         */
        fun fromMsgInfoAsPreviewText(msgInfo: String?): String? {
            return fromMsgInfo(msgInfo)?.let { contactModel ->
                contactModel.getName() + "\n" + contactModel.phoneNumberAsString.orEmpty()
            }
        }
    }
}
